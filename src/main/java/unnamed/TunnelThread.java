/*
 * Registers itself with the tunnel controller, starts the service's connect action, then checks
 * once a second whether the engine stopped; shutdown, called from another thread, ends the loop
 * through the flag and the interrupt.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;

import app.pridevex.vpncore.netguard.service.VPNTunnelService;

// Runs the tunnel engine for the service until it is shut down or interrupted; onStop runs when the engine goes away.
public class TunnelThread extends Thread {
    private final Service service;
    private final Runnable onStop;
    private volatile boolean shutdown;

    public TunnelThread(Service service, Runnable onStop) {
        this.service = service;
        this.onStop = onStop;
    }

    @Override
    public void run() {
        ComponentRegistry.instance().tunnelController().register(this);
        service.startService(new Intent(service, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_CONNECT));
        try {
            while (!shutdown) {
                Thread.sleep(1000);
                // Both must hold, so a DISCONNECTED state alone neither ends the thread nor runs
                // onStop.
                if (AppUtils.getCurrentState() == VpnState.DISCONNECTED && VPNTunnelService.wasStopped()) {
                    onStop.run();
                    break;
                }
            }
        } catch (InterruptedException e) {
            // interrupted by the service: it stops the engine itself
        } finally {
            // Runs on every exit, so the controller never keeps a finished thread.
            ComponentRegistry.instance().tunnelController().unregister(this);
        }
    }

    public void shutdown() {
        shutdown = true;
        service.stopService(new Intent(service, VPNTunnelService.class));
        // The flag covers a shutdown that lands between sleeps; the interrupt cuts a running sleep
        // short, and then onStop is not run.
        interrupt();
    }
}
