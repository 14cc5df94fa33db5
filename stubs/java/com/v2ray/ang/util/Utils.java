// Stand-in for the v2ray helpers of the larger program. No proxy core runs here: starting reports CONNECTING and
// CONNECTED through AppUtils and a state broadcast, as the v2ray service would; stopping reports DISCONNECTED when it
// was up.
package com.v2ray.ang.util;

import android.content.Context;
import android.content.Intent;

import unnamed.AppUtils;
import unnamed.StringRes;
import unnamed.VpnState;

public class Utils {
    public static final String ACTION_STATE = "com.v2ray.ang.action.STATE";
    public static final String EXTRA_MESSAGE = "message";

    private static boolean running;

    private static void report(Context context, int resId, VpnState state) {
        String message = context.getString(resId);
        AppUtils.updateState(message, "", resId, state);
        context.sendBroadcast(new Intent(ACTION_STATE).setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message));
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
