/*
 * Lets alpha be set on any View: from API 11 on it calls View.setAlpha directly, below that it
 * attaches a zero-length, fill-after Animation whose applyTransformation applies the stored alpha
 * and a matrix built from the pivot, rotation, scale and translation fields. One proxy per view is
 * kept in a weak map and reused while it is still the view's animation.
 */
package com.cw.gamebox.common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** Applies view transformations through an animation on platforms without native view properties. */
public final class ViewTransformProxy extends Animation {
    public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < 11;
    /**
     * Keyed weakly by View, so an entry goes away once its view is collected.
     */
    private static final WeakHashMap PROXIES = new WeakHashMap<>();
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float translationX;
    private float translationY;
    private final Camera camera = new Camera();
    private float alpha = 1.0F;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private final WeakReference viewRef;

    public static void setViewAlpha(View view, float alpha) {
        if (NEEDS_PROXY) {
            wrap(view).setAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    public static ViewTransformProxy wrap(View view) {
        ViewTransformProxy proxy = (ViewTransformProxy) PROXIES.get(view);
        // A cached proxy counts only while it is still the view's current animation; if something
        // else replaced it, a new proxy is made and installed.
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new ViewTransformProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }

    private ViewTransformProxy(View view) {
        // Zero duration with fill-after keeps the last transformation applied after the animation
        // ends, so the stored values keep affecting drawing.
        setDuration(0L);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = (View) viewRef.get();
            if (view != null) {
                // Redrawing reruns applyTransformation with the new alpha; an unchanged value
                // skips the redraw.
                view.invalidate();
            }
        }
    }

    private void transformMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        boolean pivotSet = this.hasPivot;
        float centerX;
        if (pivotSet) {
            centerX = this.pivotX;
        } else {
            centerX = width / 2.0F;
        }
        float centerY;
        if (pivotSet) {
            centerY = this.pivotY;
        } else {
            centerY = height / 2.0F;
        }
        float rotateX = this.rotationX;
        float rotateY = this.rotationY;
        float rotateZ = this.rotationZ;
        if (rotateX != 0.0F || rotateY != 0.0F || rotateZ != 0.0F) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotateX);
            camera.rotateY(rotateY);
            camera.rotateZ(-rotateZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin; moving the pivot to the origin before and back
            // after makes the rotation turn about the pivot.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
        float sx = this.scaleX;
        float sy = this.scaleY;
        if (sx != 1.0F || sy != 1.0F) {
            matrix.postScale(sx, sy);
            // Moves the pivot back after scaling about the origin: width 100, pivot 50 and sx 2
            // map the pivot to 100, and -(50/100)*(200-100) = -50 brings it back to 50.
            matrix.postTranslate(-(centerX / width) * (sx * width - width), -(centerY / height) * (sy * height - height));
        }
        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = (View) viewRef.get();
        if (view != null) {
            transformation.setAlpha(this.alpha);
            transformMatrix(transformation.getMatrix(), view);
        }
    }
}
