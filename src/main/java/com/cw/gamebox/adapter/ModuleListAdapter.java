package com.cw.gamebox.adapter;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.adapter.listener.OnModuleListener;
import com.cw.gamebox.model.ModuleBean;
import com.cw.gamebox.ui.view.ModuleHomeAD;

import java.util.List;

/**
 * The home card list. Each row is a card holder kept as the row's holder_tag, with the row's
 * position as position_tag, so the home page can bind, pause and play the cards on screen. The
 * carousel card (ModuleHomeAD) is the card view there is; it hides itself for a card without ads.
 * The adapter remembers each carousel's page by card id, so a recycled row comes back on it.
 */
public class ModuleListAdapter extends BaseAdapter implements OnModuleListener {

    private Activity activity;
    private List<ModuleBean> modules;
    /** The extend of the last list reply. */
    private String extend = "0";
    private SparseIntArray pages = new SparseIntArray();

    public ModuleListAdapter(Activity activity, List<ModuleBean> modules) {
        this.activity = activity;
        this.modules = modules;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public int getCount() {
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleBean module = modules.get(position);
        Object tag = convertView == null ? null : convertView.getTag(R.id.holder_tag);
        ModuleHomeAD holder;
        if (tag instanceof ModuleHomeAD) {
            holder = (ModuleHomeAD) tag;
        } else {
            holder = new ModuleHomeAD(activity, parent, module, GameBoxApplication.getInstance().regionCode);
            holder.setListener(this);
            convertView = holder.getRootView();
            convertView.setTag(R.id.holder_tag, holder);
        }
        holder.bindData(module);
        convertView.setTag(R.id.position_tag, position);
        return convertView;
    }

    @Override
    public void onPageChanged(int cardId, int page) {
        pages.put(cardId, page);
    }

    @Override
    public int getIndexByCardId(int cardId) {
        return pages.get(cardId, 0);
    }
}
