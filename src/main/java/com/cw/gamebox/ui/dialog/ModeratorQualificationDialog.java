/*
 * Shows a full-screen list of up to seven moderator-application requirements. Each row is marked
 * passed or not. An unmet row may offer a link or a follow button that leads to the step that
 * meets it. The host creates the dialog with a listener and shows it, then passes data to
 * bindQualifications, which fills the row views that initViews cached; the progress bar stays
 * until a non-empty list arrives. Confirm, cancel, root touches and successful follows go to
 * QualificationListener, and no handler here calls dismiss, so closing is left to the host apart
 * from the system cancel that setCancelable allows.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.BindingPhoneActivity;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.DeviceUtils;
import com.cw.gamebox.common.FollowManager;
import com.cw.gamebox.listener.FollowCallback;
import com.cw.gamebox.model.GameCircle;
import com.cw.gamebox.model.Qualification;
import com.cw.gamebox.ui.EssayEditActivity;
import com.cw.gamebox.ui.UserInfoSetPrivateActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 版主资质申请
 */

public class ModeratorQualificationDialog extends Dialog implements View.OnClickListener {

    /**
     * Host callbacks; each receives this dialog so the host can close it or read allPassed.
     */
    public interface QualificationListener {
        public void onConfirm(Dialog dialog);
        public void onCancel(Dialog dialog);
        public void onFollowed(Dialog dialog);
    }

    /**
     * Held weakly so the dialog does not keep the activity reachable; the colour lookups and click
     * handlers here call get() and use the result directly, so they expect the activity to still
     * be alive while the dialog is shown.
     */
    private WeakReference<Activity> activityRef;
    private QualificationListener listener;

    private View rootView;
    /**
     * Five parallel arrays of seven entries: index i in each belongs to layout row i + 1 (ids
     * ending in _1 for i = 0).
     */
    private ConstraintLayout[] itemLayouts;
    private View[] flagViews;
    private TextView[] titleViews;
    private TextView[] linkViews;
    private TextView[] buttonViews;
    private ProgressBar progressBar;

    private List<Qualification> qualifications = null;
    private String source = "";
    /**
     * Reset to true at the start of every non-empty bind after onCreate, and cleared by any bound
     * entry whose status is not 1; a null or empty list, or a bind before onCreate, leaves the
     * previous value.
     */
    public boolean allPassed = false;
    /**
     * Circle passed to bindQualifications; becomes the follow-button tag and the argument to the
     * essay editor.
     */
    private GameCircle moderator;

