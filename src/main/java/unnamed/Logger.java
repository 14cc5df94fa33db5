/*
 * Sends messages to the activity given to the latest constructor call. log writes to the app log
 * and shows a toast, and showMessage opens an alert. Neither shows anything on screen once that
 * activity is gone or finishing. The static checks ask the system about network state, VPN
 * permission and background data limits.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

// Messages to the user on the screen that is showing, the debug log, and the checks of the device and network.
public class Logger {
    /**
     * A weak reference, so holding the last activity never keeps it alive; each new Logger
     * replaces it.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public Logger(Activity activity) {
        current = new WeakReference<>(activity);
    }

    private static Activity activity() {
        Activity activity = current.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    public static void log(String title, String message) {
        // Prefers the message and falls back to the title, so log("Error", "") logs and shows
        // "Error".
        String text = message == null || message.isEmpty() ? title : message;
        AppUtils.logMessage(text);
        Activity activity = activity();
        if (activity != null && text != null && !text.isEmpty()) {
            // Posted to the UI thread, because a toast must be shown there and callers may be on
            // any thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
        }
    }

    public static void showMessage(String title, String message) {
        Activity activity = activity();
        if (activity != null) {
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show());
        }
    }

    public static void error(String tag, String message) {
        // An empty tag falls back to "Logger", and a null message prints as "null".
        Log.e(tag.isEmpty() ? "Logger" : tag, String.valueOf(message));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // the user has allowed the app to set up a VPN
    public static boolean isReady(Context context) {
        // prepare returns null once permission is held; otherwise it returns an Intent that the
        // user must confirm.
        return VpnService.prepare(context) == null;
    }

    // background data is restricted for the app
    public static boolean isRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Background restriction exists only from Android N, so older versions always report
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cm != null
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
