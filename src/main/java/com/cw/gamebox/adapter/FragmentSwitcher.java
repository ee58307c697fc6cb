/*
 * Shows one fragment at a time in a container, driven by a RadioGroup whose child at index i
 * selects fragments.get(i). The constructor adds the first fragment and starts listening to the
 * group. On a check change the current fragment is paused, the target is resumed or added, then
 * shown while every other fragment is hidden, and its index is recorded. Animation direction comes
 * from comparing the target index with the recorded index, so that index must change only after
 * the transactions are built.
 */
package com.cw.gamebox.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.cw.gamebox.R;

import java.util.List;

/***************************************************
 * Fragment切换的帮助类<br>
 */
public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
    
    private FragmentActivity activity; // 父Activity
    private RadioGroup radioGroup; // radioGroup
    /**
     * Raw list of Fragment objects; its order must match the RadioGroup's children, and it must
     * not be empty since the constructor reads index 0.
     */
    private List fragments; // 所有的Fragment集合
    /**
     * Starts at 0, matching the fragment the constructor adds.
     */
    private int currentIndex; // 当前处于显示状态Fragment的索引
    private int containerId; // 放置Fragment容器的Id
    private OnSwitchListener listener; // 切换Fragment的回调监听器
    private boolean animateSwitch = false; // 是否允许动画
    
    /***********************************************
     * 
     * 构造器
     * 
     * @param activity Fragment所在Activity
     * @param fragments Fragments集合
     * @param containerId Fragment放置的容器Id
     * @param radiogroup 用于切换Fragment的RadioGroup控件
     * @param animate 是否允许切换动画
     */
    public FragmentSwitcher(FragmentActivity activity, List fragments, int containerId, RadioGroup radiogroup,
            boolean animate) {
        
        this.fragments = fragments;
        this.radioGroup = radiogroup;
        this.activity = activity;
        this.containerId = containerId;
        this.animateSwitch = animate;
        
        FragmentManager fragsManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragsManager.beginTransaction();
        // 添加默认的第一个Fragment
        transaction.add(containerId, (Fragment) fragments.get(0));
        transaction.commit(); // 提交transaction
        
        radiogroup.setOnCheckedChangeListener(this); // 注册切换监听
        
    }
    
    /***********************************************
     * RadioGroup切换Fragment时调用
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        
        // 根据id判断当前选择哪一个RadioButton，并且切换Fragment
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // 得到当前选择项的Id
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                // 从集合中返回Fragment
                Fragment fragment = (Fragment) fragments.get(i);
                FragmentTransaction fbeginTransaction = beginSwitchTransaction(i, animateSwitch);
                // getCurrentFragment still returns the old fragment here, because selectFragment
                // has not yet updated currentIndex.
                getCurrentFragment().onPause(); // 暂停当前Fragment
                if (fragment.isAdded()) {
                    fragment.onResume(); // 启动目标Fragment
                } else {
                    // A fragment that was never added joins the container in this transaction
                    // instead of being resumed.
                    fbeginTransaction.add(containerId, fragment); // 直接添加Fragment
                }
                selectFragment(i); // 选择目标Fragment
                fbeginTransaction.commit(); // 提交事务
                // 调用回调
                if (null != listener) {
                    listener.onSwitched(group, checkedId, i);
                }
            }
        }
        
    }
    
    /*********************************************
     * 选择此索引的Fragment，切换到此页
     * @param index
     */
    private void selectFragment(int index) {
        
        // 遍历fragment集合
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = (Fragment) fragments.get(i);
            FragmentTransaction fbeginTransaction = beginSwitchTransaction(index, animateSwitch);
            if (index == i) {
                fbeginTransaction.show(fragment); // 显示此页
            } else {
                fbeginTransaction.hide(fragment); // 隐藏其它页面
            }
            fbeginTransaction.commit(); // 提交事务
        }
        // 赋值
        currentIndex = index;
        
    }
    
    /*************************************************
     * 开始切换事务
     */
    private FragmentTransaction beginSwitchTransaction(int targetIndex, boolean animate) {
        
        FragmentManager fragsManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragsManager.beginTransaction();
        if (animate) {
            // 设置动画
            if (targetIndex > currentIndex) {
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
            }
        }
        
        return transaction;
    }
    
    /************************************************
     * 获取当前正在显示的Fragment
     * @return  父Activity管理的fragment
     */
    public Fragment getCurrentFragment() {
        return (Fragment) fragments.get(currentIndex);
    }
    
    /**
     * Optional; when set it is called after each switch with the group, the checked id and the new
     * index.
     */
    public void setListener(OnSwitchListener listener) {
        this.listener = listener;
    }
    
}
