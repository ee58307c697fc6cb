/*
 * Fills an ad block made of one large image slot and five small ones, and routes taps on them. The
 * constructor sets up image options with a loading placeholder and memory and disk caching. It
 * also attaches an AdLayoutListener that scales the slots to the container width. setAdData loads
 * banners into the slots and stores each Banner as the view's tag. onClick reads that tag, reports
 * the click, then opens a screen chosen by the banner's target type. onClick casts the host to
 * MainActivity.
 */
package com.cw.gamebox.ui.module;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.mibetia.common.utility.CipherType;
import cn.mibetia.common.utility.CryptoUtil;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.PacketConfig;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.model.Archive;
import com.cw.gamebox.model.Banner;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.GiftPack;
import com.cw.gamebox.model.ModuleAdData;
import com.cw.gamebox.ui.ArchivesInfoActivity;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.GiftPackInfoActivity;
import com.cw.gamebox.ui.MainActivity;
import com.cw.gamebox.ui.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>游戏详情页面的模块：广告</p>
 * <p>1个大图，5个小图</p>
 */
public class ModuleAd implements View.OnClickListener {
    /**
     * Package-private so that AdLayoutListener can resize these views.
     */
    ImageView mainImage;
    ImageView[] sideImages;

    private ModuleAdData adData;
    private List adItems;
    /**
     * Sent with click reports and with every launched screen. Stays "0" until setRegionCode is
     * called.
     */
    private String regionCode = "0";
    private Activity activity;

    private View rootView;

    private DisplayImageOptions imageOptions = null;

    public ModuleAd(Activity a){
        activity = a;
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_module_ad,null);

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_image_on_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        initViews();

