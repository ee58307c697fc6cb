/*
 * Hosts a two-page ViewPager of week/month card fragments and acts as their payment callback. The
 * shop page is at index 0 and the today page at index 1, and FragmentViewPagerAdapter keeps the
 * pages in step with a RadioGroup. onCreate reads the region code, product id and tab index from
 * the launching Intent, builds both fragments and checks the chosen radio button. It loads data
 * only when a user id is present and otherwise opens login. onResume compares the stored user id
 * with the current one to decide whether to refresh the fragments, open login or close the page,
 * and payment results from PayManager are relayed to the callback given to the latest requestPay
 * call.
 */
package com.cw.gamebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cw.gamebox.GameBoxApplication;
import com.cw.gamebox.R;
import com.cw.gamebox.account.activity.LoginActivity;
import com.cw.gamebox.adapter.FragmentViewPagerAdapter;
import com.cw.gamebox.net.api.UserSession;
import com.cw.gamebox.common.ClickGuard;
import com.cw.gamebox.common.NetworkUtils;
import com.cw.gamebox.pay.core.PayCallback;
import com.cw.gamebox.pay.core.PayManager;
import com.cw.gamebox.ui.fragment.WeekMonthCardShopFragment;
import com.cw.gamebox.ui.fragment.WeekMonthCardTodayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * describe 在线购买标签页
 *
 */
