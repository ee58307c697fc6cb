/*
 * Shows a game list split into tabs: one tab for a root tag and one for each of its sub tags, each
 * backed by a TabGameItemExpandFragment in a ViewPager. The root tag arrives in the intent as a
 * serialized GameTag or, failing that, is fetched by id through loadTag, which then calls bindTags
 * again. bindTags rebuilds the radio buttons and fragments, hands them to FragmentViewPagerAdapter
 * to keep tab and page in step, and loads an optional background image sized to the view width.
 * onCheckedChanged2 scrolls the selected tab toward the centre and tells its fragment that the tab
 * changed. Playing videos are handled through Jzvd on back and pause.
 */
package com.cw.gamebox.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.FragmentViewPagerAdapter;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.common.ClickGuard;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameListResponse;
import com.cw.gamebox.model.GameTag;
import com.cw.gamebox.ui.fragment.GameTabItemBaseFragment;
import com.cw.gamebox.ui.fragment.TabGameItemExpandFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameListTabActivity extends BaseTopBarFragmentActivity
        implements FragmentViewPagerAdapter.CheckedChangeListener, FragmentViewPagerAdapter.PageChangeListener {

    private ImageView backgroundImage;
    private HorizontalScrollView tagScroll;
    private RadioGroup tagGroup;
    private ViewPager viewPager;
    private FragmentViewPagerAdapter pagerAdapter;

    /**
     * Tag whose sub tags become tabs; null until it comes from the intent or from loadTag.
     */
    private GameTag rootTag;
    /**
     * Id of the tab to select, which is also the id given to its radio button; 0 means the root
     * tag.
     */
    private int checkedTagId;

    /**
     * Passed to each fragment as its parent tag id; it is still 0 when the first tab's fragment is
     * created on the first bind, and the root id for the sub tag fragments.
     */
    private int lastTagId = 0;

    private int flagId = 0;
    private int typeId = 0;
    private String searchWords = "";
    private String title = "";

    private String regionCode = "0";
    /**
     * Only loadTag updates this, so fragments built from an intent-supplied tag get the initial
     * "0".
     */
    private String responseRegionCode = "0";

    /**
     * Index i of this list is the page for radio button i, which onCheckedChanged2 relies on.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list_tab);

        setPageId("6");

        setBesideLeftVisibility(View.GONE);
        setBesideRightVisibility(View.GONE);

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // region code.
            if (bundle.containsKey("regioncode")) {
                if (bundle.getString("regioncode") != null) {
                    regionCode = bundle.getString("regioncode");
                }
            }

            // game flag id
            if (bundle.containsKey("GameFlagID")) {
                flagId = bundle.getInt("GameFlagID", 0);
            }
            // game type id
            if (bundle.containsKey("GameTypeID")) {
                typeId = bundle.getInt("GameTypeID", 0);
            }
            // search words
            if (bundle.containsKey("GameSearchWords")) {
                searchWords = bundle
                        .getString("GameSearchWords");
            }
            // title
            if (bundle.containsKey("TopbarTitle")) {
                title = bundle.getString("TopbarTitle");
            }

            // game tag
            if (bundle.containsKey("GameTagKey")) {
                rootTag = (GameTag)bundle.getSerializable("GameTagKey");
            }
            if (bundle.containsKey("GameTagCheckedKey")) {
                checkedTagId = bundle.getInt("GameTagCheckedKey");
            }
        }

        setTitleText(title);

        setRightIconRes(R.drawable.btn_public_topbar_search);

        bindTags();
    }

    /**
     * Collects the RadioButtons under p depth-first, descending into nested ViewGroups, in child
     * order.
     */
    private List<RadioButton> findRadioButtons (ViewGroup p) {
        List<RadioButton> list = new ArrayList<>();

        for (int i = 0; i < p.getChildCount(); i++) {
            View v = p.getChildAt(i);
            if (v instanceof RadioButton) {
                list.add((RadioButton) v);
            } else if (v instanceof ViewGroup) {
                list.addAll(findRadioButtons((ViewGroup) v));
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the video player used the back press itself, so the
        // page stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every playing video when the page leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onLeftClick() {
        if (!ClickGuard.isClickAllowed()) return;

        closePage();
    }

    @Override
    protected void onRightClick() {
        startActivity(new Intent(GameListTabActivity.this, SearchActivity.class)
                .putExtra("entrpagenum", pageId)
        );
    }

    private void initViews() {
        tagScroll = (HorizontalScrollView) findViewById(R.id.tag_layout_cont);
        tagScroll.setBackground(null);

        // The background image is only added when a top bar exists; later code checks
        // backgroundImage for null for that reason.
        final View topBar = findViewById(R.id.title_bar);
        if (topBar != null) {
            this.hideTopBarBackground();

            backgroundImage = new ImageView(this);
            // add imageview to top bar back ground and set layout lp match parent.
            ((RelativeLayout) topBar.getParent()).addView(backgroundImage, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // MATRIX scaling lets adjustBackgroundScale set the scale itself once the bitmap size
            // is known.
            backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
        }
        tagGroup = (RadioGroup) findViewById(R.id.tag_layout);

        viewPager = (ViewPager) findViewById(R.id.game_list);
    }

    /**
     * Returns true when tabs are built or a tag fetch has started, false when there is neither a
     * tag nor an id to fetch.
     */
    private boolean bindTags() {
        if (rootTag != null) {
            // Clearing views and fragments first lets a second call, after loadTag, rebuild
            // without duplicate tabs.
            tagGroup.removeAllViews();
            fragments.clear();

            if (checkedTagId == 0) {
                checkedTagId = rootTag.getId();
            }

            // A non-empty tag name replaces the intent title, and the field is updated as well.
            if (!TextUtils.isEmpty(rootTag.getName())) {
                setTitleText(title = rootTag.getName());
            }

            RadioButton firstRadioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.view_game_tab_type_item_tag, tagGroup, false);
            tagGroup.addView(firstRadioButton);
            // The root tag always gets the first tab and fragment, even without sub tags.
            TabGameItemExpandFragment firstGameFragment = TabGameItemExpandFragment.newInstance2(rootTag.getId(), lastTagId, responseRegionCode, flagId, typeId, searchWords);
            fragments.add(firstGameFragment);

            List<GameTag> tags = rootTag.getSubTags();
            if (tags != null && tags.size() > 0) {
                tagScroll.setVisibility(View.VISIBLE);

                // Set before the loop so every sub tag fragment receives the root id as its
                // parent.
                lastTagId = rootTag.getId();
                for (int i = 0; i < tags.size(); i++) {
                    GameTag subTag = tags.get(i);
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.view_game_tab_type_item_tag, tagGroup, false);
                    tagGroup.addView(radioButton);
                    TabGameItemExpandFragment fragment = TabGameItemExpandFragment.newInstance2(subTag.getId(), lastTagId, responseRegionCode, flagId, typeId, searchWords);
                    fragments.add(fragment);
                }
            } else {
                tagScroll.setVisibility(View.GONE);
            }

            pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments,
                    viewPager, tagGroup);
            pagerAdapter.setOnCheckedExtraChangeListener(this);
            pagerAdapter.setOnPageExtraChangeListener(this);

            // Keeps all pages alive while switching tabs; with only the root tab this is 0, which
            // ViewPager raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(fragments.size() - 1);

            final List<RadioButton> buttons = findRadioButtons(tagGroup);
            // Number of sub tags, used to map button index i to sub tag i - 1.
            final int count = rootTag.getSubTags() == null? 0 : rootTag.getSubTags().size();
            // Shared by all buttons, it switches a button between the checked and unchecked text
            // size dimensions.
            CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener () {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isChecked ? buttonView.getResources().getDimension(R.dimen.public_module_tab_btn_checked_textsize)
                            : buttonView.getResources().getDimension(R.dimen.public_module_tab_btn_textsize));
                }
            };

            for (int i = 0 ; i < buttons.size(); i++) {
                RadioButton radioButton = buttons.get(i);
                // The listener is attached before setChecked below, so the initially checked
                // button also gets the checked text size.
                radioButton.setOnCheckedChangeListener(checkedChangeListener);

                if (i == 0) {
                    // Button ids are tag ids, so a check event's id is the tag id and
                    // findViewById(checkId) finds the button.
                    radioButton.setId(rootTag.getId());
                    radioButton.setText("全部");

                    if (checkedTagId == rootTag.getId()) {
                        radioButton.setChecked(true);
                        checkedTagId = rootTag.getId();
                    }
                } else if (i <= count) {
                    radioButton.setId(rootTag.getSubTags().get(i - 1).getId());
                    radioButton.setText(rootTag.getSubTags().get(i - 1).getName());

                    if (checkedTagId == rootTag.getSubTags().get(i - 1).getId()) {
                        radioButton.setChecked(true);
                    }
                } else {
                    radioButton.setVisibility(View.INVISIBLE);
                }
            }

            if (backgroundImage != null && !TextUtils.isEmpty(rootTag.getBackgroundUrl())) {
                if (NetworkUtils.canLoadImage(backgroundImage)) {
                    // load bitmap.
                    Glide.with(backgroundImage).asBitmap().load(rootTag.getBackgroundUrl()).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            final int bitmapWidth = resource.getWidth();
                            adjustBackgroundScale(bitmapWidth);
                            // Returning false lets Glide still put the bitmap into the view after
                            // the scale is set.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(backgroundImage);
                }
            }

            // Delayed so the buttons are laid out and getLeft returns real positions; it then
            // scrolls to the checked tab and notifies its fragment.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < tagGroup.getChildCount(); i++) {
                                RadioButton radioButton = (RadioButton) tagGroup.getChildAt(i);
                                if (radioButton.isChecked()) {
                                    onCheckedChanged2(tagGroup, checkedTagId, i);
                                }
                            }
                        }
                    } ,160
            );

            return true;
        } else {
            // Without a tag object, the tag is fetched by id and bindTags runs again when it
            // arrives.
            if (checkedTagId != 0) {
                loadTag(checkedTagId);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Scales the bitmap uniformly so its width fills the view; e.g. a 1080-wide view and a
     * 720-wide bitmap give a scale of 1.5 on both axes.
     */
    private void adjustBackgroundScale(final int bitmapWidth) {
        int bgWidth = backgroundImage.getWidth();
        if (bgWidth > 0) {
            Matrix matrix = backgroundImage.getImageMatrix();
            float scale = (float) bgWidth / (float) bitmapWidth;
            matrix.setScale(scale, scale);
            backgroundImage.setImageMatrix(matrix);
        } else {
            // Retry once the view has been laid out.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            adjustBackgroundScale(bitmapWidth);
                        }
                    } ,320
            );
        }
    }

    private void loadTag(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagid", Integer.toString(id));
        params.put("regioncode", regionCode);

        HttpClient.request(this, ApiUrls.GAME_TAG, params, new ResponseCallback() {

            @Override
            public void onSuccess(Object object, String regioncode) {
                // Saved before bindTags so the rebuilt fragments get the server's region code.
                responseRegionCode = regioncode;
                if (object instanceof JSONObject) {
                    GameListResponse.GameTagResponse response = new GameListResponse.GameTagResponse((JSONObject) object);
                    if (response.getList().getList() != null && response.getList().getList().size() > 0) {
                        // Only the first tag in the response is used as the new root.
                        rootTag = (GameTag) response.getList().getList().get(0);
                        bindTags();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, boolean isVisibleMsg, int errcode, String msg) {
                LogUtil.e("GameListActivity", msg);
                if (isVisibleMsg) {
                    GameBoxApplication.showToast(msg);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged2(RadioGroup radioGroup, int checkId, int checkIndex) {
        // Called by the adapter on a tab change and by the delayed runnable in bindTags.
        checkedTagId = checkId;
        View radioButton = radioGroup.findViewById(checkId);
        int scrollX = tagScroll.getScrollX();
        int left = radioButton.getLeft();
        // Scrolling by dx minus half the scroll width puts the button's left edge near the centre.
        // Example: left 600, scrollX 100, no padding and width 800 give dx 500 and a scroll of
        // 100.
        int dx = left - scrollX + (radioGroup.getPaddingLeft() + radioGroup.getPaddingRight());
        tagScroll.smoothScrollBy(dx - tagScroll.getWidth() / 2, 0);

        // checkIndex is used as a fragment index only when the adapter and list agree on the page
        // count.
        if (pagerAdapter != null && fragments != null && pagerAdapter.getCount() == fragments.size()) {
            GameTabItemBaseFragment f = (GameTabItemBaseFragment) fragments.get(checkIndex);
            f.onTabChanged(checkedTagId);
        }
    }

    @Override
    public void onPageScrollStateChanged2(int state) {
    }

    @Override
    public void onPageScrolled2(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected2(int arg0) {
    }

    @Override
    protected void onBesideLeftClick() {

    }

    @Override
    protected void onBesideRightClick() {

    }
}
