/*
 * Gives fragment activities a shared top-bar shell: onCreate fixes portrait orientation, keeps the
 * activity in BaseActivity's stack until onDestroy, initializes AppConfig if needed, and inflates
 * the bar layout. After that, a layout passed to any setContentView overload goes inside the bar
 * layout's content frame and replaces what was there. Taps on the four bar buttons go through one
 * listener that dispatches by view id to the abstract click hooks. The setters let subclasses
 * change the title, icons, visibility and background.
 */
package com.cw.gamebox.ui;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.gamebox.AppConfig;
import com.cw.gamebox.R;
import com.cw.gamebox.common.BitmapUtils;
import com.cw.gamebox.ui.base.BaseActivity;
import com.cw.gamebox.ui.view.ripple.MaterialRippleLayout;

public abstract class BaseTopBarFragmentActivity extends BaseActivity.FragmentActivity {

    /**
     * Singleton fetched in onCreate and initialized there on first use, so subclasses can read it
     * after super.onCreate.
     */
    public AppConfig config;
    private FrameLayout contentFrame;
    private MaterialRippleLayout leftContainer;
    private MaterialRippleLayout rightContainer;
    private MaterialRippleLayout besideRightContainer;
    private TextView titleView;
    private ImageButton leftButton;
    private ImageButton besideLeftButton;
    private ImageButton rightButton;
    private ImageButton besideRightButton;
    private ProgressBar progressBar;
    private LinearLayout titleBar;
    private View topBarLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        config = AppConfig.getInstance();
        // Paired with popActivity in onDestroy.
        BaseActivity.pushActivity(this);
        if (!config.isInitialized()) {
            config.init(this);
        }
        // Calls the superclass version, because this class's own setContentView would inflate into
        // the content frame, which does not exist yet.
        super.setContentView(R.layout.activity_public_top_bar);