public class WeekMonthCardTabActivity extends BaseTopBarFragmentActivity implements
    FragmentViewPagerAdapter.CheckedChangeListener,
    FragmentViewPagerAdapter.PageChangeListener,
    PayCallback {

  private RadioGroup tabGroup;
  private ViewPager viewPager;
  private FragmentViewPagerAdapter pagerAdapter;

  /**
   * Index 0 is the shop fragment and index 1 the today fragment; selectTab, onCancel and onFinish
   * depend on this order.
   */
  private List<WeekMonthCardTabItemBaseFragment> tabFragments = new
      ArrayList<>();

  /**
   * Replaced on each requestPay call that passes the network check, so only the latest caller gets
   * the relayed results; null until then.
   */
  private PayCallback payCallback;

  /**
   * User id recorded in onCreate and after each detected user change; onResume compares against it
   * to notice a different account or a logout.
   */
  private String lastUserId;

  /**
   * 选中标签页
   */
  private int selectedTab = 0;
  /**
   * 地区码
   */
  private String regionCode = "0";

  private String fallbackRegion = "0";

  /**
   * 标识activity之前是否显示过
   */
  private boolean resumed = false;

  /**
   * 打开标签页跳转
   */
  public static void startWithBenefit(Context context, int productId,
      String regionCode) {
    // Leaves the tab index at its default 0 and hands the product id to the shop fragment through
    // the vipBenefitIDKey extra.
    Intent intent = new Intent(context, WeekMonthCardTabActivity.class);
    intent.putExtra("regioncode", regionCode);
    intent.putExtra("vipBenefitIDKey", productId);
    context.startActivity(intent);
  }

  /**
   * 打开标签页跳转
   */
  public static void start(Context context, String regionCode) {
    Intent intent = new Intent(context, WeekMonthCardTabActivity.class);
    intent.putExtra("regioncode", regionCode);
    // A checkIndexKey of 1 makes onCreate check the second radio button, so the today page opens
    // first.
    intent.putExtra("checkIndexKey", 1);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weekmonth_card_tab);
    setPageId("65");
    setRightVisibility(View.GONE);
    setBesideRightVisibility(View.GONE);
    setBesideLeftVisibility(View.GONE);
    bindViews();
    // Stays 0 when the Intent has no vipBenefitIDKey extra, as when launched through start().
    int productId = 0;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("regioncode")) {
        // A regioncode key whose value is null leaves the default "0" in place.
        if (extras.getString("regioncode") != null) {
          regionCode = extras.getString("regioncode");
        }
      }
      if (extras.containsKey("vipBenefitIDKey")) {
        productId = extras.getInt("vipBenefitIDKey");
      }
      if (extras.containsKey("checkIndexKey")) {
        selectedTab = extras.getInt("checkIndexKey");
      }
    }
    setTitle(R.string.string_weekmonth_card);

    tabFragments.add(WeekMonthCardShopFragment.newInstance(productId, regionCode));
    tabFragments.add(WeekMonthCardTodayFragment.newInstance(regionCode));

    pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), tabFragments,
        viewPager, tabGroup);

    // 设置监听
    pagerAdapter.setOnCheckedExtraChangeListener(this);
    pagerAdapter.setOnPageExtraChangeListener(this);
    // With two fragments the limit is 1, so the page not on screen is kept alive and onRefresh can
    // reach both.
    viewPager.setOffscreenPageLimit(tabFragments.size() - 1);
    List<RadioButton> rbs = findRadioButtons(tabGroup);
    // Buttons are matched to pages by their order in the view tree; a selectedTab outside
    // 0..count-1 checks nothing.
    for (int i = 0; i < rbs.size(); i++) {
      RadioButton rb = rbs.get(i);
      if (i == selectedTab) {
        rb.setChecked(true);
      }
    }

    // 放在消息队列中，触发当前选中页的changed事件
    tabGroup.post(new Runnable() {
      @Override
      public void run() {
        List<RadioButton> rbs = findRadioButtons(tabGroup);
        for (int i = 0; i < rbs.size(); i++) {
          RadioButton rb = rbs.get(i);
          if (rb.isChecked()) {
            // checkedId is passed as 0 because onCheckedChanged2 uses only the index to pick the
            // fragment to load.
            onCheckedChanged2(tabGroup, 0, i);
          }
        }
      }
    });

    lastUserId = UserSession.getUserId(this);

    if (!TextUtils.isEmpty(lastUserId)) {
      // Both pages load here, not only the selected one; the posted runnable above later loads the
      // selected page again.
      tabFragments.get(0).onLoadData();
      tabFragments.get(1).onLoadData();
    } else {
      // 未登录上跳转
      GameBoxApplication.showToast(R.string.tips_please_login);
      LoginActivity.start(this, regionCode);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A changed id means the account changed or the user logged out while this page was in the
    // background.
    if (!lastUserId.equals(UserSession.getUserId(this))) {
      // 用户切换了
      if (UserSession.isLoggedOut(this)) {
        // 未登录上
        GameBoxApplication.showToast(R.string.tips_please_login);
        LoginActivity.start(this, regionCode);
      } else {
        // 登录上了当前activity主动刷新
        for (WeekMonthCardTabItemBaseFragment fragment : tabFragments) {
          fragment.onRefresh();
        }
      }
      // 记录最新的userid
      lastUserId = UserSession.getUserId(this);
    } else {
      // resumed is false only on the first onResume after onCreate, which has already loaded data
      // or opened login, so the same-user path does nothing then.
      if (resumed) {
        if (UserSession.isLoggedOut(this)) {
          // 未登录上
          closePage();
        } else {
          // 登录上了当前activity主动刷新
          for (WeekMonthCardTabItemBaseFragment fragment : tabFragments) {
            fragment.onRefresh();
          }
        }
      }
    }
    resumed = true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for request codes 11001 and 11002 skip PayManager; every other result goes to
    // PayManager before the superclass sees it.
    if (11001 != requestCode
        && 11002 != requestCode) {
      PayManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 绑定视图
   */
  private void bindViews() {
    tabGroup = (RadioGroup) findViewById(R.id.tag_layout);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
  }

  /**
   * 查找RadioButton
   */
  private List<RadioButton> findRadioButtons(ViewGroup group) {
    // Depth-first search through nested ViewGroups, so buttons wrapped in layouts inside the
    // RadioGroup are still found, in layout order.
    List<RadioButton> rbs = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof RadioButton) {
        rbs.add((RadioButton) child);
      } else if (child instanceof ViewGroup) {
        List<RadioButton> rbs2 = findRadioButtons((ViewGroup) child);
        rbs.addAll(rbs2);
      }
    }
    return rbs;
  }

  /**
   * @param tab 选中标签页
   */
  public void selectTab(int tab) {
    // 保存默认选中标签页
    selectedTab = tab;
    // The button is checked only once the adapter exists and holds one page per fragment; before
    // that, only the stored index changes.
    if (pagerAdapter != null && tabFragments != null) {
      if (pagerAdapter.getCount() == tabFragments.size()) {
        List<RadioButton> rbs = findRadioButtons(tabGroup);
        for (int i = 0; i < rbs.size(); i++) {
          RadioButton rb = rbs.get(i);
          if (i == tab) {
            rb.setChecked(true);
          }
        }
      }
    }
  }

  /**
   * describe 需要支付的调用方法
   *
   */
  public void requestPay(PayCallback callback, int price, int productId, int type,
      String body, String subject) {
    // With no network the request is dropped without notice and payCallback keeps its earlier
    // value.
    if (!NetworkUtils.isAvailable(this)) {
      return;
    }
    payCallback = callback;
    // 调用支付
    PayManager.getInstance(this)
        .startPay(this, this, price, productId, type, body, subject);
  }


  @Override
  protected void onLeftClick() {
    // Returns early when ClickGuard rejects the click, so the page is not closed.
    if (!ClickGuard.isClickAllowed()) {
      return;
    }
    closePage();
  }

  @Override
  protected void onBesideLeftClick() {

  }

  @Override
  protected void onRightClick() {
  }

  @Override
  public void onCheckedChanged2(RadioGroup group, int checkedId, int index) {
    if (pagerAdapter != null && tabFragments != null) {
      if (pagerAdapter.getCount() == tabFragments.size()) {
        // index is the radio button's position and must match the fragment order in tabFragments.
        tabFragments.get(index).onLoadData();
      }
    }
  }

  @Override
  protected void onBesideRightClick() {

  }

  @Override
  public void onPageScrolled2(int arg0, float arg1, int arg2) {

  }

  @Override
  public void onPageSelected2(int arg0) {



  }

  @Override
  public void onPageScrollStateChanged2(int arg0) {

  }

  /**
   * 支付取消时,选中第二个标签页
   */
  @Override
  public void onCancel() {
    if (payCallback != null) {
      payCallback.onCancel();
    }
    selectTab(1);
  }

  @Override
  public void onOrderFailed(String errorMsg) {
    if (payCallback != null) {
      payCallback.onOrderFailed(errorMsg);
    }
  }

  @Override
  public void onOrderSubmitted() {
    if (payCallback != null) {
      payCallback.onOrderSubmitted();
    }
  }

  @Override
  public void onFinish() {
    if (payCallback != null) {
      payCallback.onFinish();
    }
    // 延时刷新第二个标签页
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // The refresh runs 5000 ms later on the main looper and is skipped if the activity is
        // finishing or destroyed by then.
        if (!isDestroyedOrFinishing()) {

          tabFragments.get(1).onRefresh();

        }
      }
    }, 5000L);
  }

  /**
   * describe 标签页子fragment基类
   */
  public static class WeekMonthCardTabItemBaseFragment extends Fragment {

    /**
     * Cached root view reused across calls to inflateContent, with its layout id stored as the
     * view tag.
     */
    protected View contentView;
    protected String regionCode = "0";

    /**
     * 加载数据
     */
    public void onLoadData() {
    }

    /**
     * 父activity获得焦点时调用
     */
    public void onRefresh() {
    }

    /**
     * 填充布局
     *
     * @param resId 布局ID
     * @return 填充好的布局
     */
    public View inflateContent(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState, int resId) {
      // Inflates only when nothing is cached or the cached view came from another layout id;
      // otherwise the earlier view is returned again.
      if (contentView == null || !(contentView.getTag().equals(resId))) {
        contentView = inflater.inflate(resId, container, false);
        contentView.setTag(resId);
      }
      // A reused view may still be attached to an earlier container, so it is detached first.
      ViewGroup p = (ViewGroup) contentView.getParent();
      if (p != null) {
        p.removeView(contentView);
      }
      return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Intent intent = getActivity().getIntent();
      Bundle extras = intent.getExtras();
      // Without extras regionCode keeps "0"; with extras but no regioncode key it takes the
      // application's region code; a null value under the key keeps the current value.
      if (extras != null) {
        if (extras.containsKey("regioncode")) {
          if (extras.getString("regioncode") != null) {
            regionCode = extras.getString("regioncode");
          }
        } else {
          regionCode = GameBoxApplication.getInstance().regionCode;
        }
      }
    }

  }


}
