/*
 * Lets the signed-in user pick a game circle and apply to moderate it. onCreate reads a region
 * code and an optional preselected circle id, builds the views and requests the circle list;
 * showCircles fills five recommended icons and resolves the preselection, while filterCircles and
 * refreshSelection switch between a keyword-filtered candidate list and a single chosen circle.
 * Pressing apply checks login and the FollowManager moderator/applied lists, then loads
 * qualifications into a qualification dialog. If all of them pass, confirming opens a reason
 * dialog whose submit posts the application. The fields selectedCircle, circleList and
 * filteredCircles are shared by the listeners, the network callbacks and the inner adapter.
 */
package com.cw.gamebox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.net.api.ApiUrls;
import com.cw.gamebox.net.api.HttpClient;
import com.cw.gamebox.net.api.ResponseCallback;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import cn.mibetia.common.utility.LogUtil;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.common.StringUtils;
import com.cw.gamebox.listener.AutoRefreshHelper;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.GameCircleTag;
import com.cw.gamebox.model.Qualification;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.dialog.ModeratorQualificationDialog;
import com.cw.gamebox.ui.dialog.ModeratorReasonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ApplyModeratorActivity extends BaseActivity2 implements View.OnClickListener {
    private EditText searchInput;
    private View clearButton;
    private View circleSelectLayout;
    private ImageView circleIcon;
    private TextView circleNameView;
    private TextView applyButton;
    private ListView candidateList;
    /**
     * The five recommendation slots, in on-screen order; showCircles maps circle i of the loaded
     * list to slot i.
     */
    private ImageView[] recommendIcons;

    private GameCircleAdapter candidateAdapter;
    /**
     * Stays null until loadCircles succeeds, so filterCircles must tolerate null and then shows an
     * empty list.
     */
    private List<GameCircle> circleList;
    /**
     * This exact list object is handed to the adapter, so it is only changed in place with
     * clear/addAll/reverse; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<GameCircle> filteredCircles = new ArrayList<GameCircle>();

    private String regionCode;
    /**
     * Null means the screen is in search mode; non-null means the chosen-circle panel is shown and
     * apply acts on this circle.
     */
    private GameCircle selectedCircle = null;
    /**
     * Zero means no preselection; showCircles only acts when it is positive and resets it to zero
     * after a match, so it takes effect at most once.
     */
    private int preselectedCircleId = 0;

    private AutoRefreshHelper autoRefresher;
    private TipRightsInterestsDialog tipDialog = null;
    private ModeratorQualificationDialog qualificationDialog = null;
    private ModeratorReasonDialog reasonDialog = null;

    /**
     * Opens the screen with no circle chosen; the region code is forwarded to every request this
     * screen makes.
     */
    public static void launch(Context context, String regionCode) {
        Intent intent = new Intent(context, ApplyModeratorActivity.class);
        intent.putExtra("regioncode", regionCode);
        context.startActivity(intent);
    }

    /**
     * Same as launch, but showCircles will select the circle whose id equals circleId once the
     * list arrives; an id of zero or less selects nothing.
     */
    public static void launchWithCircle(Context context, int circleId, String regionCode) {
        Intent intent = new Intent(context, ApplyModeratorActivity.class);
        intent.putExtra("regioncode", regionCode);
        intent.putExtra("CIRCLE_SELECT_ID_KEY", circleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_moderator);
        setPageId("73");

        // A missing or null region code leaves regionCode null, and that null is then put into
        // every request's parameters as is.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("regioncode")
                    && extras.getString("regioncode") != null) {
                regionCode = extras.getString("regioncode");
            }
            if (extras.containsKey("CIRCLE_SELECT_ID_KEY")) {
                preselectedCircleId = extras.getInt("CIRCLE_SELECT_ID_KEY", 0);
            }
        }

        // initViews must run first because refreshSelection and filterCircles touch the views it
        // looks up; at this point circleList is still null, so the candidate list ends up hidden
        // until loadCircles calls back.
        initViews();
        refreshSelection();
        loadCircles();

        // Whenever the helper reports a state change, the selection panel is redrawn, which
        // re-reads the FollowManager lists that decide the apply button's colour.
        autoRefresher = new AutoRefreshHelper(this) {
            @Override
            public void onStateChanged() {
                refreshSelection();
            }
        };
        autoRefresher.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing any dialog that is still up keeps it from outliving the activity's window;
        // the auto refresher is unregistered and cleared for the same reason.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (qualificationDialog != null && qualificationDialog.isShowing()) {
            qualificationDialog.dismiss();
        }
        if (reasonDialog != null && reasonDialog.isShowing()) {
            reasonDialog.dismiss();
        }
        if (autoRefresher != null) {
            autoRefresher.unregister();
            autoRefresher = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back while the qualification dialog is open re-checks the chosen circle's
        // qualifications with a progress state. Without a chosen circle there is nothing to check,
        // so the dialog is closed instead.
        if (qualificationDialog != null && qualificationDialog.isShowing()) {
            if (selectedCircle != null) {
                qualificationDialog.showProgress();
                loadQualifications(selectedCircle);
            } else {
                qualificationDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        setTitle("版主招募");
        setRightButtonVisibility(View.GONE);
        setRightButtonVisibility(View.GONE);
        setSecondRightButtonVisibility(View.GONE);

        searchInput = (EditText) findViewById(R.id.edit_circle_search);
        clearButton = findViewById(R.id.btn_edit_delect);
        circleSelectLayout = findViewById(R.id.circle_select_layout);
        circleIcon = (ImageView) findViewById(R.id.circle_select_icon);
        circleNameView = (TextView) findViewById(R.id.circle_select_name);
        applyButton = (TextView) findViewById(R.id.btn_apply);
        candidateList = (ListView) findViewById(R.id.gamecircle_listview);

        // The adapter reads filteredCircles directly, so every later change made by filterCircles
        // shows up on its next notify.
        candidateAdapter = new GameCircleAdapter(filteredCircles);
        candidateList.setAdapter(candidateAdapter);
        candidateAdapter.notifyDataSetChanged();
        candidateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the current filtered list, which filterCircles
                // may have shrunk since the rows were drawn.
                if (position < filteredCircles.size()) {
                    selectedCircle = filteredCircles.get(position);
                    refreshSelection();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters, so the candidate list always matches the current text.
                filterCircles();
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining or losing focus also re-filters, which redraws and resizes the list.
                filterCircles();
            }
        });

        applyButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        findViewById(R.id.btn_select_delect).setOnClickListener(this);

        // Each icon later gets its circle in the item_tag slot from showCircles; onClick reads
        // that tag to select it.
        recommendIcons = new ImageView[]{
                (ImageView) findViewById(R.id.recomment_game_icon1),
                (ImageView) findViewById(R.id.recomment_game_icon2),
                (ImageView) findViewById(R.id.recomment_game_icon3),
                (ImageView) findViewById(R.id.recomment_game_icon4),
                (ImageView) findViewById(R.id.recomment_game_icon5)
        };

        for (ImageView icon : recommendIcons) {
            icon.setOnClickListener(this);
        }

        // Each rights button carries its title, body text and drawable as view tags; onClick reads
        // the three tags back and passes them to the shared tip dialog, so no per-button handler
        // is needed.
        View infoButton1 = findViewById(R.id.btn_moderator_rights_interests_1);
        infoButton1.setTag(R.id.dialog_title, "版主身份象征");
        infoButton1.setTag(R.id.dialog_content, "成为社区版主后获得社区版主身份，成为一个社区的管理者");
        infoButton1.setTag(R.id.dialog_image, R.drawable.img_moderator_rights_interests_1);
        infoButton1.setOnClickListener(this);

        View infoButton2 = findViewById(R.id.btn_moderator_rights_interests_2);
        infoButton2.setTag(R.id.dialog_title, "社区管理权限");
        infoButton2.setTag(R.id.dialog_content,
                "成为社区版主获得社区管理权限可以在社区对优质内容进行、加精、置顶、删除等，成为版主后要妥善使用权利，维护社区氛围打造和谐、热闹的社区");
        infoButton2.setTag(R.id.dialog_image, R.drawable.img_moderator_rights_interests_2);
        infoButton2.setOnClickListener(this);

        View infoButton3 = findViewById(R.id.btn_moderator_rights_interests_3);
        infoButton3.setTag(R.id.dialog_title, "与官方人员联系");
        infoButton3.setTag(R.id.dialog_content,
                "成为社区版主后可直接联系星云游戏官方人员一起规划、管理社区，共同建设社区未来");
        infoButton3.setTag(R.id.dialog_image, R.drawable.img_moderator_rights_interests_3);
        infoButton3.setOnClickListener(this);

        View infoButton4 = findViewById(R.id.btn_moderator_rights_interests_4);
        infoButton4.setTag(R.id.dialog_title, "版主特殊福利");
        infoButton4.setTag(R.id.dialog_content, "每个月表现优秀的版主，会给予游戏代金券、游戏礼包等福利");
        infoButton4.setTag(R.id.dialog_image, R.drawable.img_moderator_rights_interests_4);
        infoButton4.setOnClickListener(this);

        View infoButton5 = findViewById(R.id.btn_moderator_rights_interests_5);
        infoButton5.setTag(R.id.dialog_title, "星云游戏周边");
        infoButton5.setTag(R.id.dialog_content, "年度优秀版主,会在年底给优秀的版主送上星云游戏精美周边礼物");
        infoButton5.setTag(R.id.dialog_image, R.drawable.img_moderator_rights_interests_5);
        infoButton5.setOnClickListener(this);

        View infoButton6 = findViewById(R.id.btn_moderator_rights_interests_6);
        infoButton6.setTag(R.id.dialog_title, "游戏测试资格");
        infoButton6.setTag(R.id.dialog_content, "成为社区版主后，星云游戏将给予版主游戏稀有内侧资格，体验过后产出优质内容，热心的解答玩家问题");
        infoButton6.setTag(R.id.dialog_image, R.drawable.img_moderator_rights_interests_6);
        infoButton6.setOnClickListener(this);

        View infoButton7 = findViewById(R.id.btn_moderator_rights_interests_7);
        infoButton7.setTag(R.id.dialog_title, "社区版主灯牌");
        infoButton7.setTag(R.id.dialog_content, "成为社区版主获得版主专属灯牌，灯牌出现在所属的社区发布帖子时，个人主页等，是版主身份的标志");
        infoButton7.setTag(R.id.dialog_image, R.drawable.img_moderator_rights_interests_7);
        infoButton7.setOnClickListener(this);
    }

    /**
     * Stores the loaded list, shows up to five of its circles as recommendation icons, applies any
     * preselected id, and refreshes the candidate list when nothing is selected.
     */
    private void showCircles(List<GameCircle> circles) {
        this.circleList = circles;

        for (int i = 0; i < recommendIcons.length; i++) {
            // With three circles, slots 0 to 2 are shown with their circle tagged, and slots 3 and
            // 4 are made invisible with a null tag, so clicking them selects nothing.
            if (i < circleList.size()) {
                recommendIcons[i].setVisibility(View.VISIBLE);
                recommendIcons[i].setTag(R.id.item_tag, circleList.get(i));
                // Icons are only fetched when NetworkUtils.canLoadImage allows it; otherwise the
                // slot keeps whatever image it already had.
                if (NetworkUtils.canLoadImage(recommendIcons[i])) {
                    Glide.with(recommendIcons[i])
                            .load(circleList.get(i).getIconUrl())
                            .placeholder(R.drawable.bg_icon_on_loading)
                            .error(R.drawable.bg_icon_on_loading)
                            .fallback(R.drawable.bg_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(recommendIcons[i]);

                }
            } else {
                recommendIcons[i].setVisibility(View.INVISIBLE);
                recommendIcons[i].setTag(R.id.item_tag, null);
            }
        }

        // Select the circle passed in by the caller once the list is loaded
        if (preselectedCircleId > 0) {
            // Only the first circle with a matching id is taken; if none matches, the id stays set
            // and the screen stays in search mode.
            for (GameCircle circle : circleList) {
                if (circle.getId() == preselectedCircleId) {
                    selectedCircle = circle;
                    preselectedCircleId = 0;
                    refreshSelection();
                    break;
                }
            }
        }
        // With a selection, refreshSelection has already hidden the search list, so only the
        // no-selection case needs the candidate list rebuilt.
        if (selectedCircle == null) {
            filterCircles();
        }
    }

    /**
     * Rebuilds filteredCircles from circleList: every circle whose name matches the search text
     * according to StringUtils.containsKeyword, or all circles when the text is empty. The result
     * is reversed, the keyword is handed to the adapter, and the list view is resized.
     */
    private void filterCircles() {
        filteredCircles.clear();

        String keyword = searchInput.getText().toString();
        if (circleList != null && circleList.size() > 0) {
            if (!TextUtils.isEmpty(keyword)) {
                for (int i = 0; i < circleList.size(); i++) {
                    GameCircle circle = circleList.get(i);
                    if (StringUtils.containsKeyword(circle.getName(), keyword)) {
                        filteredCircles.add(circle);
                    }
                }
            } else {
                filteredCircles.addAll(circleList);
            }
        }
        // Reversing after filtering shows the candidates last-first relative to the server order;
        // for circles A, B, C with empty text the rows read C, B, A.
        Collections.reverse(filteredCircles);
        // setKeyword also calls notifyDataSetChanged, and that call is what makes the list redraw
        // the new contents.
        candidateAdapter.setKeyword(keyword);
        int itemHeight = DeviceUtils.dpToPx(this, 40.0F);

        // The list grows with its content up to four rows
        int itemTotal = filteredCircles.size() > 4 ? 4 : filteredCircles.size();
        candidateList.setVisibility(itemTotal > 0 ? View.VISIBLE : View.GONE);
        candidateList.getLayoutParams().height = candidateList.getPaddingTop()
                + candidateList.getPaddingBottom() + (itemTotal * itemHeight);
        candidateList.requestLayout();
    }

    /**
     * Switches between the two modes. A chosen circle hides the search box and list, shows its
     * icon and name, and colours the apply button yellow unless the circle is already moderated or
     * applied for. With no choice, it restores the search box, blanks the panel, greys the button
     * and rebuilds the list.
     */
    private void refreshSelection() {
        if (selectedCircle != null) {
            searchInput.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            candidateList.setVisibility(View.GONE);
            circleSelectLayout.setVisibility(View.VISIBLE);

            applyButton.setBackgroundResource(R.drawable.bg_public_btn_yellow);
            // The button starts yellow and is turned grey if the circle appears in either
            // FollowManager list; onClick blocks applying for the same two cases.
            for (GameCircleTag gct_temp : FollowManager.moderatorCircles) {
                if (gct_temp.getCircleId() == selectedCircle.getId()) {
                    applyButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                    break;
                }
            }
            for (GameCircleTag gct_temp : FollowManager.appliedCircles) {
                if (gct_temp.getCircleId() == selectedCircle.getId()) {
                    applyButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
                    break;
                }
            }
            // An empty icon URL shows the loading placeholder straight away instead of asking
            // Glide for nothing.
            if (!TextUtils.isEmpty(selectedCircle.getIconUrl())) {
                if (NetworkUtils.canLoadImage(circleIcon)) {
                    Glide.with(circleIcon)
                            .load(selectedCircle.getIconUrl())
                            .placeholder(R.drawable.bg_icon_on_loading)
                            .error(R.drawable.bg_icon_on_loading)
                            .fallback(R.drawable.bg_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(circleIcon);
                }
            } else {
                circleIcon.setImageResource(R.drawable.bg_icon_on_loading);
            }
            circleNameView.setText(selectedCircle.getName());
        } else {
            searchInput.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            circleSelectLayout.setVisibility(View.GONE);

            applyButton.setBackgroundResource(R.drawable.bg_public_btn_gray_1);
            circleIcon.setImageResource(R.drawable.bg_icon_on_loading);
            circleNameView.setText("");
            // filterCircles decides the list's visibility from the match count, so it is not set
            // here.
            filterCircles();
        }
    }

    /**
     * Fetches the recruitable circles for the region. A body that is not a JSONArray yields an
     * empty list, and any element that fails to parse is skipped, so showCircles always gets a
     * non-null list.
     */
    private void loadCircles() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regioncode", regionCode);
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.MODERATOR_CIRCLE_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object body, String description) {
                hideLoading();

                List<GameCircle> list = new ArrayList<GameCircle>();
                if (body instanceof JSONArray) {
                    JSONArray array = (JSONArray) body;
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            GameCircle item = new GameCircle(array.getJSONObject(i));
                            list.add(item);
                        } catch (JSONException e) {
                        }
                    }
                }
                showCircles(list);
            }

            @Override
            public void onFailure(int statusCode, boolean isIntercept, int errorCode, String description) {
                hideLoading();
                LogUtil.e("ApplyModeratorActivity", description);
                // The server message is only toasted when isIntercept is set; otherwise it is just
                // logged. In both cases circleList stays null.
                if (isIntercept) {
                    GameBoxApplication.showToast(description);
                }
            }

            // Intentionally empty; both callbacks call it.
            private void hideLoading() {}
        });
    }

    /**
     * Asks the server whether the user qualifies to moderate the circle, sending its circle, topic
     * and game ids plus the region. The result is handed to the qualification dialog together with
     * the server description, bound to the circle passed in even if the selection has changed
     * meanwhile.
     */
    private void loadQualifications(final GameCircle circle) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gamecircleid", Integer.toString(circle.getId()));
        params.put("topicid", Integer.toString(circle.getTopicId()));
        params.put("appid", Integer.toString(circle.getGameId()));
        params.put("regioncode", regionCode);
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.MODERATOR_QUALIFICATIONS, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object body, String description) {
                List<Qualification> list = new ArrayList<Qualification>();
                if (body instanceof JSONArray) {
                    JSONArray array = (JSONArray) body;
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            Qualification item = new Qualification(array.getJSONObject(i));
                            list.add(item);
                        } catch (JSONException e) {
                        }
                    }
                }

                // The dialog field may be null here, for example after a finished submission
                // cleared it, so the result is simply dropped in that case.
                if (qualificationDialog != null) {
                    qualificationDialog.bindQualifications(circle, list, description);
                }
            }

            @Override
            public void onFailure(int statusCode, boolean isIntercept, int errorCode, String description) {
                LogUtil.e("ApplyModeratorActivity", description);
                if (isIntercept) {
                    GameBoxApplication.showToast(description);
                }
                // On failure the dialog has nothing to show, so an open dialog is closed rather
                // than left in its progress state.
                if (qualificationDialog != null) {
                    if (qualificationDialog.isShowing()) {
                        qualificationDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Posts the application with the circle id and name, the phone, contact and reason from the
     * reason dialog, and the region.
     */
    private void submitApplication(GameCircle circle, String phone, String contact, String reason) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gamecircleid", Integer.toString(circle.getId()));
        params.put("gamecirclename", circle.getName());
        params.put("phone", phone);
        params.put("contact", contact);
        params.put("applycontent", reason);
        params.put("regioncode", regionCode);
        HttpClient.request(GameBoxApplication.getAppContext(), ApiUrls.APPLY_MODERATOR, params, new ResponseCallback() {
            @Override
            public void onSuccess(Object body, String description) {
                GameBoxApplication.showToast("申请已提交审核，工作人员会在1~3个工作日内给你通知~", true);
                // Both outcomes refresh FollowManager, so the moderator and applied lists that
                // gate the apply button are re-read from the server.
                FollowManager.refresh(ApplyModeratorActivity.this);
                if (qualificationDialog != null) {
                    if (qualificationDialog.isShowing()) {
                        qualificationDialog.dismiss();
                    }
                }
                // Clearing the field makes the next apply press build a fresh qualification dialog
                // rather than reuse this one.
                qualificationDialog = null;

                if (reasonDialog != null) {
                    if (reasonDialog.isShowing()) {
                        reasonDialog.dismiss();
                    }
                }
                reasonDialog = null;
            }

            @Override
            public void onFailure(int statusCode, boolean isIntercept, int errorCode, String description) {
                LogUtil.e("ApplyModeratorActivity", description);
                if (isIntercept) {
                    GameBoxApplication.showToast(description);
                }
                FollowManager.refresh(ApplyModeratorActivity.this);
                if (qualificationDialog != null) {
                    if (qualificationDialog.isShowing()) {
                        qualificationDialog.dismiss();
                    }
                }
                qualificationDialog = null;

                if (reasonDialog != null) {
                    if (reasonDialog.isShowing()) {
                        reasonDialog.dismiss();
                    }
                }
                reasonDialog = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // ClickGuard throttles repeated taps; a rejected tap does nothing at all, including the
        // analytics event below.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        if (v.getId() == R.id.btn_select_delect) {
            selectedCircle = null;
            refreshSelection();
        } else if (v.getId() == R.id.btn_edit_delect) {
            // Clearing the text fires afterTextChanged, which re-filters the list.
            searchInput.setText("");
        } else if (v.getId() == R.id.btn_apply) {
            // Login is checked before the selection, so a logged-out user is sent to LoginActivity
            // even without a chosen circle.
            if (UserSession.isLoggedOut(this)) {
                GameBoxApplication.showToast(R.string.tips_please_login);
                LoginActivity.start(this, regionCode);
            } else if (selectedCircle == null) {
                GameBoxApplication.showToast("未选择圈子~", true);
                return;
            } else {
                // These two checks mirror the grey-button rule in refreshSelection; each returns
                // early, so no dialog opens and no event is posted.
                for (GameCircleTag gct_temp : FollowManager.moderatorCircles) {
                    if (gct_temp.getCircleId() == selectedCircle.getId()) {
                        GameBoxApplication.showToast("你已经是该版主", true);
                        return;
                    }
                }
                for (GameCircleTag gct_temp : FollowManager.appliedCircles) {
                    if (gct_temp.getCircleId() == selectedCircle.getId()) {
                        GameBoxApplication.showToast("你已经申请该版主，请耐心等待审核~", true);
                        return;
                    }
                }

                // The request is started before the dialog exists, and the success callback checks
                // the field for null before binding the result to it.
                loadQualifications(selectedCircle);
                // One qualification dialog is kept and reused; a reused one is switched back to
                // its progress state until the new result arrives.
                if (qualificationDialog == null) {
                    qualificationDialog = new ModeratorQualificationDialog(this, new ModeratorQualificationDialog.QualificationListener() {
                        @Override
                        public void onFollowed(Dialog dialog) {
                            // After the user follows something from the dialog, the qualifications
                            // are fetched again so the dialog reflects the change.
                            qualificationDialog.showProgress();
                            loadQualifications(selectedCircle);
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (qualificationDialog != null) {
                                // Confirming only continues when the dialog reports that every
                                // qualification passed; otherwise the tap is ignored here.
                                if (qualificationDialog.allPassed) {
                                    // A new reason dialog is built on each confirm, bound to the
                                    // circle selected at that moment.
                                    reasonDialog = new ModeratorReasonDialog(ApplyModeratorActivity.this, selectedCircle, new ModeratorReasonDialog.ReasonListener() {
                                        @Override
                                        public void onSubmit(ModeratorReasonDialog dialog, GameCircle circle, String phone, String contact, String reason) {
                                            submitApplication(circle, phone, contact, reason);
                                        }

                                        @Override
                                        public void onCancel(ModeratorReasonDialog dialog) {
                                            if (dialog != null) {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }
                                    });
                                    reasonDialog.show();
                                }
                            }
                        }
                    });
                } else {
                    qualificationDialog.showProgress();
                }
                qualificationDialog.show();
            }
            // The event is posted for a logged-out press, with the circle id or 0, and after the
            // qualification dialog is shown; the early-return branches above skip it.
            if (selectedCircle != null) {
                BaseActivity.postButtonEvent(this, "73", "我要申请|" + Integer.toString(selectedCircle.getId()), regionCode);
            } else {
                BaseActivity.postButtonEvent(this, "73", "我要申请|" + Integer.toString(0), regionCode);
            }
        } else if (v.getId() == R.id.recomment_game_icon1
                || v.getId() == R.id.recomment_game_icon2
                || v.getId() == R.id.recomment_game_icon3
                || v.getId() == R.id.recomment_game_icon4
                || v.getId() == R.id.recomment_game_icon5) {
            // Invisible slots carry a null tag, so the instanceof check makes clicks on them do
            // nothing.
            Object tag = v.getTag(R.id.item_tag);
            if (tag instanceof GameCircle) {
                selectedCircle = (GameCircle) tag;
                refreshSelection();
            }
        } else if (v.getId() == R.id.btn_moderator_rights_interests_1
                || v.getId() == R.id.btn_moderator_rights_interests_2
                || v.getId() == R.id.btn_moderator_rights_interests_3
                || v.getId() == R.id.btn_moderator_rights_interests_4
                || v.getId() == R.id.btn_moderator_rights_interests_5
                || v.getId() == R.id.btn_moderator_rights_interests_6
                || v.getId() == R.id.btn_moderator_rights_interests_7
                || v.getId() == R.id.btn_moderator_rights_interests_8
                ) {

            Object tag1 = v.getTag(R.id.dialog_title);
            Object tag2 = v.getTag(R.id.dialog_content);
            Object tag3 = v.getTag(R.id.dialog_image);
            // A button without all three tags opens no dialog.
            if (tag1 != null && tag2 != null && tag3 != null) {
                // One tip dialog is created lazily and reused for every rights button.
                if (tipDialog == null) {
                    tipDialog = new TipRightsInterestsDialog(this);
                }
                tipDialog.showContent((String)tag1, (String)tag2, (int)tag3);
            }
        }
    }

    @Override
    protected void onRefresh() {
        // Refreshes are throttled by the same ClickGuard as clicks before the base refresh runs.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        super.onRefresh();
    }

    /**
     * Nothing to do here; this screen requests its data from onCreate through loadCircles.
     */
    protected void onLoadData() {

    }

    protected void onLoadState() {

    }

    protected void onClearState() {

    }





    /**
     * Full-screen tip that shows one rights item's title, text and image. Its content must be set
     * through showContent; the views exist only after the first show has run onCreate.
     */
    class TipRightsInterestsDialog extends Dialog implements View.OnClickListener {

        private View rootLayout;

        private ImageView imageView;
        private TextView titleView;
        private TextView contentView;
        private TextView positiveButton;
        private View negativeButton;

        private String titleText;
        private String contentText;
        private int imageResId;

        public TipRightsInterestsDialog(Context context) {
            super(context, R.style.AlertDialog);
        }

        public void showContent(String titleText, String contentText, int imageResId) {
            this.titleText = titleText;
            this.contentText = contentText;
            this.imageResId = imageResId ;
            // On the first call rootLayout is still null, so this does nothing; super.show() then
            // runs onCreate, whose own refreshContent call fills the views. Later calls update the
            // already bound views directly.
            refreshContent();
            super.show();
        }

        /**
         * Calling plain show skips setting content, so showContent is the intended entry point.
         */
        @Deprecated
        @Override
        public void show() {
            super.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_rights_interests_tips);

            // 设置窗口充满屏幕
            Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both dimensions are set to MATCH_PARENT so the dialog window fills the screen.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            bindViews();
            setCancelable(true);
            refreshContent();
        }

        private void bindViews() {
            rootLayout = findViewById(R.id.root_layout);
            imageView = (ImageView) findViewById(R.id.dialog_image);
            titleView = (TextView) findViewById(R.id.dialog_title);
            contentView = (TextView) findViewById(R.id.dialog_content);
            positiveButton = (TextView) findViewById(R.id.btn_dialog_positive);
            negativeButton = findViewById(R.id.btn_dialog_negative);

            positiveButton.setOnClickListener(this);
            negativeButton.setOnClickListener(this);
        }

        private void refreshContent() {
            // The views must be bound and a title must have been given; before that, the fields
            // are only stored for onCreate to apply.
            if (rootLayout != null) {
                if(titleText != null) {
                    titleView.setText(titleText);
                    contentView.setText(contentText);
                    imageView.setImageResource(imageResId);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Either button just closes the dialog, subject to the same click throttling.
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            dismiss();
        }
    }

    /**
     * Backs the candidate list with the activity's filteredCircles and highlights the current
     * keyword in each name. The context is taken from the parent on the first getView, because the
     * constructor receives none.
     */
    class GameCircleAdapter extends BaseAdapter {
        private List<GameCircle> circles;
        private Context context;
        private String keyword = "";

        public GameCircleAdapter(List<GameCircle> list) {
            // A null list becomes a private empty list, which would no longer follow the
            // activity's filtering.
            this.circles = list == null ? new ArrayList<GameCircle>() : list;
        }

        public void setKeyword(String keyword) {
            // Null becomes an empty string so bind can call contains and indexOf safely.
            this.keyword = keyword == null ? "" : keyword;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return circles.size();
        }

        public GameCircle getCircle(int position) {
            // Out-of-range positions return null, and bind ignores a null circle.
            if (position >= 0 && position < getCount()) {
                return circles.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            return getCircle(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click listener works from the position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (context == null) {
                context = parent.getContext();
            }
            GameCircle circle = getCircle(position);

            ApplyModeratorActivity.GameCircleAdapter.GameCircleViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_apply_moderator_gamecircle, null);
                holder = new ApplyModeratorActivity.GameCircleAdapter.GameCircleViewHolder(convertView);
                // The holder is stored under its own tag key so a recycled row can reuse its
                // looked-up views.
                convertView.setTag(R.id.holder_tag, holder);
            } else {
                holder = (ApplyModeratorActivity.GameCircleAdapter.GameCircleViewHolder) convertView.getTag(R.id.holder_tag);
            }
            holder.bind(circle);
            return convertView;
        }

        public class GameCircleViewHolder {
            private ImageView iconView;
            private TextView nameView;

            public GameCircleViewHolder(View rootView) {
                this.iconView = (ImageView) rootView.findViewById(R.id.item_icon);
                this.nameView = (TextView) rootView.findViewById(R.id.item_name);
            }

            /**
             * Loads the circle's icon, or the placeholder when it has no URL, and writes its name
             * with the first occurrence of the keyword coloured yellow.
             */
            public void bind(GameCircle circle) {
                if (circle != null) {
                    if (!TextUtils.isEmpty(circle.getIconUrl())) {
                        if (NetworkUtils.canLoadImage(iconView)) {
                            Glide.with(iconView)
                                    .load(circle.getIconUrl())
                                    .placeholder(R.drawable.bg_icon_on_loading)
                                    .error(R.drawable.bg_icon_on_loading)
                                    .fallback(R.drawable.bg_icon_on_loading)
                                    .apply(NetworkUtils.getImageOptions())
                                    .into(iconView);
                        }
                    } else {
                        iconView.setImageResource(R.drawable.bg_icon_on_loading);
                    }

                    // Highlight the search keyword inside the circle name
                    String name = circle.getName() == null ? "" : circle.getName();
                    // This is a case-sensitive plain contains, so the highlight can be absent for
                    // a name that StringUtils.containsKeyword accepted. For name "StarWar" and
                    // keyword "War", index is 4 and the span covers characters 4 to 7. An empty
                    // keyword gives a zero-length span, so the name shows uncoloured.
                    if (name.contains(keyword)) {
                        int index = name.indexOf(keyword);
                        SpannableStringBuilder builder = new SpannableStringBuilder(name);
                        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.public_color_yellow));
                        builder.setSpan(fcs, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameView.setText(builder);
                    } else {
                        nameView.setText(name);
                    }
                }
            }
        }
    }

}
