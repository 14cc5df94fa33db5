/*
 * Only the line color handed to TrafficGraphView sets it apart from the other graph.
 */
package app.pridevex.vpncore.netguard.view;

import android.content.Context;
import android.util.AttributeSet;

// The upload panel's graph.
public class LinearOutView extends TrafficGraphView {

    public LinearOutView(Context context) {
        this(context, null);
    }

    public LinearOutView(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFF1565C0);
    }
}
