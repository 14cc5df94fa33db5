/*
 * Keeps the last 30 values in a fixed array shifted left on each update and draws those received
 * so far as a polyline scaled to the largest shown value.
 */
package app.pridevex.vpncore.netguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

// A line graph of the last speeds reported, newest on the right; the panels of both directions draw one.
public class TrafficGraphView extends View {
    private static final int POINTS = 30;
    private final float[] values = new float[POINTS];
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * How many rightmost slots hold real samples, at most POINTS; reset zeroes it without clearing
     * the array, so old values are just not drawn.
     */
    private int count;

    public TrafficGraphView(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        line.setColor(color);
    }

    public void reset() {
        count = 0;
        invalidate();
    }

    public void update(float value) {
        System.arraycopy(values, 1, values, 0, POINTS - 1);
        values[POINTS - 1] = Math.max(value, 0);
        count = Math.min(count + 1, POINTS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count < 2) {
            return;
        }
        // Starting at 1 avoids dividing by zero when all values are 0, which then draws a flat
        // line at the bottom.
        float max = 1;
        for (int i = POINTS - count; i < POINTS; i++) {
            max = Math.max(max, values[i]);
        }
        float step = getWidth() / (float) (POINTS - 1);
        path.reset();
        for (int i = POINTS - count; i < POINTS; i++) {
            // x follows the slot index, so a partly filled graph starts mid-view; e.g. 10 samples
            // in a 290-px view give step 10 and a line from x=200 to 290.
            float x = i * step;
            float y = getHeight() - values[i] / max * getHeight();
            if (i == POINTS - count) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, line);
    }
}
