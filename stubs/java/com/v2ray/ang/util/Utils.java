// Stand-in for the v2ray helpers of the larger program. No proxy core runs here: starting reports CONNECTING and
// CONNECTED through AppUtils, as the v2ray service would; stopping reports DISCONNECTED when it
// was up.
package com.v2ray.ang.util;

import android.content.Context;

import unnamed.AppUtils;
import unnamed.StringRes;
import unnamed.VpnState;

public class Utils {
    private static boolean running;

    private static void report(Context context, int resId, VpnState state) {
        AppUtils.updateState(context.getString(resId), "", resId, state);
    }

    public static void startV2RayService(Context context) {
        running = true;
        report(context, StringRes.MSG_CONNECTING, VpnState.CONNECTING);
        report(context, StringRes.MSG_CONNECTED, VpnState.CONNECTED);
    }

    public static void stopV2RayVService(Context context) {
        if (running) {
            running = false;
            report(context, StringRes.state_disconnected, VpnState.DISCONNECTED);
        }
    }
}
