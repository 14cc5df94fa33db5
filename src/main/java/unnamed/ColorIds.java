/*
 * Gives the app's colour resource ids fixed names, each field only copying an id from the
 * generated resource class. The Dark and Light pairs and the three level colours are separate
 * resources, so each member of a pair has to be changed on its own.
 */
package unnamed;

import app.pridevex.vpncore.netguard.R;

/** The app's colours (R.color) under the names the code uses. */
public final class ColorIds {
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int connectedTint = R.color.connectedTint;
    public static final int dividerDark = R.color.dividerDark;
    public static final int dividerLight = R.color.dividerLight;
    public static final int gray = R.color.gray;
    public static final int green = R.color.green;
    public static final int icon_color_dark = R.color.icon_color_dark;
    public static final int levelHigh = R.color.levelHigh;
    public static final int levelLow = R.color.levelLow;
    public static final int levelMedium = R.color.levelMedium;
    public static final int light_gray = R.color.light_gray;
    public static final int sheetDark = R.color.sheetDark;
    public static final int sheetLight = R.color.sheetLight;
}
