/*
 * Draws the children into an offscreen layer, then paints one or two gradient masks over that
 * layer with DST_IN so the children fade toward an edge, toward the centre or away from it. The
 * constructor reads the position and fade size from XML attributes and creates two mask paints for
 * POSITION_VERTICAL and POSITION_HORIZONTAL, one otherwise. dispatchDraw opens the layer, lets
 * RelativeLayout draw the children, calls drawGradients and restores. drawGradients builds the
 * shaders on its first call only and reuses them later through the gradientDrawn flag.
 */
package com.cw.gamebox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cw.gamebox.R;

import java.util.ArrayList;
import java.util.List;

public class GradientRelativeLayout extends RelativeLayout {

    public enum GradientPosition {
        POSITION_TOP(0), POSITION_LEFT(1), POSITION_BOTTOM(2), POSITION_RIGHT(3),
        POSITION_CENTER(4), POSITION_ANTI_CENTER(5), POSITION_VERTICAL(6), POSITION_HORIZONTAL(7);

        public final int value;
        GradientPosition(int value) { this.value = value; }
        /**
         * Linear search over the constants; an integer with no match, such as 9, yields
         * POSITION_TOP rather than null.
         */
        public static GradientPosition fromValue(int value) {
            for (GradientPosition g : GradientPosition.values()) {
                if (g.value == value) return g;
            }
            return POSITION_TOP;
        }
    }

    private GradientPosition gradientPosition = GradientPosition.POSITION_TOP;

    /**
     * Fade length in pixels; -1 means the full extent (height, width or diagonal, depending on the
     * position), and 0 leaves the mask paints without a shader.
     */
    private float gradientSize = -1;

    /**
     * Set after the first drawGradients pass; from then on the paints keep the shaders, and their
     * coordinates, computed from that first canvas size.
     */
    private boolean gradientDrawn = false;

    /**
     * Index 0 is the top or left mask and index 1 the bottom or right mask for the two-edge
     * positions.
     */
    private List<Paint> maskPaints;
    private Paint layerPaint;

    public GradientRelativeLayout(Context context) {
        this(context, null);
    }

