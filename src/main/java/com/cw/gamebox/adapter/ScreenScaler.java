/*
 * Rescales inflated view trees from a 360 by 640 design size to the real screen. The scales and
 * screen size live in static fields that are set once: the first call with nonzero scales fixes
 * them, and later size calls are ignored. inflateScaled and scaleView fill them lazily from the
 * default display, then walk the view tree recursively. For Relative, Linear and Frame layout
 * params the walk rewrites fixed sizes and margins; it also rewrites paddings, ListView divider
 * heights and text sizes. Every dimension, vertical ones too, is multiplied by scaleX; scaleY is
 * only exposed through its getter. Scaling the same view twice multiplies twice.
 */
package com.cw.gamebox.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName ScreenScaler
 * @Description 根据屏幕计算动态计算视图界面的绘制尺寸
 */
public final class ScreenScaler {

    private static float designWidth = 360;

    private static float designHeight = 640;

    /**
     * Zero means not yet initialised. Every entry point checks this before scaling.
     */
    private static float scaleX = 0;

    private static float scaleY = 0;

    /**
     * 屏幕宽度,单位是像素(px)
     */
    private static int screenWidth = 0;

    /**
     * 屏幕高度,单位是像素(px)
     */
    private static int screenHeight = 0;

    /**
     * 根据指定的屏幕宽高初始化绘制尺寸
     *
     * @param screenWidth
     *            屏幕宽,像素(px)为单位
     * @param screenHeight
     *            屏幕高,像素(px)为单位
     */
    public static void setScreenSize(int screenWidth, int screenHeight) {
        // Only the first call counts. On a 1080 by 1920 screen, scaleX is 1080 / 360 = 3.0 and
        // scaleY is 1920 / 640 = 3.0, and a later call with other sizes leaves both unchanged.
        if (getScaleX() == 0 || getScaleY() == 0) {
            scaleX = (float) screenWidth / designWidth;
            scaleY = (float) screenHeight / designHeight;
            ScreenScaler.screenWidth = screenWidth;
            ScreenScaler.screenHeight = screenHeight;
        }
    }

    /**
     * 使用现有的windowManager初始化绘制尺寸
     */
    public static void initScreenSize(Context context) {
        // Reads the default display's pixel size only while a scale is still unset.
        if (scaleX == 0 || scaleY == 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            @SuppressWarnings("deprecation")
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            setScreenSize(screenWidth, screenHeight);
        }
    }

    /**
     * 加载一个布局文件,同时修改当前的绘制大小,该方法并不影响已经有的视图的绘制
     */
    public static View inflateScaled(Context context, int layoutResID) {
        if (scaleX == 0 || scaleY == 0) {
            initScreenSize(context);
        }
        // Inflating with a null root drops the root's XML layout params. The root then has no
        // layout params, so it skips all three params branches, and only its padding and children
        // are scaled.
        View view = LayoutInflater.from(context).inflate(layoutResID, null);
        scaleViewAndChildren(view);
        return view;
    }

    /**
     * 获取绘制X比例
     */
    public static float getScaleX() {
        return scaleX;
    }

    /**
     * 获取绘制Y比例
     */
    public static float getScaleY() {
        return scaleY;
    }

    /**
     * 修改指定视图的绘制大小
     */
    public static void scaleView(Context context, View view) {
        // Nothing marks a view as scaled, so calling this again on the same view scales it a
        // second time.
        if (scaleX == 0 || scaleY == 0) {
            initScreenSize(context);
        }
        scaleViewAndChildren(view);
    }

