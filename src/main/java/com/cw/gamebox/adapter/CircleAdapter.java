/*
 * Lists game circles with icon, name and follower and post counts, and routes taps through one
 * click handler: the row goes to onCircleClick and its right-hand button to onChooseClick. Each
 * circle travels as the view tag of both the row and the button, refreshed on every bind, so the
 * handler needs no position lookup.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.CircleClickListener;
import com.cw.gamebox.model.GameCircle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 游戏圈列表: 图标、名称、关注数和帖子数, 右边按钮(文字为 buttonTextId)。
 * 点行交给 onCircleClick, 点按钮交给 onChooseClick。
 */
public class CircleAdapter extends BaseAdapter implements View.OnClickListener {

    private final List<GameCircle> circles;
    private final CircleClickListener listener;
    private final int buttonTextId;

    public CircleAdapter(List<GameCircle> circles, CircleClickListener listener, int buttonTextId) {
        this.circles = circles;
        this.listener = listener;
        this.buttonTextId = buttonTextId;
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Listeners and button text are set once per inflated row, since buttonTextId is fixed
            // for the adapter's life.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_game_circle, parent, false);
            convertView.setOnClickListener(this);
            convertView.findViewById(R.id.item_btn).setOnClickListener(this);
            ((TextView) convertView.findViewById(R.id.item_btn)).setText(buttonTextId);
        }
        GameCircle circle = circles.get(position);
        // Tags are set on every bind because rows are recycled; a stale tag would send a tap to
        // the circle the row showed before.
        convertView.setTag(circle);
        convertView.findViewById(R.id.item_btn).setTag(circle);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(circle.getName());
        ((TextView) convertView.findViewById(R.id.item_info)).setText(parent.getContext().getString(
                R.string.game_circle_item_info, circle.getFollowCount(), circle.getArticleCount()));
        ImageLoader.getInstance().displayImage(circle.getIconUrl(), (ImageView) convertView.findViewById(R.id.item_icon));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        GameCircle circle = (GameCircle) v.getTag();
        // Taps on a view with no circle tag, or with no listener, do nothing.
        if (listener == null || circle == null) {
            return;
        }
        // Only the button has item_btn as its id; any other tapped view is the row itself.
        if (v.getId() == R.id.item_btn) {
            listener.onChooseClick(circle);
        } else {
            listener.onCircleClick(circle);
        }
    }
}
