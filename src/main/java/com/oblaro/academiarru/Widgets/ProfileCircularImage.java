/*
 * Draws the image through a circular clip centred in the padded content area, then strokes a white
 * ring over it. The ring width is kept in pixels and starts as 2 dp converted at construction. The
 * clip path and the paint are reused on every draw, and the path is reset each frame.
 */
package com.oblaro.academiarru.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image cut to a circle, with a ring around it. The ring is drawn
 * inside the circle, setBorderWidth(0) removes it.
 */
public class ProfileCircularImage extends AppCompatImageView {

    private static final int DEFAULT_BORDER_WIDTH_DP = 2;

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public ProfileCircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // On a density 2.75 screen, 2 × 2.75 = 5.5 rounds to 6 px.
        borderWidth = Math.round(DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    /** The ring's width in pixels; 0 draws no ring. */
    public void setBorderWidth(int borderWidth) {
        // An unchanged value skips the redraw. A negative value is stored as 0, so
        // setBorderWidth(-2) on a 6 px ring stores 0 and invalidates.
        if (this.borderWidth != borderWidth) {
            this.borderWidth = Math.max(0, borderWidth);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle fits the smaller side: a 100 × 80 content area gives radius 40, centred at
        // (left padding + 50, top padding + 40).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        // Zero or negative content, such as before layout or with padding wider than the view,
        // draws nothing at all, not even the image.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving and restoring limits the clip to the image, so the ring drawn afterwards is not
        // clipped.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so drawing at radius minus half the width keeps the
            // ring inside the image circle. Width 6 on radius 40 strokes at 37, covering 34 to 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
