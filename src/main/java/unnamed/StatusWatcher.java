/*
 * Sleeps first, so the first onTick comes 5 s after start; onTick runs on this thread, not the
 * main one.
 */
package unnamed;

import android.app.Service;

// Ticks every few seconds while the service runs, so that it can look at the connection.
public class StatusWatcher extends Thread {
    public static final long INTERVAL_MS = 5000;

    public interface Callback {
        void onTick();
    }

    private final Callback callback;

    public StatusWatcher(Service service, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Thread.sleep(INTERVAL_MS);
                // An interrupt during onTick leaves the flag set, so the loop check ends the
                // thread.
                callback.onTick();
            }
        } catch (InterruptedException e) {
            // stopped by the service
        }
    }
}
