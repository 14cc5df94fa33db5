/*
 * Another name for the connect_background drawable, the same id as
 * BackgroundRes.connect_background.
 */
package unnamed;

import app.pridevex.vpncore.netguard.R;

/** The app's drawables (R.drawable) under the names the code uses. */
public final class Drawables {
    public static final int connectBackground = R.drawable.connect_background;
}
