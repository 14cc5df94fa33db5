/*
 * Engines call updateState and updateTraffic from any thread; the hub stores the latest state,
 * message and counts under the class lock and replays each event to registered callbacks or
 * listeners on the main thread. State callbacks get the current state at once on registration,
 * while traffic listeners wait for the next count. Logged messages collect, timestamped, in memory
 * until clearLog.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.pridevex.vpncore.netguard.PrideVexApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

// The hub of the VPN's state, traffic and log: the engines report to it, the screens and the service listen.
public final class AppUtils {

    public interface StatsCallback {
        void onStateChanged(String message, String detail, int resId, VpnState state);
    }

    public interface StatsListener {
        void onByteCountUpdate(long rateIn, long rateOut, long totalIn, long totalOut);
    }

    /**
     * Copy-on-write lists let dispatch loops iterate while other threads register or unregister,
     * and addIfAbsent keeps one entry per object.
     */
    private static final CopyOnWriteArrayList<StatsCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<StatsListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<String> logLines = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static VpnState currentState = VpnState.DISCONNECTED;
    private static String lastMessage = "";
    private static String lastValue = "";
    private static long lastIn, lastOut, lastTime;

    private AppUtils() {
    }

    private static void onMain(Runnable task) {
        // On the main thread the task runs inline, in order with the caller; from any other thread
        // it is queued and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void registerStatsCallback(StatsCallback callback) {
        callbacks.addIfAbsent(callback);
        // The immediate replay runs on the caller's thread rather than through onMain, with an
        // empty detail and the resource id derived from the state.
        callback.onStateChanged(lastMessage, "", getStateResId(currentState), currentState);
    }

    public static void unregisterStatsCallback(StatsCallback callback) {
        callbacks.remove(callback);
    }

    public static void registerStatsListener(StatsListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void unregisterStatsListener(StatsListener listener) {
        listeners.remove(listener);
    }

    // an engine reports a state change
    public static void updateState(String message, String detail, int resId, VpnState state) {
        synchronized (AppUtils.class) {
            currentState = state;
            lastMessage = message;
        }
        logMessage(message);
        // The lambda captures this call's values, so a callback run later still receives them even
        // after another update has replaced currentState.
        onMain(() -> {
            for (StatsCallback callback : callbacks) {
                callback.onStateChanged(message, detail, resId, state);
            }
        });
    }

    public static synchronized VpnState getCurrentState() {
        return currentState;
    }

    public static int getStateResId(VpnState state) {
        // CONNECTING and WAITING share one message; every other state, DISCONNECTED included,
        // falls to the disconnected text.
        switch (state) {
            case CONNECTED:
                return StringRes.MSG_CONNECTED;
            case CONNECTING:
            case WAITING:
                return StringRes.MSG_CONNECTING;
            default:
                return StringRes.state_disconnected;
        }
    }

    public static synchronized boolean isVpnActive() {
        return currentState != VpnState.DISCONNECTED;
    }

    // the hub is ready once someone listens to it
    public static boolean isReady() {
        return !callbacks.isEmpty();
    }

    // the list lock of the server and network lists
    public static boolean isLocked() {
        return PrideVexApplication.getAppPreferences().getBoolean(StringConstants.KEY_LISTS_LOCKED, false);
    }

    // totals in, rates out: (rate in, rate out, total in, total out)
    public static void updateTraffic(long in, long out) {
        long now = SystemClock.elapsedRealtime();
        long rateIn;
        long rateOut;
        synchronized (AppUtils.class) {
            // per second over the time since the last count, a second at least
            long millis = Math.max(now - lastTime, 1000);
            // The first count after a reset has no baseline and reports 0; e.g. 500000 bytes more
            // after 2000 ms gives 250000 per second, 300 ms counts as 1000, and a counter that
            // went back gives 0.
            rateIn = lastTime == 0 ? 0 : Math.max(in - lastIn, 0) * 1000 / millis;
            rateOut = lastTime == 0 ? 0 : Math.max(out - lastOut, 0) * 1000 / millis;
            lastIn = in;
            lastOut = out;
            lastTime = now;
        }
        onMain(() -> {
            for (StatsListener listener : listeners) {
                listener.onByteCountUpdate(rateIn, rateOut, in, out);
            }
        });
    }

    /**
     * Zeroing lastTime makes the next updateTraffic a fresh baseline with zero rates.
     */
    public static synchronized void resetStats() {
        lastIn = 0;
        lastOut = 0;
        lastTime = 0;
    }

    // the service's status text, shown as the secondary label
    public static synchronized void saveValue(String key, String value) {
        lastValue = value;
    }

    public static synchronized CharSequence getPrimaryLabel() {
        return lastMessage;
    }

    public static synchronized CharSequence getSecondaryLabel() {
        return lastValue;
    }

    public static void logMessage(String message) {
        if (message == null) {
            return;
        }
        synchronized (logLines) {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
            // between threads; times use the device clock as HH:mm:ss.
            logLines.add(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + message);
        }
    }

    public static void logError(String message) {
        // "! " + null gives "! null", so a null error message is still logged, unlike a null plain
        // message.
        logMessage("! " + message);
    }

    public static List<String> getLogLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    public static void clearLog() {
        synchronized (logLines) {
            logLines.clear();
        }
    }

    public static String getLogText() {
        return String.join("\n", getLogLines());
    }
}
