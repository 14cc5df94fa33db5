/*
 * Gives the app's drawable resource ids fixed names in one place, so the rest of the code refers
 * to these constants rather than to the generated resource class. Each field only copies an id.
 * Several names share one drawable, so changing a drawable in the resources changes every alias of
 * it at once.
 */
package unnamed;

import app.pridevex.vpncore.netguard.R;

/** The app's drawables (R.drawable) under the names the code uses. */
public final class BackgroundRes {
    public static final int app_icon = R.drawable.app_icon;
    public static final int bg_status_custom = R.drawable.bg_status_custom;
    public static final int bg_status_premium = R.drawable.bg_status_premium;
    public static final int bg_status_recommended = R.drawable.bg_status_recommended;
    public static final int bg_status_regular = R.drawable.bg_status_regular;
    public static final int connect_background = R.drawable.connect_background;
    public static final int contentDark = R.drawable.contentDark;
    public static final int contentLight = R.drawable.contentLight;
    public static final int fallbackBackground = R.drawable.fallbackBackground;
    public static final int ic_arrow_back_black_24dp = R.drawable.ic_arrow_back_black_24dp;
    public static final int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;
    /**
     * Holds the same id as ic_arrow_back_black_24dp, so both names always show one image.
     */
    public static final int ic_back_dark = R.drawable.ic_arrow_back_black_24dp;
    /**
     * Holds the same id as ic_arrow_back_white_24dp; changing either resource changes both names.
     */
    public static final int ic_back_light = R.drawable.ic_arrow_back_white_24dp;
    public static final int ic_custom_server = R.drawable.ic_custom_server;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int ICON_ACTIVE = R.drawable.ICON_ACTIVE;
    public static final int ICON_DEFAULT = R.drawable.ICON_DEFAULT;
    /**
     * Holds the app_icon id and is not a drawable of its own, so a separate large icon needs its
     * own resource and a change on this line.
     */
    public static final int ICON_LARGE = R.drawable.app_icon;
    public static final int itemBackground = R.drawable.itemBackground;
    public static final int itemBackgroundSelected = R.drawable.itemBackgroundSelected;
    public static final int navDark = R.drawable.navDark;
    public static final int navLight = R.drawable.navLight;
    public static final int panelDark = R.drawable.panelDark;
    public static final int panelLight = R.drawable.panelLight;
    public static final int spinner_done = R.drawable.spinner_done;
    public static final int spinner_done_white = R.drawable.spinner_done_white;
}
