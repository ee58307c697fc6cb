/*
 * Holds one grid cell's icon and label views so ShareItemAdapter can reuse them.
 */
package com.example.ewansocialsdk.support;

import android.widget.ImageView;
import android.widget.TextView;

final class ShareItemViewHolder {
  ImageView icon;
  TextView label;
}
