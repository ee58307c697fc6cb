/*
 * Caches the child views of one game row along with the game last bound to it. updateButton asks
 * DownloadHelper for that game's status and sets the button's text, text colour and background to
 * match. setGame must come before updateButton, because with no game the button is left unchanged.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.common.DownloadHelper;
import com.cw.gamebox.model.Game;

public class GameViewHolder {
    public ImageView icon;
    public ImageView giftIcon;
    public TextView name;
    public LinearLayout scoreLayout;
    public TextView button;
    public TextView description;
    public TextView type;
    final GameListAdapter adapter;
    /**
     * Set on every bind. It stays null until the first setGame call.
     */
    private Game game;

    public GameViewHolder(GameListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void updateButton(Context context) {
        if (game != null) {
            // Status 0 shows pause, 1 continue, 2 install, 3 open and 4 upgrade. Any other value
            // leaves the text and colours from the previous bind.
            switch (DownloadHelper.getGameStatus(context, game)) {
                case 0:
                    //暂停
                    button.setText("暂停");
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
                    break;
                case 1:
                    //继续
                    button.setText("继续");
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundResource(R.drawable.bg_public_btn_main_color_2);
                    break;
                case 2:
                    //安装
                    button.setText("安装");
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundResource(R.drawable.bg_public_btn_blue);
                    break;
                case 3:
                    //打开
                    button.setText("打开");
                    // Open is the only state with grey text on a grey gradient. The others use
                    // white text.
                    button.setTextColor(context.getResources().getColor(R.color.public_textcolor_gray_dark));
                    button.setBackgroundResource(R.drawable.bg_public_btn_gray_gradual);
                    break;
                case 4:
                    //升级
                    button.setText("升级");
                    button.setTextColor(Color.WHITE);
                    button.setBackgroundResource(R.drawable.bg_public_btn_blue);
                    break;
                default:
                    break;
            }
        }
    }

}
