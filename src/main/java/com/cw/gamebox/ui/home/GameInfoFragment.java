/*
 * Shows a game's detail page: status labels, an HTML description in a web view, a row of
 * screenshots, and an introduction module built from a second request. The hosting
 * GameInfoActivity fetches the detail: onActivityCreated registers this fragment with it and asks
 * it to load, and the public methods onGameInfoLoaded and showLoadError take the outcome.
 * onGameInfoLoaded renders through showGameInfo, then starts loadActivities, whose reply
 * GameInfoCallback handles, and showIntroModule adds the introduction view. showLoadingProgress,
 * showLoadError and onGameInfoLoaded switch between the progress bar, the reload layout and the
 * content view.
 */
package com.cw.gamebox.ui.home;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.model.ArchivesResponse;
import com.cw.gamebox.model.Category;
import com.cw.gamebox.model.Game;
import com.cw.gamebox.model.LoadType;
import com.cw.gamebox.common.EWJavascriptWebViewClient;
import com.cw.gamebox.common.InitThreadLauncher;
import com.cw.gamebox.account.PacketConfig;
import com.cw.gamebox.ui.GameInfoActivity;
import com.cw.gamebox.ui.module.GameArchivesModule;
import com.cw.gamebox.view.ExpandWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.example.ewansocialsdk.util.StringUtils;

public class GameInfoFragment extends Fragment implements View.OnClickListener {
	private View contentView;
	private LinearLayout reloadLayout;
	private LinearLayout statusLayout1;
	private LinearLayout statusLayout2;
	private LinearLayout statusLayout3;
	private TextView statusTitle1;
	private TextView statusTitle2;
	private TextView statusTitle3;
	private TextView reloadButton;
	private TextView errorMsgView;
	private LinearLayout imagesLayout;
	private ExpandWebView webView;
	private LinearLayout introLayout;
	private GameArchivesModule introModule;
	private DisplayImageOptions imageOptions;
	ProgressBar progressBar;
	/**
	 * The last game passed to showGameInfo.
	 */
	Game gameInfo;
	Bitmap coverBitmap = null;
	/**
	 * Handed to the introduction module on each showIntroModule call.
	 */
	String regionCode = "0";
	
	private Runnable showProgressTask = new ShowLoadingTask(this);
	private Runnable hideProgressTask = new HideLoadingTask(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Screenshot options: a placeholder while loading, with caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_image_on_loading)
    			.cacheInMemory(true).cacheOnDisk(true).build();
        
        ((GameInfoActivity)getActivity()).setInfoFragment(this);
        ((GameInfoActivity)getActivity()).loadGameDetail(((GameInfoActivity)getActivity()).getAppId());
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void initViews(){
    	progressBar = (ProgressBar) getView().findViewById(R.id.game_info_progress);
    	reloadLayout = (LinearLayout) getView().findViewById(R.id.game_info_reload);
    	errorMsgView = (TextView) getView().findViewById(R.id.game_info_load_error_msg);
    	reloadButton = (TextView) getView().findViewById(R.id.btn_game_info_reload);
    	contentView = getView().findViewById(R.id.game_info_content);
    	imagesLayout = (LinearLayout) getView().findViewById(R.id.game_info_images_layout);
    	webView = (ExpandWebView) getView().findViewById(R.id.game_info_web);
    	
    	statusLayout1 = (LinearLayout) getView().findViewById(R.id.game_info_status_1);
    	statusLayout2 = (LinearLayout) getView().findViewById(R.id.game_info_status_2);
    	statusLayout3 = (LinearLayout) getView().findViewById(R.id.game_info_status_3);
    	
    	statusTitle1 = (TextView) getView().findViewById(R.id.game_info_status_title_1);
    	statusTitle2 = (TextView) getView().findViewById(R.id.game_info_status_title_2);
    	statusTitle3 = (TextView) getView().findViewById(R.id.game_info_status_title_3);
    	
    	introLayout = (LinearLayout) getView().findViewById(R.id.gameinfo_introduction_layout_module);
    	
    	reloadButton.setOnClickListener(this);
    	
    	// Sets the default font size from a dimension and turns off app cache, plugins and file
    	// access. Form data is saved. JavaScript is on for the client object exposed under the
    	// name OnImageClickListener, and the same object is the web view client.
    	webView.getSettings().setDefaultFontSize(getResources().getDimensionPixelSize(R.dimen.public_web_textsize_small));
    	webView.getSettings().setAppCacheEnabled(false);
    	webView.getSettings().setSaveFormData(true);
    	webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
    	webView.getSettings().setPluginsEnabled(false);
    	webView.getSettings().setAllowFileAccess(false);
    	webView.getSettings().setJavaScriptEnabled(true);
        EWJavascriptWebViewClient webViewClient = new EWJavascriptWebViewClient(getActivity());
        webView.addJavascriptInterface(webViewClient, "OnImageClickListener");
        webView.setWebViewClient(webViewClient);
    }
    