        mainImage.setOnClickListener(this);
        for (ImageView iv: sideImages){
            iv.setOnClickListener(this);
        }
    }

    /**
     * 区域编码，点击广告时向bi上报用
     * @param rc 区域编码
     */
    public void setRegionCode(String rc){
        regionCode = rc;
    }

    /**
     * 设置模块内容
     */
    public void setAdData(ModuleAdData ad){
        if (activity == null)
            return;

        adData = ad;
        if (adData == null || adData.getList()==null)
            return;

        // Kept in a field, but only read within this method.
        adItems = adData.getList().getList();
        if (adItems == null){
            return;
        }
        Banner top = null;
        List<Banner> side = new ArrayList<>();

        for (Banner ad2:(List<Banner>) adItems){
            if (ad2 == null){
                continue;
            }
            // Place type 5 fills the large slot, and only the first non-null one is used. Type 6
            // banners are collected in order for the small slots, and all other types are ignored.
            if (ad2.getAdPlaceType() == 5){
                if (top==null){
                    top = ad2;
                    ImageLoader.getInstance().displayImage(top.getImgUrl(),mainImage,imageOptions);//大图
                    mainImage.setTag(top);
                }
            } else if (ad2.getAdPlaceType() == 6){
                side.add(ad2);
            }
        }

        // At most five small slots are filled. For example, 7 banners fill all 5, while 3 banners
        // fill slots 0 to 2 and leave slots 3 and 4 as they were.
        int loopParts = side.size()>= sideImages.length ? sideImages.length : side.size();
        for (int i=0;i<loopParts;i++){
            Banner ad2 = side.get(i);
            ImageLoader.getInstance().displayImage(ad2.getImgUrl(),sideImages[i],imageOptions);//小图
            sideImages[i].setTag(ad2);
        }
    }

    /**
     * 设置组件contentDescription
     * @param des contentDescription
     */
    public View getDescribedView(String des){
        rootView.setContentDescription(des);
        return rootView;
    }

    /**
     * Set by AdLayoutListener once the slots have been scaled.
     */
    boolean layoutAdjusted = false;

    private void initViews(){
        mainImage = (ImageView) rootView.findViewById(R.id.ad_img_1);
        sideImages = new ImageView[5];
        sideImages[0] = (ImageView) rootView.findViewById(R.id.ad_img_2);
        sideImages[1] = (ImageView) rootView.findViewById(R.id.ad_img_3);
        sideImages[2] = (ImageView) rootView.findViewById(R.id.ad_img_4);
        sideImages[3] = (ImageView) rootView.findViewById(R.id.ad_img_5);
        sideImages[4] = (ImageView) rootView.findViewById(R.id.ad_img_6);

        // The pre-draw listener sizes the main image's parent container together with the image
        // slots.
        View parentView = (View) mainImage.getParent();
        parentView.getViewTreeObserver().addOnPreDrawListener(new AdLayoutListener(this, parentView));
    }

    /**
     * Passes the ad image id and region code, under request code CODE_110020, to
     * AdRequestCallback, whose response is ignored.
     */
    private void reportClick(int id){
        //BI上报:点击广告
        Map<String, String> params = new HashMap<>();
        params.put("adimgid", Integer.toString(id));
        params.put("regioncode",regionCode);
        new AdRequestCallback(this, activity, PacketConfig.CODE_110020, params);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A slot with no Banner tag, or a host whose isInitReady(true) is false, makes the tap do
        // nothing.
        if (InitThreadLauncher.startOnce() && ((MainActivity)activity).isInitReady(true) && tag!=null && tag instanceof Banner){
            Banner clicked = (Banner) tag;
            if (clicked == null)
                return;
            // The click is reported before the switch, so banners whose target type matches no
            // case are still reported.
            reportClick(clicked.getAdImgId());
            // Types 1 to 3 open ArchivesInfoActivity as news, activity or raiders; 4 opens a game;
            // 5 opens a gift pack; 6 opens a web page. Each one builds a model object holding only
            // the banner's id.
            switch (clicked.getToType()){
                case 1:
                    Intent iNews = new Intent(activity, ArchivesInfoActivity.class);
                    Archive report = new Archive();
                    report.setId(clicked.getId());
                    report.setCategory(Category.NEWS);
                    iNews.putExtra("archivesinfokey",report);
                    iNews.putExtra("regioncode",regionCode);
                    activity.startActivity(iNews);
                    break;
                case 2:
                    Intent iActivity = new Intent(activity, ArchivesInfoActivity.class);
                    Archive eve = new Archive();
                    eve.setId(clicked.getId());
                    eve.setCategory(Category.ACTIVITY);
                    iActivity.putExtra("archivesinfokey",eve);
                    iActivity.putExtra("regioncode",regionCode);
                    activity.startActivity(iActivity);
                    break;
                case 3:
                    Intent iRaider = new Intent(activity, ArchivesInfoActivity.class);
                    Archive raid = new Archive();
                    raid.setId(clicked.getId());
                    raid.setCategory(Category.RAIDERS);
                    iRaider.putExtra("archivesinfokey",raid);
                    iRaider.putExtra("regioncode",regionCode);
                    activity.startActivity(iRaider);
                    break;
                case 4:
                    Intent iGame = new Intent(activity, GameInfoActivity.class);
                    Game game = new Game();
                    game.setAppId(clicked.getId());
                    iGame.putExtra("gameinfokey",game);
                    iGame.putExtra("regioncode",regionCode);
                    activity.startActivity(iGame);
                    break;
                case 5:
                    Intent iGiftpack = new Intent(activity, GiftPackInfoActivity.class);
                    GiftPack giftPack = new GiftPack();
                    giftPack.setGiftPackId(clicked.getId());
                    iGiftpack.putExtra("GiftPackinfokey",giftPack);
                    iGiftpack.putExtra("regioncode",regionCode);
                    activity.startActivity(iGiftpack);
                    break;
                case 6:
                    Intent iWeb = new Intent(activity, WebActivity.class);
                    iWeb.putExtra("regioncode",regionCode);
                    // URLs that contain both checked substrings go through the forum login page
                    // with the same encrypted "loginName|userName|url" parameter used by
                    // GameHotPostsModule. Any other URL is opened directly under page id "16".
                    if (clicked.getContentUrl().contains("bbs")&&clicked.getContentUrl().contains("ewan")) {
                        WebActivity.setPageId2("22");
                        iWeb.putExtra("weburlkey", GameBoxApplication.getBbsLoginUrl());// 设置webkey值
                        StringBuilder postParam = new StringBuilder();
                        postParam.append(GameBoxApplication.getUserName().isEmpty() ? "" : GameBoxApplication.getLoginName()).append("|");
                        postParam.append(GameBoxApplication.getUserName()).append("|");
                        postParam.append(clicked.getContentUrl());

                        String aesPostParam;
                        try {
                            // 加密
                            aesPostParam = CryptoUtil.encrypt(CipherType.AES, postParam.toString(), GameBoxApplication.getRegistrationId());
                            iWeb.putExtra("postcontentkey",aesPostParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("ModuleAD", "post参数加密失败");
                        }
                    } else {
                        WebActivity.setPageId2("16");
                        iWeb.putExtra("weburlkey",clicked.getContentUrl());// 设置webkey值
                    }
                    activity.startActivity(iWeb);
                    break;
            }
        }
    }
}
