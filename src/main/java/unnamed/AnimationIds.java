/*
 * Re-exports three R.anim ids as constants, so callers reach the animations without importing R.
 */
package unnamed;

import app.pridevex.vpncore.netguard.R;

/** The app's animations (R.anim) under the names the code uses. */
public final class AnimationIds {
    public static final int connect_pulse = R.anim.connect_pulse;
    public static final int pulse = R.anim.pulse;
    public static final int shake = R.anim.shake;
}