    public GradientRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Index 1 holds the position integer and index 0 the fade dimension; when an attribute
            // is absent the field default (POSITION_TOP or -1) is kept.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientLayout);
            gradientPosition =
                    GradientPosition.fromValue(a.getInteger(1, gradientPosition.value));
            gradientSize = a.getDimension(0, gradientSize);
            a.recycle();
        }

        layerPaint = new Paint();
        layerPaint.setXfermode(null);

        maskPaints = new ArrayList<Paint>();
        Paint maskPaint = new Paint();
        // DST_IN keeps the already drawn children scaled by the mask's alpha, so transparent mask
        // areas erase them and opaque areas leave them intact.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaints.add(maskPaint);

        if (gradientPosition == GradientPosition.POSITION_VERTICAL ||
                gradientPosition == GradientPosition.POSITION_HORIZONTAL) {
            maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskPaints.add(maskPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines the DST_IN masks to the children; without it the masks
        // would also erase whatever was drawn behind this view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                layerPaint, Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas);

        // Masks must be painted after the children, since DST_IN acts only on pixels already in
        // the layer.
        drawGradients(canvas);

        canvas.restore();

    }

    private void drawGradients(Canvas canvas) {
        for (int i = 0; i < maskPaints.size(); i++) {
            Paint paint = maskPaints.get(i);
            if (paint == null) continue;

            float x0 = 0, y0 = 0;
            float x1 = 0, y1 = 0;

            // With gradientSize 0 no shader is set; a plain Paint is opaque black, so drawing it
            // with DST_IN leaves the children unchanged.
            if (!gradientDrawn && gradientSize != 0) {
                // The mask runs from transparent at the start point to opaque at the end point,
                // and CLAMP keeps it opaque beyond; for POSITION_TOP with size 100 on a 400 px
                // tall canvas, rows 0 to 100 fade in and rows 100 to 400 show fully.
                int[] color = {Color.TRANSPARENT, Color.BLACK};
                float[] stops = {0f, 1f};
                float size = 0;

                switch (gradientPosition) {
                    case POSITION_TOP:
                        size =
                                (gradientSize == -1 ? canvas.getHeight() : gradientSize);
                        y1 = size;
                        break;
                    case POSITION_RIGHT:
                        size =
                                (gradientSize == -1 ? canvas.getWidth() : gradientSize);
                        x0 = canvas.getWidth();
                        x1 = canvas.getWidth() - size;
                        break;
                    case POSITION_BOTTOM:
                        size =
                                (gradientSize == -1 ? canvas.getHeight() : gradientSize);
                        y0 = canvas.getHeight();
                        y1 = canvas.getHeight() - size;
                        break;
                    case POSITION_LEFT:
                        size =
                                (gradientSize == -1 ? canvas.getWidth() : gradientSize);
                        x1 = size;
                        break;

                    case POSITION_CENTER:
                        // The default size is the canvas diagonal; for 300 by 400 that is 500, and
                        // the radial shader below uses half of it, 250, as the radius around the
                        // centre (150, 200).
                        size =
                                (gradientSize == -1 ? (float)Math.sqrt(canvas.getWidth()*
                                        canvas.getWidth()+canvas.getHeight()*canvas.getHeight())
                                        : gradientSize);
                        x0 = canvas.getWidth() / 2;
                        y0 = canvas.getHeight() / 2;
                        break;

                    case POSITION_ANTI_CENTER:
                        size =
                                (gradientSize == -1 ? (float)Math.sqrt(canvas.getWidth()*
                                        canvas.getWidth()+canvas.getHeight()*canvas.getHeight())
                                        : gradientSize);
                        x0 = canvas.getWidth() / 2;
                        y0 = canvas.getHeight() / 2;
                        // Swapping the two colours makes the centre opaque and the rim
                        // transparent, so content stays visible in the middle and fades out toward
                        // the radius.
                        int[] tmpColor = new int[2];
                        for (int j = 0; j < 2; j++) {
                            tmpColor[j] = color[2-j-1];
                        }
                        color = tmpColor;
                        break;

                    case POSITION_VERTICAL:
                        // Mask 0 fades the top edge and mask 1 the bottom edge, each over the same
                        // size.
                        if (i == 0) {
                            size =
                                    (gradientSize == -1 ? canvas.getHeight() : gradientSize);
                            y1 = size;
                        } else if (i == 1) {
                            size =
                                    (gradientSize == -1 ? canvas.getHeight() : gradientSize);
                            y0 = canvas.getHeight();
                            y1 = canvas.getHeight() - size;
                        }
                        break;

                    case POSITION_HORIZONTAL:
                        if (i == 0) {
                            size =
                                    (gradientSize == -1 ? canvas.getWidth() : gradientSize);
                            x1 = size;
                        } else if (i == 1) {
                            size =
                                    (gradientSize == -1 ? canvas.getWidth() : gradientSize);
                            x0 = canvas.getWidth();
                            x1 = canvas.getWidth() - size;
                        }
                        break;
                }

                // Only the two centre modes get a radial shader; every other mode uses a linear
                // one from (x0, y0) to (x1, y1).
                Shader shader = (gradientPosition == GradientPosition.POSITION_CENTER
                        || gradientPosition == GradientPosition.POSITION_ANTI_CENTER )?
                        new RadialGradient(x0, y0, size / 2, color, stops,
                                Shader.TileMode.CLAMP)
                        : new LinearGradient(x0, y0, x1, y1, color, stops, Shader.TileMode.CLAMP);

                paint.setShader(shader);
            }

            // Painting across the whole layer applies the mask everywhere; areas past the gradient
            // get the clamped end colour.
            canvas.drawPaint(paint);
        }
        gradientDrawn = true;
    }
}
