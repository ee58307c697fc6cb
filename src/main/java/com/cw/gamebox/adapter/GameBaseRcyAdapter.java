/*
 * Shows a list of module views inside a single RecyclerView row: the item count is 1 whenever a
 * module list was given and 0 when it is null. The row's LinearLayout is filled with each module's
 * view only when it is bound while still empty, so later binds do not add duplicates. The most
 * recently created holder is kept so requestRelayout can ask that layout to lay itself out again.
 */
package com.cw.gamebox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.gamebox.R;
import com.cw.gamebox.ui.view.BaseModuleView;

import java.util.List;

public class GameBaseRcyAdapter extends RecyclerView.Adapter{

    private static String TAG = GameBaseRcyAdapter.class.getSimpleName();

    private ModuleViewHolder moduleHolder;

    public class ModuleViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout layout;

        public ModuleViewHolder(View itemView){
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }

    private List<BaseModuleView> modules = null;

    public GameBaseRcyAdapter(List<BaseModuleView> modules) {
        this.modules = modules;
    }

    public ModuleViewHolder createModuleViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_game_info_base_layout, parent, false);
        moduleHolder = new ModuleViewHolder(view);
        return moduleHolder;
    }

    @Override
    public int getItemCount() {
        if (null != modules){
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createModuleViewHolder(parent, viewType);
    }

    public void requestRelayout(){
        if (null != moduleHolder){
            moduleHolder.layout.requestLayout();
        }
    }

    public void bindModules(ModuleViewHolder holder, int position){
        if (null != modules
                && holder.layout.getChildCount() == 0) {
            for (BaseModuleView module : modules) {
                holder.layout.addView(module.getView());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindModules((ModuleViewHolder)holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports item id 0 and view type 0, matching the single-row layout.
        return 0;
    }
}
