/*
 * Caches the child views of one archive row, so that ArchivesAdapter can fill recycled rows
 * without looking the views up again.
 */
package com.cw.gamebox.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ArchivesViewHolder {

    public ImageView icon;
    public TextView flag;
    public TextView title;
    public TextView date;
    public TextView description;

    final ArchivesAdapter adapter;

    ArchivesViewHolder(ArchivesAdapter adapter) {
        this.adapter = adapter;
    }
}