    public ModeratorQualificationDialog(Activity activity, QualificationListener listener) {
        super(activity, R.style.DialogWithAnim);
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    /**
     * Stores the data, then redraws rows only when the views exist and the list is non-empty, so
     * it must run after onCreate (after show()) to change anything on screen; an earlier call only
     * stores the fields and nothing later replays it. Example: three entries show rows 1 to 3 and
     * hide rows 4 to 7; nine entries fill all seven rows and ignore the last two.
     */
    public void bindQualifications(GameCircle moderator, List<Qualification> qualifications, String source) {
        this.moderator = moderator;
        this.qualifications = qualifications;
        this.source = source;
        if(qualifications != null && qualifications.size() > 0 && rootView != null) {
            progressBar.setVisibility(View.GONE);
            // Assume everything passed until a row proves otherwise.
            allPassed = true;
            for(int i = 0; i < itemLayouts.length; i++) {
                if(i < qualifications.size()) {
                    final Qualification target = qualifications.get(i);
                    itemLayouts[i].setVisibility(View.VISIBLE);
                    // The row and link carry the Qualification and the button carries the circle;
                    // onClick reads R.id.item_tag and tests the type with instanceof, so these
                    // tags must match what onClick expects.
                    itemLayouts[i].setTag(R.id.item_tag, target);
                    linkViews[i].setTag(R.id.item_tag, target);
                    buttonViews[i].setTag(R.id.item_tag, moderator);
                    titleViews[i].setText(target.getTitle());
                    linkViews[i].setText(target.getLinkText());
                    if(target.getStatus() == 1) {
                        // 已通过
                        flagViews[i].setBackgroundResource(R.drawable.ic_moderator_qualification_pass);
                        // ContextCompat.getColor needs the live activity from activityRef.
                        titleViews[i].setTextColor(ContextCompat.getColor(activityRef.get(), R.color.public_color_white));
                        linkViews[i].setVisibility(View.GONE);
                        buttonViews[i].setVisibility(View.GONE);
                    } else {
                        // 未通过
                        allPassed = false;
                        flagViews[i].setBackgroundResource(R.drawable.ic_moderator_qualification_failed);
                        titleViews[i].setTextColor(ContextCompat.getColor(activityRef.get(), R.color.public_color_gray_1));
                        // The action type picks the control for an unmet row: 1, 3 and 7 show the
                        // underlined link, 5 shows the follow button, and 2, 4, 6 or any other
                        // value show neither. Setting a listener here replaces the dialog-wide one
                        // set in initViews, so for these rows the anonymous handler runs instead
                        // of onClick and its ClickGuard check.
                        if (target.getActionType() == 1) {
                            linkViews[i].setVisibility(View.VISIBLE);
                            buttonViews[i].setVisibility(View.GONE);
                            linkViews[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EssayEditActivity.startWithCircle(activityRef.get(), moderator, source);
                                }
                            });
                        } else if (target.getActionType() == 2) {
                            linkViews[i].setVisibility(View.GONE);
                            buttonViews[i].setVisibility(View.GONE);
                        } else if (target.getActionType() == 3) {
                            linkViews[i].setVisibility(View.VISIBLE);
                            buttonViews[i].setVisibility(View.GONE);
                            linkViews[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BindingPhoneActivity.launch(activityRef.get(), null, true, source);
                                }
                            });
                        } else if (target.getActionType() == 4) {
                            linkViews[i].setVisibility(View.GONE);
                            buttonViews[i].setVisibility(View.GONE);
                        } else if (target.getActionType() == 5) {
                            linkViews[i].setVisibility(View.GONE);
                            buttonViews[i].setVisibility(View.VISIBLE);
                            buttonViews[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Follows the circle by its topic and game ids with the fixed
                                    // argument "108"; success shows a toast and calls onFollowed
                                    // so the host can react, and failure only shows a toast.
                                    FollowManager.follow(activityRef.get(), moderator.getTopicId(),
                                            moderator.getGameId(), "108", new FollowCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    GameBoxApplication.showToast("关注成功！");
                                                    if(listener != null) {
                                                        listener.onFollowed(ModeratorQualificationDialog.this);
                                                    }
                                                }

                                                @Override
                                                public void onFailure() {
                                                    GameBoxApplication.showToast("关注失败！");
                                                }
                                            });
                                }
                            });
                        } else if (target.getActionType() == 6) {
                            linkViews[i].setVisibility(View.GONE);
                            buttonViews[i].setVisibility(View.GONE);
                        } else if(target.getActionType() == 7) {
                            linkViews[i].setVisibility(View.VISIBLE);
                            buttonViews[i].setVisibility(View.GONE);
                            linkViews[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the private-info screen with the certification flag
                                    // set; the result goes to the activity's onActivityResult
                                    // under request code 11001, not to this dialog.
                                    Intent i = new Intent(activityRef.get(), UserInfoSetPrivateActivity.class);
                                    i.putExtra("ceritification_valid", true);
                                    activityRef.get().startActivityForResult(i, 11001);
                                }
                            });
                        } else {
                            linkViews[i].setVisibility(View.GONE);
                            buttonViews[i].setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Rows past the end of the list are hidden.
                    itemLayouts[i].setVisibility(View.GONE);
                }
            }
        }
        // Runs on every call after onCreate, even when no rows were filled, using whatever
        // allPassed holds at that point.
        if(rootView != null) {
            // The button keeps its click listener whatever the colour, so onConfirm fires even
            // when allPassed is false and the host has to check it.
            if(allPassed) {
                findViewById(R.id.btn_dialog_positive).setBackgroundResource(R.color.public_color_yellow);
            } else {
                findViewById(R.id.btn_dialog_positive).setBackgroundResource(R.color.public_color_gray_1);
            }
        }
    }

    /**
     * Inflates the layout, stretches the window and caches the views; no data is bound here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_moderator_qualification);

        // Edits the params object returned by getAttributes in place to request full width and
        // height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        setCancelable(true);
    }

    /**
     * Builds each row's resource names from a counter rather than using fixed ids, so the layout
     * must define dialog_qualification_1 to _7 and matching qualification_flag, title, link and
     * btn ids.
     */
    private void initViews(){
        rootView = findViewById(R.id.dialog_root);
        progressBar = findViewById(R.id.refresh_progress);
        itemLayouts = new ConstraintLayout[7];
        flagViews = new View[7];
        titleViews = new TextView[7];
        linkViews = new TextView[7];
        buttonViews = new TextView[7];
        for(int i = 0; i < 7; i++) {
            itemLayouts[i] = findViewById(DeviceUtils.getIdByName(getContext(), "dialog_qualification_" + (i + 1)));
            flagViews[i] = findViewById(DeviceUtils.getIdByName(getContext(), "qualification_flag_" + (i + 1)));
            titleViews[i] = findViewById(DeviceUtils.getIdByName(getContext(), "qualification_title_" + (i + 1)));
            linkViews[i] = findViewById(DeviceUtils.getIdByName(getContext(), "qualification_link_" + (i + 1)));
            buttonViews[i] = findViewById(DeviceUtils.getIdByName(getContext(), "qualification_btn_" + (i + 1)));

            // Adds the underline flag to the paint's existing flags.
            linkViews[i].getPaint().setFlags(linkViews[i].getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Every control first gets this dialog as its listener; bindQualifications may later
            // replace the link and button listeners.
            itemLayouts[i].setOnClickListener(this);
            linkViews[i].setOnClickListener(this);
            buttonViews[i].setOnClickListener(this);
        }

        findViewById(R.id.btn_dialog_negative).setOnClickListener(this);
        findViewById(R.id.btn_dialog_positive).setOnClickListener(this);
        rootView.setOnTouchListener((v, event) -> onRootTouch(v, event));
    }

    /**
     * Treats any touch that reaches the root as a cancel request and runs for each event delivered
     * to it; performClick keeps click accessibility handling in step, and returning false leaves
     * the event unconsumed by this listener.
     */
    private boolean onRootTouch(View v, MotionEvent event) {
        if(listener != null) {
            listener.onCancel(this);
        }
        v.performClick();
        return false;
    }

    /**
     * Shows the spinner again; only a non-empty bind hides it, and before onCreate progressBar is
     * null so the call does nothing.
     */
    public void showProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Taps the guard rejects are dropped; otherwise the tag is read once and the branch is chosen
     * by view id.
     */
    @Override
    public void onClick(View v) {
        if(!ClickGuard.isClickAllowed()) {
            return;
        }
        Object obj = v.getTag(R.id.item_tag);
        if (v.getId() == R.id.btn_dialog_positive) {
            // 确定
            if(listener != null) {
                listener.onConfirm(this);
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            // 取消
            if(listener != null) {
                listener.onCancel(this);
            }
        } else if (v.getId() == R.id.dialog_qualification_1 ||
                v.getId() == R.id.dialog_qualification_2 ||
                v.getId() == R.id.dialog_qualification_3 ||
                v.getId() == R.id.dialog_qualification_4 ||
                v.getId() == R.id.dialog_qualification_5 ||
                v.getId() == R.id.dialog_qualification_6 ||
                v.getId() == R.id.dialog_qualification_7) {
            if(obj instanceof Qualification){
                final Qualification itemData = (Qualification)obj;
            }
        } else if (v.getId() == R.id.qualification_link_1 ||
                v.getId() == R.id.qualification_link_2 ||
                v.getId() == R.id.qualification_link_3 ||
                v.getId() == R.id.qualification_link_4 ||
                v.getId() == R.id.qualification_link_5 ||
                v.getId() == R.id.qualification_link_6 ||
                v.getId() == R.id.qualification_link_7) {
            // Mirrors the handlers that bindQualifications sets for action types 1, 3 and 7; it
            // runs only for links that still use this dialog as their listener.
            if(obj instanceof Qualification){
                final Qualification itemData = (Qualification)obj;
                if (itemData.getActionType() == 1) {
                    EssayEditActivity.startWithCircle(activityRef.get(), moderator, source);
                } else if (itemData.getActionType() == 2) {
                } else if (itemData.getActionType() == 3) {
                    BindingPhoneActivity.launch(activityRef.get(), null, true, source); // 绑定手机
                } else if (itemData.getActionType() == 4) {
                } else if (itemData.getActionType() == 5) {
                } else if(itemData.getActionType() == 7) {
                    Intent i = new Intent(activityRef.get(), UserInfoSetPrivateActivity.class);
                    i.putExtra("ceritification_valid", true);
                    activityRef.get().startActivityForResult(i, 11001);
                }
            }
        } else if (v.getId() == R.id.qualification_btn_1 ||
                v.getId() == R.id.qualification_btn_2 ||
                v.getId() == R.id.qualification_btn_3 ||
                v.getId() == R.id.qualification_btn_4 ||
                v.getId() == R.id.qualification_btn_5 ||
                v.getId() == R.id.qualification_btn_6 ||
                v.getId() == R.id.qualification_btn_7) {
            // The button tag is the circle set in bindQualifications, so a button never bound does
            // nothing here.
            if(obj instanceof GameCircle){
                final GameCircle itemData = (GameCircle)obj;
                FollowManager.follow(activityRef.get(), itemData.getTopicId(), itemData.getGameId(),
                        "108", new FollowCallback() {
                            @Override
                            public void onSuccess() {
                                GameBoxApplication.showToast("关注成功！");
                                if(listener != null) {
                                    listener.onFollowed(ModeratorQualificationDialog.this);
                                }
                            }

                            @Override
                            public void onFailure() {
                                GameBoxApplication.showToast("关注失败！");
                            }
                        });
            }
        }
    }

}