    public void showGameInfo(Game mgamefit){    	
		if(mgamefit==null || getActivity()==null) {
			return;
		}
		gameInfo = mgamefit;
		// Secure info is a comma-separated list shown in at most three status rows, so "A,B,C,D"
		// fills three rows and drops D. Splitting an empty string gives one empty element, so the
		// check on the first element leaves every row untouched.
		LinearLayout[] statuses = {statusLayout1,statusLayout2,statusLayout3};
		TextView[] labels = {statusTitle1,statusTitle2,statusTitle3};
		String[] status_data = gameInfo.getSecureInfo().split(",");
		if(status_data!=null && !StringUtils.isEmpty(status_data[0])){
			for(int i=0;i<status_data.length && i<statuses.length;i++){
				statuses[i].setVisibility(View.VISIBLE);
				labels[i].setText(status_data[i]);
			}
		}
		String desc = gameInfo.getGameDes();
		// A blank or whitespace-only description skips the web view. Otherwise it is wrapped in a
		// styled div and loaded as HTML with no base URL.
		if(desc!=null && desc.trim().length()!=0) {
			if(webView!=null){
				String content = "<div style='line-height:20px;color:#404040;'>"+desc + "</div>";
				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		}		
		List<String> imagesUrl = gameInfo.getImgList();
		// Each screenshot view is tagged with its index and gets an ImageLoadListener that carries
		// the same index. Views are appended to imagesLayout without clearing it first.
		if(imagesUrl!=null && imagesUrl.size()>0){
			imagesLayout.setVisibility(View.VISIBLE);
			for(int i=0; i<imagesUrl.size(); i++) {
    			String url = imagesUrl.get(i);
    			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_game_picture, imagesLayout, false);
    			ImageView image = (ImageView)view.findViewById(R.id.item_image);
    			image.setTag(i);
    			imagesLayout.addView(view);
    			ImageLoader.getInstance().displayImage(url, image, imageOptions, 
                        new ImageLoadListener(this, i));
    		}
		}else{
			imagesLayout.setVisibility(View.GONE);
		}
    	
		// Runs the onDataChanged hook once the views are filled.
		onDataChanged();
    }
    
    public Bitmap getCoverBitmap(){
		return coverBitmap;
	}
    
    public void onDataChanged(){
    	// Nothing to do by default.
    }
    
    public HorizontalScrollView getImageScrollView(){
    	// Null before initViews. Otherwise imagesLayout's parent is cast to HorizontalScrollView,
    	// and the cast throws if the parent is anything else.
    	return imagesLayout == null ? null : (HorizontalScrollView)imagesLayout.getParent();
    }
    
	public void onGameInfoLoaded(Game result){
		// Ignored if the views are not bound yet, the fragment is detached or the host is not
		// GameInfoActivity. Otherwise the content shows, the introduction request starts with the
		// activity's current region code, and the reload and progress views are hidden.
		if(contentView==null || getActivity()==null || !(getActivity() instanceof GameInfoActivity)) {
			return;
		}
		showGameInfo(result);
		contentView.setVisibility(View.VISIBLE);
		loadActivities(((GameInfoActivity)getActivity()).getAppId(), ((GameInfoActivity)getActivity()).getCurrentRegionCode());
		hideReloadView();
		hideLoadingProgress();
	}
	
	
	/**
	 * Hides the progress bar through the posted task and shows the reload layout in place of the
	 * content. An empty message hides the text line.
	 */
	public void showLoadError(String msg){
		progressBar.post(hideProgressTask);
		reloadLayout.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		if(msg==null || msg.isEmpty()) {
			errorMsgView.setVisibility(View.GONE);
		} else {
			errorMsgView.setVisibility(View.VISIBLE);
			errorMsgView.setText(msg);
		}		
	}
	
	public void hideReloadView(){
		reloadLayout.setVisibility(View.GONE);
	}
	

	/**
	 * Acts only once progressBar is bound, and hides the reload and content views while loading.
	 */
	public void showLoadingProgress(){
		if(progressBar!=null){
			progressBar.post(showProgressTask);
			reloadLayout.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
		}
	}

	public void hideLoadingProgress() {
		progressBar.post(hideProgressTask);
	}	
	@Override
	public void onClick(View v) {
		// Reload proceeds only when InitThreadLauncher.startOnce() returns true, then asks the
		// activity to fetch the detail again.
		if(!InitThreadLauncher.startOnce()){
			return;
		}
		switch(v.getId()) {
		case R.id.btn_game_info_reload:
			((GameInfoActivity)getActivity()).loadGameDetail(((GameInfoActivity)getActivity()).getAppId());
			break;
		}
	}
	
	/*
	 * 加载活动	
	 */
	private void loadActivities(int appId, String regionCode) {
		// The request is sent only when the app's init state is 1; otherwise the introduction
		// module is never requested. It asks for Category.ACTIVITY items for this app with the
		// refresh action type.
		if (GameBoxApplication.getInstance().getInitState() != 1) {
			return;
		}
		Map paramter = new HashMap();
		paramter.put("aid", "0");
		paramter.put("atype", Category.ACTIVITY.code + "");
		paramter.put("appid", appId + "");
		paramter.put("actiontype", Integer.toString(LoadType.REFRESH.value));
		paramter.put("tagname", "");
		paramter.put("maxcount", "0");
		paramter.put("words", "");
		paramter.put("position", "1");
		paramter.put("regioncode", regionCode);

		new GameInfoCallback(this, getActivity(),
				PacketConfig.CODE_110003, paramter);
	}
	
	void showIntroModule(ArchivesResponse archivesResponse){
		if(getActivity()==null) {
			return;
		}
		// The module is created once and reused; each call updates its region code and data.
		if(introModule==null){
			introModule = new GameArchivesModule(getActivity(), ((GameInfoActivity)getActivity()).getAppId());
		}
		introModule.setRegionCode(regionCode);
		introModule.setData(archivesResponse);
		// The described view goes after the existing children, and only when the response holds a
		// non-empty list; a missing or empty list adds nothing.
		int index = introLayout.getChildCount();
		if(archivesResponse==null || archivesResponse.getList()==null || 
				archivesResponse.getList().getList()==null || 
					archivesResponse.getList().getList().size()==0) {
			
		}else{
			introLayout.addView(introModule.getDescribedView("1"),index);
		}
	}
}
