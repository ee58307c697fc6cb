/*
 * Helpers for Glide image loading and for network checks. canLoadImage(View) passes the view's
 * context to the Context overload. That overload unwraps wrappers down to an Activity and refuses
 * to load when that Activity is finishing or destroyed. The two option getters supply Glide's
 * shared disk-cache and cross-fade settings. isAvailable queries ConnectivityManager.
 */
package com.cw.gamebox.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class NetworkUtils {

    /**
     * Glide 只能加载到仍然存活的界面上：view 所在的 Activity 没有 finishing/destroyed。
     */
    public static boolean canLoadImage(View view) {
        return view != null && canLoadImage(view.getContext());
    }

    /**
     * context 为 Activity 时要求它既没有 finishing 也没有 destroyed；其它 context 只要不为空即可。
     */
    public static boolean canLoadImage(Context context) {
        // Unwraps ContextWrapper layers until it reaches an Activity. For example, a
        // ContextThemeWrapper around an Activity resolves to that Activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops on a null base or a wrapper that returns itself, so the loop always ends.
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A non-Activity context such as the Application context passes whenever it is non-null.
        return context != null;
    }

    /**
     * 图片加载的默认选项：原图和转换后的图都缓存到磁盘。
     */
    public static RequestOptions getImageOptions() {
        return RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
    }

    /**
     * 图片加载完成时的淡入效果。
     */
    public static DrawableTransitionOptions getImageTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }

    /**
     * 当前是否有可用的网络连接（任何类型）。
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case gives
        // false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }
}
