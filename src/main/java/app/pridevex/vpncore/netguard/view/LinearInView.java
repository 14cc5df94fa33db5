/*
 * Passes a fixed opaque line color to TrafficGraphView and adds nothing else.
 */
package app.pridevex.vpncore.netguard.view;

import android.content.Context;
import android.util.AttributeSet;

// The download panel's graph.
public class LinearInView extends TrafficGraphView {

    public LinearInView(Context context) {
        this(context, null);
    }

    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFF2E7D32);
    }
}
