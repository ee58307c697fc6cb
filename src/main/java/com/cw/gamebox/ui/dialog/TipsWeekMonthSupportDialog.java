/*
 * Shows a full-screen dialog listing two groups of games. Each game in the first list becomes an
 * icon-and-name row inflated into a vertical container, and each game in the second list becomes a
 * text tag in a TagCloudView. Both lists come in through the constructor and are read when
 * onCreate calls initViews, so changing them afterwards does not update the shown views. Clicks on
 * the positive and close buttons pass through ClickGuard and then go to the SupportDialogListener.
 * The dialog does not dismiss itself on a click, so the listener has to.
 */
package com.cw.gamebox.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameInfo2;
import com.cw.gamebox.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

/**
 * 周月卡支持/不支持游戏弹窗
 */
public class TipsWeekMonthSupportDialog extends Dialog implements View.OnClickListener {
    /**
     * Callback for the two buttons; each method receives this dialog so the caller can dismiss it.
     */
    public interface SupportDialogListener {
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }

    private SupportDialogListener listener;

    //图标+名称
    private LinearLayout supportContainer;
    /**
     * Must be non-null before onCreate, because initViews calls size() on it without a check; an
     * empty list leaves the container empty.
     */
    private List<GameInfo2> supportGames = null;

    //流式布局
    private TagCloudView unsupportTagCloud;
    /**
     * Same rule as supportGames: it must be non-null, and an empty list gives an empty tag cloud.
     */
    private List<GameInfo2> unsupportTags = null;

    private TextView positiveButton;

    //X
    private View negativeButton;

    /**
     * Only stores the arguments; no views exist until onCreate, so nothing here touches the
     * layout.
     */
    public TipsWeekMonthSupportDialog(Context context, List<GameInfo2> supportGames, List<GameInfo2> unsupportTags, SupportDialogListener l) {
        super(context, R.style.DialogWithAnim);

        this.listener = l;

        this.supportGames = supportGames;
        this.unsupportTags = unsupportTags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_week_month_support);

        // Sets both dimensions on the window's own attribute object to MATCH_PARENT.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        initViews();
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard rejects are dropped before any callback runs.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // With a null listener both buttons do nothing, and only the back key, enabled by
        // setCancelable in onCreate, closes the dialog.
        if (v.getId() == R.id.btn_dialog_positive) {
            if (listener != null) {
                listener.onPositiveClick(this);
            }
        } else if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onNegativeClick(this);
            }
        }
    }

    private void initViews() {
        supportContainer = (LinearLayout) findViewById(R.id.dialog_support_layout);
        unsupportTagCloud = (TagCloudView) findViewById(R.id.dialog_unsupport_tag_cloud);

        positiveButton = (TextView) findViewById(R.id.btn_dialog_positive);
        negativeButton = findViewById(R.id.btn_dialog_negative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Clearing first means a repeated call rebuilds the rows instead of appending duplicates.
        supportContainer.removeAllViews();
        for (int i = 0; i < supportGames.size(); i++) {
            GameInfo2 gameInfo = supportGames.get(i);

            // Inflated with a null parent, so the row root's layout_* attributes are not applied
            // and addView gives it the container's default layout params.
            View child = inflater.inflate(R.layout.view_weekmonth_card_support_game, null);

            ImageView icon = (ImageView) child.findViewById(R.id.item_icon);
            TextView name = (TextView) child.findViewById(R.id.item_name);

            // An empty URL shows the loading drawable at once; a non-empty URL that
            // NetworkUtils.canLoadImage refuses leaves the icon as the layout defines it.
            if (!TextUtils.isEmpty(gameInfo.getIconUrl())) {
                if (NetworkUtils.canLoadImage(icon)) {
                    // Placeholder, error and fallback all use the same loading drawable, so a
                    // failed load looks the same as one still in progress.
                    Glide.with(icon)
                            .load(gameInfo.getIconUrl())
                            .placeholder(R.drawable.bg_icon_on_loading)
                            .error(R.drawable.bg_icon_on_loading)
                            .fallback(R.drawable.bg_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(icon);
                }
            } else {
                icon.setImageResource(R.drawable.bg_icon_on_loading);
            }

            name.setText(gameInfo.getName());

            supportContainer.addView(child);
        }

        // Only the game names are copied into tag items, and the item list is rebuilt from scratch
        // on each call.
        unsupportTagCloud.removeAllViews();
        List<TagCloudView.TagItem> tagItems = new ArrayList<>();
        for (int i = 0; i < unsupportTags.size(); i++) {
            GameInfo2 gameInfo = unsupportTags.get(i);

            TagCloudView.TagItem t = new TagCloudView.TagItem();
            t.setText(gameInfo.getName());
            tagItems.add(t);
        }
        unsupportTagCloud.setTags(tagItems);
    }
}
