package com.cw.gamebox.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cw.gamebox.model.ModuleBean;

/**
 * A section of a module page (game detail, my topics, member centre). The subclass inflates
 * {@link #rootView}; the page adds {@link #getView()} to its layout and hears through the
 * {@link OnModuleChangeListener} when the section has its data.
 */
public class BaseModuleView {

    /** Both hooks do nothing unless overridden. */
    public interface OnModuleChangeListener {
        /** The section's data has been bound (or it decided to stay hidden). */
        default void onModuleChanged() {
        }

        /** The section switched to another of its tabs. */
        default void onModuleIndexChanged(int index) {
        }
    }

    protected Activity context;
    protected View rootView;
    protected LayoutInflater inflater;
    protected ViewGroup root;
    protected ModuleBean module;
    protected String title;
    protected OnModuleChangeListener onModuleChangeListener;
    private boolean loaded = false;

    public BaseModuleView(Activity context, ViewGroup root, ModuleBean module) {
        this.context = context;
        this.root = root;
        this.module = module;
        this.inflater = LayoutInflater.from(context);
        if (module != null) {
            this.title = module.getTitle();
        }
    }

    public View getView() {
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Loads the section's data again; a subclass that loads anything overrides it. */
    public void refresh() {
        loaded = false;
    }

    /** Called by the subclass once its data is bound. */
    protected void onDataBound() {
        loaded = true;
        if (onModuleChangeListener != null) {
            onModuleChangeListener.onModuleChanged();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setOnModuleChangeListener(OnModuleChangeListener listener) {
        this.onModuleChangeListener = listener;
    }

    /** Passes a screen result on to the section; sectionId -1 means every section. */
    public void dispatchActivityResult(int sectionId, int requestCode, int resultCode, Intent data) {
    }

    /** Detaches the section from its page. */
    public void destroy() {
        onModuleChangeListener = null;
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
