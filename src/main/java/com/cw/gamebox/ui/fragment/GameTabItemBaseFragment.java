/*
 * Base for tab-page fragments. It keeps a region code taken from the host activity's intent, a tab
 * index, and one cached content view that inflateContentView reuses while the layout id stays the
 * same. onTabChanged and loadData do nothing here and are meant to be overridden by subclasses.
 */
package com.cw.gamebox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cw.gamebox.GameBoxApplication;

/**
 * Tab页UI基类。（所有相关Fragment继承基类）。
 */
public class GameTabItemBaseFragment extends Fragment {
    /**
     * 地区代码。
     */
    protected String regionCode = "0";
    /**
     * Framgnet所在整体Tab页的索引。
     */
    protected int tabIndex = 0;
    /**
     * 内容View。
     */
    protected View contentView;

    /**
     * Tab选中时，需要刷新数据。
     *
     * @param tabIndex
     */
    public void onTabChanged(int tabIndex) {

    }

    /**
     * 设置Tab索引。
     *
     * @param index 索引
     */
    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    /**
     * 创建ViewContent。支持重复调用。
     *
     * @param inflater 处理xml文件的转换
     * @param layoutRes onCreateView的layoutResId同样的Id。
     * @return 内容View。
     */
    public View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                   int layoutRes) {
        // The tag holds the boxed layout id set below, so a cached view is kept only if it was
        // inflated from the same layout; two calls with the same id return one view, while a call
        // with another id inflates a new one.
        if (contentView == null || !contentView.getTag().equals(layoutRes)) {
            contentView = inflater.inflate(layoutRes, container, false);
            contentView.setTag(layoutRes);
        }

        // 内容View可能被复用，先从原父容器移除。
        // 防止重复被add错误。
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        return contentView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getActivity().getIntent().getExtras();
        // Without extras, regionCode keeps its current value, "0" by default.
        if (bundle == null) {
            return;
        }

        // A present but null "regioncode" also leaves regionCode unchanged; only a missing key
        // falls back to the application's region code.
        if (bundle.containsKey("regioncode")) {
            if (bundle.getString("regioncode") == null) {
                return;
            }

            regionCode = bundle.getString("regioncode");
        } else {
            regionCode = GameBoxApplication.getInstance().regionCode;
        }
    }

    /**
     * 加载数据。
     */
    public void loadData() {

    }
}
