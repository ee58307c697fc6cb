/*
 * Holds the single text view of a keyword grid cell, kept in the cell's tag.
 */
package com.cw.gamebox.adapter;

import android.widget.TextView;

class KeywordViewHolder
{
    public TextView keywordText;
    final KeywordGridAdapter adapter;
    KeywordViewHolder(KeywordGridAdapter adapter)
    {
        this.adapter = adapter;
    }
}
