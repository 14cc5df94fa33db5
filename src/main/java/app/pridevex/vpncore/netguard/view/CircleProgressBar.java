/*
 * Draws a faint full ring and over it an arc starting at twelve o'clock whose sweep follows
 * progress; setProgressWithAnimation clamps the target to 0..100 and animates from the current
 * value over 600 ms, redrawing each frame.
 */
package app.pridevex.vpncore.netguard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// The ring around the connect button: its arc shows the progress, 0 to 100.
public class CircleProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 6 dp converted to pixels, shared by track and arc.
        float width = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(width);
        track.setColor(0x22000000);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(width);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(0xFF6A1B9A);
    }

    public void setColor(int color) {
        arc.setColor(color);
        invalidate();
    }

    public void setProgressWithAnimation(float target) {
        ValueAnimator animator = ValueAnimator.ofFloat(progress, Math.max(0, Math.min(100, target)));
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the view; e.g. at progress 25 the
        // sweep is 360 * 25 / 100 = 90 degrees, from the top to three o'clock.
        float inset = arc.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arc);
    }
}