    /**
     * 修改指定视图以及所有子对象的绘制大小
     */
    private static void scaleViewAndChildren(View view) {
        // Scale our children, too, if we are a group of some kind
        // 判断哪一类的布局参数并进行区分处理
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // Only these three params classes are rewritten, and the first match wins. Views
            // inside any other layout keep their size and margins.
            scaleRelativeLayoutParams(view);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            scaleLinearLayoutParams(view);
        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            scaleFrameLayoutParams(view);
        }
        // 判断视图属于哪一类并进行以下处理
        if (view instanceof ViewGroup) {
            // A ViewGroup recurses into its children, and a TextView also has its text scaled. Any
            // other view only has its padding scaled.
            scaleViewGroup((ViewGroup) view);
        } else if (view instanceof TextView) {
            scaleTextView((TextView) view);
        } else {
            view.setPadding((int) (view.getPaddingLeft() * scaleX), (int) (view.getPaddingTop() * scaleX), (int) (view.getPaddingRight() * scaleX),
                    (int) (view.getPaddingBottom() * scaleX));
        }
    }

    /**
     * 根据当前屏幕的尺寸修改给定View的相对布局参数
     */
    private static void scaleRelativeLayoutParams(View view) {
        RelativeLayout.LayoutParams oldParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT pass through unchanged. Fixed sizes are multiplied by
        // scaleX and truncated, height included. A width of 48 at scale 1.5 becomes 72, and 100 at
        // 1.33 becomes 133.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((oldParams.width != ViewGroup.LayoutParams.MATCH_PARENT && oldParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) ? (int) (oldParams.width * scaleX) : oldParams.width,
                (oldParams.height != ViewGroup.LayoutParams.MATCH_PARENT && oldParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) ? (int) (oldParams.height * scaleX) : oldParams.height);
        // Copies every rule slot so that the view keeps its alignment and anchors in the new
        // params.
        for (int i = 0; i < oldParams.getRules().length; i++) {
            params.addRule(i, oldParams.getRules()[i]);
        }
        // Margins are truncated after scaling, so a margin of 1 at scale 0.9 becomes 0.
        params.setMargins((int) (oldParams.leftMargin * scaleX), (int) (oldParams.topMargin * scaleX), (int) (oldParams.rightMargin * scaleX),
                (int) (oldParams.bottomMargin * scaleX));
        view.setLayoutParams(params);
    }

    /**
     * 根据当前屏幕的尺寸修改给定View的线性布局参数
     */
    private static void scaleLinearLayoutParams(View view) {
        LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((oldParams.width != ViewGroup.LayoutParams.MATCH_PARENT && oldParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) ? (int) (oldParams.width * scaleX) : oldParams.width,
                (oldParams.height != ViewGroup.LayoutParams.MATCH_PARENT && oldParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) ? (int) (oldParams.height * scaleX) : oldParams.height);
        // Only gravity, weight and the layout animation values carry over to the new params, apart
        // from the size and margins.
        params.gravity = oldParams.gravity;
        params.weight = oldParams.weight;
        params.layoutAnimationParameters = oldParams.layoutAnimationParameters;
        params.setMargins((int) (oldParams.leftMargin * scaleX), (int) (oldParams.topMargin * scaleX), (int) (oldParams.rightMargin * scaleX),
                (int) (oldParams.bottomMargin * scaleX));
        view.setLayoutParams(params);
    }

    /**
     * 根据当前屏幕的尺寸修改给定View的框架布局参数
     */
    private static void scaleFrameLayoutParams(View view) {
        FrameLayout.LayoutParams oldParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((oldParams.width != ViewGroup.LayoutParams.MATCH_PARENT && oldParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) ? (int) (oldParams.width * scaleX) : oldParams.width,
                (oldParams.height != ViewGroup.LayoutParams.MATCH_PARENT && oldParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) ? (int) (oldParams.height * scaleX) : oldParams.height);
        // Gravity is the only extra field kept for frame params.
        params.gravity = oldParams.gravity;
        params.setMargins((int) (oldParams.leftMargin * scaleX), (int) (oldParams.topMargin * scaleX), (int) (oldParams.rightMargin * scaleX),
                (int) (oldParams.bottomMargin * scaleX));
        view.setLayoutParams(params);
    }

    /**
     * 根据当前的屏幕的分辨率将整个ViewGrop进行缩放
     */
    private static void scaleViewGroup(ViewGroup viewGroup) {
        viewGroup.setPadding((int) (viewGroup.getPaddingLeft() * scaleX), (int) (viewGroup.getPaddingTop() * scaleX), (int) (viewGroup.getPaddingRight() * scaleX),
                (int) (viewGroup.getPaddingBottom() * scaleX));
        // A ListView's divider height is scaled the same way as its padding.
        if (viewGroup instanceof ListView) {
            ((ListView) viewGroup).setDividerHeight((int) (((ListView) viewGroup).getDividerHeight() * scaleX));
        }
        // The child count is read once. Recursion goes as deep as the view tree does.
        for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
            scaleViewAndChildren(viewGroup.getChildAt(i));
        }
    }

    /**
     * 根据当前的屏幕的分辨率将各个View中的Text控件根据需要进行缩放
     */
    private static void scaleTextView(TextView textview) {
        // getTextSize returns pixels, so the new size is set in the pixel unit to avoid applying
        // the sp conversion again. A size of 28 px at scale 1.5 becomes 42 px.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textview.getTextSize() * scaleX);
        textview.setPadding((int) (textview.getPaddingLeft() * scaleX), (int) (textview.getPaddingTop() * scaleX), (int) (textview.getPaddingRight() * scaleX),
                (int) (textview.getPaddingBottom() * scaleX));
    }
}
