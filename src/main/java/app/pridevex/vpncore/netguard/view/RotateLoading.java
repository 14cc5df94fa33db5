/*
 * Draws a 100-degree arc that advances 8 degrees per frame: each onDraw paints it, steps the angle
 * and asks for the next animation frame, so the spin lasts exactly while start has set the flag.
 * stop clears the flag and hides the view, and the next draw returns without scheduling another.
 */
package app.pridevex.vpncore.netguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// The spinning arc shown while a connection is being made.
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running;
    private float angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF6A1B9A);
        // Starts hidden; only start makes it visible.
        setVisibility(INVISIBLE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        running = false;
        setVisibility(INVISIBLE);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        // Insetting by the full stroke width leaves a margin around the arc.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 100, false, paint);
        angle = (angle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