        contentFrame = (FrameLayout) findViewById(R.id.activity_content);
        leftContainer = (MaterialRippleLayout) findViewById(R.id.btn_left_container);
        rightContainer = (MaterialRippleLayout) findViewById(R.id.btn_right_container);
        besideRightContainer = (MaterialRippleLayout) findViewById(R.id.btn_beside_right_container);
        titleView = (TextView) findViewById(R.id.text_title);
        leftButton = (ImageButton) findViewById(R.id.btn_left);
        besideLeftButton = (ImageButton) findViewById(R.id.btn_beside_left);
        rightButton = (ImageButton) findViewById(R.id.btn_right);
        besideRightButton = (ImageButton) findViewById(R.id.btn_beside_right);
        progressBar = (ProgressBar) findViewById(R.id.refresh_progress);
        titleBar = findView(R.id.title_bar);
        topBarLine = findView(R.id.bg_topbar_line_layout);
        // One listener serves all four buttons; ids it does not list are ignored.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_left:
                        BaseTopBarFragmentActivity.this.onLeftClick();
                        break;
                    case R.id.btn_beside_left:
                        BaseTopBarFragmentActivity.this.onBesideLeftClick();
                        break;
                    case R.id.btn_right:
                        BaseTopBarFragmentActivity.this.onRightClick();
                        break;
                    case R.id.btn_beside_right:
                        BaseTopBarFragmentActivity.this.onBesideRightClick();
                        break;
                    default:
                        break;
                }
            }
        };
        leftButton.setOnClickListener(listener);
        besideLeftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        besideRightButton.setOnClickListener(listener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Looks the frame up if onCreate has not set it yet; if the current layout has no content
        // frame, the activity finishes instead.
        if (contentFrame == null) {
            contentFrame = (FrameLayout) findViewById(R.id.activity_content);

            if (contentFrame == null) {
                finish();
            } else {
                // Old content is removed first, so each call replaces the layout rather than
                // stacking a new one on top.
                if (contentFrame.getChildCount() > 0) {
                    contentFrame.removeAllViews();
                }
                LayoutInflater.from(this).inflate(layoutResID, contentFrame);
            }
        } else {
            if (contentFrame.getChildCount() > 0) {
                contentFrame.removeAllViews();
            }
            LayoutInflater.from(this).inflate(layoutResID, contentFrame);
        }
    }

    @Override
    public void setContentView(View view) {
        if (contentFrame == null) {
            contentFrame = (FrameLayout) findViewById(R.id.activity_content);

            if (contentFrame == null) {
                finish();
            } else {
                if (contentFrame.getChildCount() > 0) {
                    contentFrame.removeAllViews();
                }
                // The frame is still cleared for a null view and is left empty.
                if (view != null) {
                    contentFrame.addView(view);
                }
            }
        } else {
            if (contentFrame.getChildCount() > 0) {
                contentFrame.removeAllViews();
            }
            if (view != null) {
                contentFrame.addView(view);
            }
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (contentFrame == null) {
            contentFrame = (FrameLayout) findViewById(R.id.activity_content);

            if (contentFrame == null) {
                finish();
            } else {
                if (contentFrame.getChildCount() > 0) {
                    contentFrame.removeAllViews();
                }
                // Nothing is added unless both the view and its params are non-null.
                if (view != null && layoutParams != null) {
                    contentFrame.addView(view, layoutParams);
                }
            }
        } else {
            if (contentFrame.getChildCount() > 0) {
                contentFrame.removeAllViews();
            }
            if (view != null && layoutParams != null) {
                contentFrame.addView(view, layoutParams);
            }
        }
    }

    /**
     * 标题栏标题设置
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // Titles longer than 10 characters get the title view's margins set to zero; shorter
            // titles leave the margins as they are, and null shows an empty title.
            if (title.length() > 10) {
                params.setMargins(0, 0, 0, 0);
            }
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    /**
     * Follows the same rules as setTitle, for a String argument.
     */
    public void setTitleText(String title) {
        if (title != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            if (title.length() > 10) {
                params.setMargins(0, 0, 0, 0);
            }
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.popActivity(this);
    }

    public void setBesideLeftVisibility(int visibility) {
        besideLeftButton.setVisibility(visibility);
    }

    /**
     * 标题栏右边按钮设置
     */
    public void setRightIcon(Drawable icon) {
        if (icon != null) {
            rightButton.setImageDrawable(icon);
            // Layered and state-list drawables are set as they are; any other drawable is wrapped
            // in BitmapUtils.DrawableWrapper. A null icon leaves the current image in place.
            if (icon instanceof LayerDrawable || icon instanceof StateListDrawable) {
                rightButton.setImageDrawable(icon);
            } else {
                rightButton.setImageDrawable(new BitmapUtils.DrawableWrapper(icon));
            }
        }
    }

    public void setRightIconRes(int resId) {
        setRightIcon(getResources().getDrawable(resId));
    }

    /**
     * Acts on the ripple container, so the button and its touch area hide together.
     */
    public void setRightVisibility(int visibility) {
        rightContainer.setVisibility(visibility);
    }

    public void setBesideRightVisibility(int visibility) {
        besideRightContainer.setVisibility(visibility);
    }

    /**
     * The result is cast to whatever type the caller assigns it to, so a wrong type fails with
     * ClassCastException at that call site.
     */
    public final <E extends View> E findView(int resId) {
        return (E) findViewById(resId);
    }

    public void hideTopBarBackground() {
        if (titleBar != null) {
            // setBackground exists from API 16; older devices use setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                titleBar.setBackground(null);
            } else {
                titleBar.setBackgroundDrawable(null);
            }
        }
        // The divider line under the bar is hidden along with the background.
        if (topBarLine != null) {
            topBarLine.setVisibility(View.GONE);
        }
    }

    /**
     * Hooks that the shared listener calls for the left, beside-left, right and beside-right
     * buttons.
     */
    protected abstract void onLeftClick();

    protected abstract void onBesideLeftClick();

    protected abstract void onRightClick();

    protected abstract void onBesideRightClick();

}
