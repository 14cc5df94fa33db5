/*
 * Polls AppUtils.getCurrentState once a second on its own thread and posts each reported change to
 * the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

// Follows the VPN's state after a connect: 1 once it is connected, 2 once it is down again; then it ends.
public class StatusChecker extends Thread {
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;
    /**
     * Shared by every instance: true while some run loop is active, cleared in finally on any
     * exit.
     */
    public static volatile boolean running;

    public interface Callback {
        void onState(int state);
    }

    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StatusChecker(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        running = true;
        boolean wasConnected = false;
        try {
            while (!isInterrupted()) {
                VpnState state = AppUtils.getCurrentState();
                // wasConnected makes CONNECTED report once, and makes a DISCONNECTED seen before
                // any connection, e.g. while still connecting, not count.
                if (state == VpnState.CONNECTED && !wasConnected) {
                    wasConnected = true;
                    mainHandler.post(() -> callback.onState(STATE_CONNECTED));
                } else if (state == VpnState.DISCONNECTED && wasConnected) {
                    mainHandler.post(() -> callback.onState(STATE_DISCONNECTED));
                    // Ends after the down report; CONNECTING and WAITING never end the loop.
                    break;
                }
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            running = false;
        }
    }
}
