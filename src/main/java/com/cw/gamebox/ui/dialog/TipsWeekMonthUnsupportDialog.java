/*
 * Shows a full-screen dialog with eight fixed icon-and-name slots, filled in order from the list
 * of games passed to the constructor. Slot i shows game i when the list has that many entries and
 * is hidden otherwise. A null list therefore hides every slot, and games past the eighth are never
 * shown. Each filled icon and name carries its GameInfo2 as a view tag, which the shared item
 * click listener reads to report the game's app id. The close button reports through onClick.
 * Every click passes ClickGuard first, and the dialog leaves dismissing to the listener.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cw.gamebox.R;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.model.GameInfo2;

import java.util.List;

public class TipsWeekMonthUnsupportDialog extends Dialog implements View.OnClickListener {
    /**
     * Both callbacks receive this dialog; onItemClick gets the value of getAppId from the tapped
     * slot's game.
     */
    public interface UnsupportDialogListener {
        void onCloseClick(Dialog d);
        void onItemClick(Dialog d, int gameId);
    }

    private UnsupportDialogListener listener;

    /**
     * May be null or hold any number of games; initViews maps at most the first eight onto slots.
     */
    private List<GameInfo2> unsupportedGames = null;

    /**
     * Parallel arrays: index i of itemNames and itemIcons belong to the same slot, and initViews
     * relies on this when it fills or hides them together.
     */
    private TextView[] itemNames;
    private ImageView[] itemIcons;
    private View closeButton;

    /**
     * Shared by all sixteen slot views; the tapped game is known only from the R.id.item_tag tag,
     * not from the view id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }

            Object itemTag = v.getTag(R.id.item_tag);
            // The instanceof check ignores views whose tag is missing or of another type.
            if (itemTag instanceof GameInfo2) {
                GameInfo2 gi = (GameInfo2) itemTag;

                if (listener != null) {
                    listener.onItemClick(TipsWeekMonthUnsupportDialog.this, gi.getAppId());
                }
            }
        }
    };

    public TipsWeekMonthUnsupportDialog(Context context, List<GameInfo2> unsupportedGames, UnsupportDialogListener l) {
        super(context, R.style.DialogWithAnim);

        this.listener = l;

        this.unsupportedGames = unsupportedGames;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_week_month_unsupport);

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
        if (!ClickGuard.isClickAllowed()) {
            return;
        }

        // Only the close button is registered with this listener, so no other id is expected here.
        if (v.getId() == R.id.btn_dialog_negative) {
            if (listener != null) {
                listener.onCloseClick(this);
            }
        }
    }

    private void initViews() {
        // The order of the ids fixes the slot order: the game at list index 0 goes to item_icon_1
        // and item_name_1, and so on up to index 7.
        itemIcons = new ImageView[] {
                (ImageView) findViewById(R.id.item_icon_1),
                (ImageView) findViewById(R.id.item_icon_2),
                (ImageView) findViewById(R.id.item_icon_3),
                (ImageView) findViewById(R.id.item_icon_4),
                (ImageView) findViewById(R.id.item_icon_5),
                (ImageView) findViewById(R.id.item_icon_6),
                (ImageView) findViewById(R.id.item_icon_7),
                (ImageView) findViewById(R.id.item_icon_8)
        };

        itemNames = new TextView[] {
                (TextView) findViewById(R.id.item_name_1),
                (TextView) findViewById(R.id.item_name_2),
                (TextView) findViewById(R.id.item_name_3),
                (TextView) findViewById(R.id.item_name_4),
                (TextView) findViewById(R.id.item_name_5),
                (TextView) findViewById(R.id.item_name_6),
                (TextView) findViewById(R.id.item_name_7),
                (TextView) findViewById(R.id.item_name_8)
        };

        closeButton = findViewById(R.id.btn_dialog_negative);

        closeButton.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The loop runs over the eight slots, not over the list; for example, a list of three
        // games fills slots 0 to 2 and hides slots 3 to 7.
        for (int i = 0; i < itemIcons.length; i++) {
            if (unsupportedGames == null || i >= unsupportedGames.size()) {
                itemIcons[i].setVisibility(View.GONE);
                itemNames[i].setVisibility(View.GONE);
                continue;
            }

            GameInfo2 gameInfo = unsupportedGames.get(i);

            // Visibility is set in both branches, so a slot's state does not depend on what the
            // layout declares.
            itemIcons[i].setVisibility(View.VISIBLE);
            itemNames[i].setVisibility(View.VISIBLE);

            // An empty URL shows the loading drawable; a non-empty URL that canLoadImage refuses
            // leaves the icon untouched.
            if (!TextUtils.isEmpty(gameInfo.getIconUrl())) {
                if (NetworkUtils.canLoadImage(itemIcons[i])) {
                    Glide.with(itemIcons[i])
                            .load(gameInfo.getIconUrl())
                            .placeholder(R.drawable.bg_icon_on_loading)
                            .error(R.drawable.bg_icon_on_loading)
                            .fallback(R.drawable.bg_icon_on_loading)
                            .apply(NetworkUtils.getImageOptions())
                            .into(itemIcons[i]);
                }
            } else {
                itemIcons[i].setImageResource(R.drawable.bg_icon_on_loading);
            }

            itemNames[i].setText(gameInfo.getName());

            // Both views of a slot are tagged and given the listener, so tapping either the icon
            // or the name reports the same game.
            itemIcons[i].setTag(R.id.item_tag, gameInfo);
            itemNames[i].setTag(R.id.item_tag, gameInfo);

            itemIcons[i].setOnClickListener(itemClickListener);
            itemNames[i].setOnClickListener(itemClickListener);
        }
    }
}
