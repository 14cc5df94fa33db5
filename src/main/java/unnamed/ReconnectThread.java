/*
 * Runs as a thread: the connect intent goes out first, and polling of the state starts right
 * after, on this thread.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;

import app.pridevex.vpncore.netguard.service.VPNTunnelService;

// Brings the tunnel up again and waits for it; onTimeout runs when it is not connected in time.
public class ReconnectThread extends Thread {
    public static final long TIMEOUT_MS = 30000;

    private final Service service;
    private final Runnable onTimeout;

    public ReconnectThread(Service service, Runnable onTimeout) {
        this.service = service;
        this.onTimeout = onTimeout;
    }

    @Override
    public void run() {
        service.startService(new Intent(service, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_CONNECT));
        try {
            // Counts sleeps rather than clock time: 60 checks of 500 ms make the 30 s limit, so
            // late wakeups stretch it.
            for (long waited = 0; waited < TIMEOUT_MS; waited += 500) {
                if (AppUtils.getCurrentState() == VpnState.CONNECTED) {
                    return;
                }
                Thread.sleep(500);
            }
            // Reached only when no check saw CONNECTED; an interrupt skips it.
            onTimeout.run();
        } catch (InterruptedException e) {
            // stopped by the service
        }
    }
}
