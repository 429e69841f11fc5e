// Stand-in for the timeline library's com.github.vipulasri.timelineview.TimelineView, which the registry doesn't serve.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A timeline row's marker, centred, with a line above it and one below it. Only the members the
 * app calls.
 */
public class TimelineView extends View {
    private static final int NORMAL = 0;
    private static final int START = 1;
    private static final int END = 2;
    private static final int ONLY_ONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;

    public TimelineView(Context context, AttributeSet attrs) {
        // XML attributes are ignored here, unlike the library, which reads the marker, line
        // colours and sizes from them.
        super(context, attrs);
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The row's type by its place in the list: the only row, the first, the last, or one between. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) return ONLY_ONE;
        if (position == 0) return START;
        if (position == totalSize - 1) return END;
        return NORMAL;
    }

    /** Sets the marker drawable, tinted with color. */
    public void setMarker(Drawable marker, int color) {
        this.marker = marker == null ? null : marker.mutate();
        if (this.marker != null) this.marker.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        int size = Math.min(getWidth(), Math.round(16 * getResources().getDisplayMetrics().density));
        int top = (getHeight() - size) / 2;
        canvas.drawLine(x, 0, x, top, linePaint);
        canvas.drawLine(x, top + size, x, getHeight(), linePaint);
        if (marker != null) {
            marker.setBounds(Math.round(x - size / 2f), top, Math.round(x + size / 2f), top + size);
            marker.draw(canvas);
        }
    }
}
