/*
 * dialog_animation, DialogAnimation, dialogAnimation and PauseDialogAnimation all resolve to
 * R.style.DialogAnimation, so they cannot differ.
 */
package unnamed;

import app.pridevex.vpncore.netguard.R;

/** The app's styles (R.style) under the names the code uses. */
public final class StyleIds {
    /**
     * The two theme ids map one to one to their styles.
     */
    public static final int AppThemeOverlay = R.style.AppThemeOverlay;
    public static final int AppThemeTranslucent = R.style.AppThemeTranslucent;
    public static final int dialog_animation = R.style.DialogAnimation;
    public static final int DialogAnimation = R.style.DialogAnimation;
    public static final int dialogAnimation = R.style.DialogAnimation;
    public static final int PauseDialogAnimation = R.style.DialogAnimation;
}
