/*
 * Caches the child views of one gift-pack row, so that GiftPackAdapter can rebind recycled rows.
 * The owning adapter is kept for reference.
 */
package com.cw.gamebox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.view.EwCustomProgressBar;

class GiftPackViewHolder {

    ImageView icon;
    public TextView type;
    public TextView flag;
    public TextView name;
    public TextView validity;
    public TextView receiveButton;
    public TextView progressText;
    public EwCustomProgressBar progressBar;

    final GiftPackAdapter adapter;

    GiftPackViewHolder(GiftPackAdapter adapter) {
        this.adapter = adapter;
    }
}
