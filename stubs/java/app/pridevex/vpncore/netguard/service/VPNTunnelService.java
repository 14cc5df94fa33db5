// Stand-in for the tunnel engine service of the larger program. No tunnel is built (there is no device here): a
// connect request reports CONNECTING and CONNECTED through AppUtils as the engine would; any other request stops it
// and reports DISCONNECTED when it was up.
package app.pridevex.vpncore.netguard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppUtils;
import unnamed.StringRes;
import unnamed.VpnState;

public class VPNTunnelService extends Service {
    public static final String ACTION_CONNECT = "tunnel.CONNECT";

    private static volatile boolean running;
    private static volatile boolean stopped;

    public static boolean wasStopped() {
        return stopped;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CONNECT.equals(intent.getAction())) {
            running = true;
            stopped = false;
            AppUtils.updateState(getString(StringRes.MSG_CONNECTING), "", StringRes.MSG_CONNECTING, VpnState.CONNECTING);
            AppUtils.updateState(getString(StringRes.MSG_CONNECTED), "", StringRes.MSG_CONNECTED, VpnState.CONNECTED);
        } else {
            stop();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void stop() {
        if (running) {
            running = false;
            stopped = true;
            AppUtils.updateState(getString(StringRes.state_disconnected), "", StringRes.state_disconnected, VpnState.DISCONNECTED);
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
