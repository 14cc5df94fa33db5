/*
 * Runs the main screen of a VPN client. It builds the connect screen, the server and network
 * pickers, the drawer and two bottom sheets, and starts or stops the tunnel through the base
 * class's intent helpers and a bound service. A connect tap goes through toggleVpn,
 * canStartConnection, prepareAndConnect and startConnection; when the system first needs VPN
 * consent, the flow resumes from onActivityResult. Server and network lists are stored JSON
 * arrays, replaced whole by importConfiguration, loadProfile, downloadAndApplyProfile or a picked
 * file, and each replacement is followed by a config reload and a refresh of the selected-item
 * views. Live state sits in static fields (connected, byte counters, autoConnect, autoStart) and
 * in a shared dialog slot, and delayed Handler chains started from onCreate, onResume and state
 * callbacks repeat the remote checks and profile downloads.
 */
package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.graphics.Color;
import android.provider.Settings;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.VpnService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.graphics.BitmapFactory;
import android.view.MenuItem;
import android.graphics.PorterDuff.Mode;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;

import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import app.pridevex.vpncore.netguard.view.RotateLoading;
import app.pridevex.vpncore.netguard.service.OpenVPNService;
import app.pridevex.vpncore.netguard.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.netguard.service.PrideVexService;
import app.pridevex.vpncore.netguard.utils.CheckAppRemote;
import app.pridevex.vpncore.netguard.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.netguard.PrideVexApplication;
import app.pridevex.vpncore.netguard.adapter.ConfigSpinnerAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.v2ray.ang.util.PrideVexAppManager;
import com.v2ray.ang.util.SpeedtestUtil;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Objects;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import org.json.JSONException;

import unnamed.AppUtils;
import unnamed.ColorIds;
import unnamed.ConfigAdapter;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.RemoteFetcher;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StyleIds;
import unnamed.ViewIds;
import unnamed.CipherUtils;
import unnamed.BackgroundRes;
import unnamed.PreferenceManager;
import unnamed.StringRes;
import unnamed.Drawables;
import unnamed.SessionManager;
import unnamed.StatusChecker;
import unnamed.VpnState;
import unnamed.PreferenceStore;
import unnamed.SubscriptionChecker;
import unnamed.ConnectionStarter;
import unnamed.OptionSpinnerAdapter;
import unnamed.ServerListAdapter;
import unnamed.AnimationIds;
import unnamed.PrefsStore;

import net.openvpn.openvpn.OpenVPNPrefs;

import static unnamed.StringDecoder.decode;

/**
 * The activity implements the navigation, colour-chooser, stats and click callbacks itself, so the
 * drawer, the theme picker, the traffic counters and the three main layouts all report back into
 * this one instance. NewApi lint is off for the whole class, so the API-level guards are written
 * by hand, as in showNotification and checkStoragePermission.
 */
@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, AppUtils.StatsCallback, StringConstants, AppUtils.StatsListener, View.OnClickListener {
    /**
     * Running total of received bytes, built from per-tick deltas in refreshUi in the modes that
     * report only deltas. It is static, so it outlives a destroyed activity, and it is set back to
     * zero by toggleVpn and stopConnection.
     */
    public static long receivedBytes;
    /**
     * Only updateStatusUi writes this flag, from the last reported VPN state. It is read by
     * isVpnActive, refreshUi, the theme tinting and the remote-check scheduling. Note that it can
     * differ from AppUtils.isVpnActive, which tracks whether a tunnel is running at all.
     */
    public static boolean connected;
    /**
     * Set by reconnect once ConnectionStarter.start returns without throwing. While it is true,
     * loadNativeLibrary skips its native call.
     */
    public static boolean autoConnect;
    /**
     * Set to true by enableAllowed after the proxy probe passes, or when the retry dialog is
     * closed.
     */
    public static boolean autoStart;
    /**
     * Running total of sent bytes. It is kept the same way as receivedBytes and reset at the same
     * points.
     */
    public static long sentBytes;
    /**
     * Background image. showProgrss spins it, hideProgrss clears the spin, and applyThemeColors
     * tints it with the dark accent.
     */
    public ImageView backgroundImage;
    /**
     * Pulse animation loaded in onCreate. updateConnectionState plays it on the connect button
     * while connecting, and the idle and connected branches cancel it.
     */
    public Animation fadeAnimation;
    /**
     * Flipped by togglePasswordVisibility. When false, the password field shows a mask or empty
     * text instead of the stored password.
     */
    public boolean passwordShown = false;
    /**
     * Main-looper handler that holds the delayed runStartupChecks posted by scheduleTimeoutTask.
     * It is kept apart from handler so that cancelPendingCheck can remove that job without
     * touching the stats loop.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-entry guard for runStartupChecks. It is true only while that method's body is running.
     */
    public boolean startupRunning = false;
    /**
     * True from the moment scheduleTimeoutTask posts a check until runStartupChecks finishes or
     * cancelPendingCheck runs. It keeps repeated calls from stacking several delayed checks.
     */
    public boolean checkScheduled = false;
    /**
     * Handler for the one-second stats loop. new Handler() binds to the looper of the thread that
     * builds the activity, which is the UI thread, so each tick may touch views.
     */
    public final Handler handler = new Handler();
    /**
     * One tick of the stats loop. When a tunnel is active it refreshes the traffic panels, the
     * status text and the region label. It then always calls refreshUi and reschedules itself
     * through refreshAfterDelay, so it keeps running about once a second until stopStatsUpdates
     * removes it.
     */
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            String defRegion;
            // The outer test asks AppUtils whether a tunnel is running. The inner test reads the
            // connected field, which becomes true only after updateStatusUi sees CONNECTED.
            if (AppUtils.isVpnActive()) {
                OpenVPNClient.this.updateTrafficViews();
                TextView ping = OpenVPNClient.getMainStatusText(OpenVPNClient.this);
                // Shows the formatted byte count once the update source reports bytes. Before
                // that, the status line shows a fixed decoded text.
                ping.setText(OpenVPNClient.this.getUpDateBytes().hasBytes() ? OpenVPNClient.this.getUpDateBytes().formatBytes(OpenVPNClient.this.getUpDateBytes().getBytes()) : StringDecoder.decode("", ""));
                if (OpenVPNClient.isVpnActive()) {
                    try {
                        // The region string is shown as-is and also parsed as a number to pick a
                        // colour. Values of 2500 or more use the high colour, 1500 to 2499 the
                        // medium colour, and anything below 1500 the low colour; for example
                        // "1800" gets the medium colour.
                        defRegion = OpenVPNClient.this.getConfig().getDefaultRegion();
                        TextView regionText = (TextView) OpenVPNClient.this.findViewById(ViewIds.regionValueText);
                        regionText.setText(defRegion + StringDecoder.decode("", ""));
                        int i = Integer.parseInt(defRegion);
                        if (i >= 2500) {
                            regionText.setTextColor(OpenVPNClient.this.getResources().getColor(ColorIds.levelHigh));
                        } else if (i >= 1500) {
                            regionText.setTextColor(OpenVPNClient.this.getResources().getColor(ColorIds.levelMedium));
                        } else {
                            regionText.setTextColor(OpenVPNClient.this.getResources().getColor(ColorIds.levelLow));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // refreshUi runs on every tick, whether or not a tunnel is active, because it checks
            // the state itself and swallows its own exceptions.
            OpenVPNClient.this.refreshUi();
            // Rescheduling is the last step of the tick. An uncaught exception earlier in the tick
            // ends the loop until refreshAfterDelay is called again, for example from onResume.
            OpenVPNClient.this.refreshAfterDelay();
        }
    };
    /**
     * Last upload total from onByteCountUpdate. updateTrafficViews feeds it to linearOutView, and
     * it is zeroed by resetConnectionUi and resetTrafficViews.
     */
    public float uploadTotal = 0.0f;
    /**
     * Set by onStart and onStop. While it is true, updateTrafficViews leaves the traffic panels
     * alone.
     */
    public boolean inBackground = false;
    /**
     * True while a CheckAppRemote fetch is outstanding. The scheduler methods skip checkAppUpdate
     * while it is set, and both listener callbacks clear it.
     */
    public boolean checkingRemote = false;
    /**
     * True while a profile download is outstanding. The deferred loaders skip loadProfile while it
     * is set, so the 2 s and 3 s follow-ups never start a second download on top of the first.
     */
    public boolean profileLoading = false;
    /**
     * Session text built by updateRemoteInfo's onResult. It is also saved under PREF_SERVER, and
     * onResume uses it as the fallback when nothing is stored.
     */
    public String cachedText = StringDecoder.decode("", "");
    /**
     * Cursor shared by typeText and animateText. The worker thread writes it and the UI thread
     * reads it when each posted step runs.
     */
    public int typedIndex = 0;
    /**
     * Shared dialog slot. Most dialog builders dismiss whatever is showing here and then replace
     * it, and handlers such as onCancelClicked dismiss whatever is stored at click time. A dialog
     * opened later can therefore change which window those handlers close.
     */
    public AlertDialog dialog;
    /**
     * Switch under the tunnel-type group. Toggling it checks the third or the first radio button
     * through onTunnelSwitchChanged.
     */
    public Switch autoConnectSwitch;
    /**
     * Checkbox placed as the action view of a drawer menu item in initNavigationHeader.
     * onAutoConnectChanged refuses changes to it while a tunnel is active.
     */
    public CheckBox autoConnectBox;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Download traffic panel. It is updated with downloadTotal on each stats tick and reset by
     * resetTrafficViews.
     */
    public LinearInView inPanel;
    /**
     * Wraps the default preferences. submitConnection writes one value into it and reads the
     * others back when it builds the connect intent.
     */
    public ConfigAdapter appSettings;
    /**
     * Most recent RemoteFetcher. Each callback closes it through getConfigManager, which means the
     * fetcher current at callback time, not necessarily the one that produced the callback.
     */
    public RemoteFetcher configManager;
    public ImageView menuButton;
    public TextView portText;
    public EditText passwordField, usernameEdit;
    public Spinner modeSpinner, protocolSpinner;
    public Button connectButton;
    /**
     * Spinning indicator around the connect button. It is started while connecting, stopped on
     * idle or connected, and recoloured by updateStatusUi and applyThemeColors.
     */
    public RotateLoading loadingView;
    public LinearLayout headerLayout;
    public LinearLayout bottomLayout;
    public TextView cityText;
    /**
     * Ring around the connect button. It is at 100 when connected and 0 when idle or connecting.
     */
    public CircleProgressBar progressBar;
    /**
     * Colour last picked in the chooser. onColorSelection applies it right away, and it is saved
     * to config only when onFragmentDone receives the matching type.
     */
    public int accentColor;
    public TextView downTotalView;
    public TextView downRateView;
    public TextView outBytesView;
    public TextView bottomText;
    public TextView mainStatusText;
    /**
     * Created in onCreate. It carries typing steps and state updates from worker threads to the UI
     * thread, so anything that posts to it must run after onCreate.
     */
    public Handler uiHandler;
    /**
     * Server list in the log sheet, backed by logAdapter with a vertical LinearLayoutManager.
     */
    public RecyclerView serverList;
    public RelativeLayout containerLayout;
    public TextView statusLabel;
    public TextView ipView;
    public TextView countryText;
    public TextView titleText;
    public ImageView menuIcon;
    /**
     * Tunnel-type group bound in onCreate after initViews. Its checked-change listener is
     * onTunnelTypeChecked, so every programmatic check() on a different button re-enters that
     * method.
     */
    public RadioGroup radioGroup;
    /**
     * Label for the remote session status. updateRemoteInfo and its callbacks fill and colour it.
     */
    public TextView remoteText;

    static {
        // Loads the native library that backs c, hd and si. If loading fails, an
        // UnsatisfiedLinkError is thrown when the class initialises, before onCreate runs.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * The View parameter is the click source and is not used; the signature lets the method serve
     * as a click lambda target.
     */
    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Blocking probe meant for a worker thread. It opens a fixed URL through an HTTP proxy on port
     * 80, drains the body while counting bytes, and posts the outcome to view's UI thread. Any
     * path that reaches the connection re-enables button, so the user can try again.
     */
    public static void checkRemoteServer(final TextView view, TextView button) {
        URL address;
        final String successText;
        final String failureText;
        try {
            // The URL and both result texts are prepared first, so a malformed URL returns before
            // anything is shown. In that case button keeps the disabled state that scheduleCheck
            // gave it.
            address = new URL(StringDecoder.decode("", ""));
            successText = StringDecoder.decode("", "");
            failureText = StringDecoder.decode("", "");
        } catch (MalformedURLException e) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) address.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
            connection.setRequestMethod(StringDecoder.decode("", ""));
            // Only the connect phase is bounded, at three seconds; reading the body uses the
            // connection's default read timeout.
            connection.setConnectTimeout(3000);
            connection.connect();
            connection.getContentLength();
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int totalLen = 0;
            // Reads in 4096-byte chunks until end of stream. totalLen then holds the body size,
            // for example 333 after one full chunk-less read of that size.
            while (true) {
                int bytesRead = is.read(buffer);
                if (bytesRead != -1) {
                    totalLen += bytesRead;
                } else {
                    is.markSupported();
                    // The byte count is tested before the status code, so a 333-byte body counts
                    // as success even when the response code is not 200.
                    if (totalLen == 333) {
                        view.post(() -> {
                            view.setText(successText);
                            button.setText(StringDecoder.decode("", ""));
                            button.setEnabled(true);
                        });
                        return;
                    } else if (connection.getResponseCode() == 200) {
                        view.post(() -> {
                            view.setText(successText);
                            button.setText(StringDecoder.decode("", ""));
                            button.setEnabled(true);
                        });
                        return;
                    } else {
                        is.close();
                        view.post(() -> {
                            view.setText(failureText);
                            button.setText(StringDecoder.decode("", ""));
                            button.setEnabled(true);
                        });
                        return;
                    }
                }
            }
        } catch (IOException e) {
            view.post(() -> {
                button.setText(StringDecoder.decode("", ""));
                button.setEnabled(true);
                view.setText(failureText);
            });
        }
    }

    /**
     * Shows the waiting text, disables the button, then starts checkRemoteServer on a new worker
     * thread one second later. new Handler() binds to the caller's looper, so this must be called
     * on a thread with a Looper, such as the click thread.
     */
    public static void scheduleCheck(TextView view, TextView button, View v) {
        view.setText(StringDecoder.decode("", ""));
        button.setEnabled(false);
        button.setText(StringDecoder.decode("", ""));
        new Handler().postDelayed(() -> new Thread(() -> checkRemoteServer(view, button)).start(), 1000L);
    }

    /**
     * Closes the dialog it is given rather than the shared slot, for dialogs held only in a local
     * variable.
     */
    public static void closeDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Called from onDestroy after the stats loop has stopped. It unregisters the receiver, stops
     * the VPN service and unbinds from it, in that order.
     */
    private void teardownService() {
        v2rayRegisterUnregisterReceiver(false);
        stopVpnService();
        doUnbindService();
    }

    /**
     * Builds a device fingerprint. It joins the serial, the lengths of five build strings each
     * taken modulo 5 (one digit, 0 to 4, each; a BOARD of length 7 adds "2"), and the hardware
     * name, then hex-hashes the result. Hex digits upper-case the same way in every locale, so
     * Locale.getDefault cannot change the outcome; a null from digestHex would fail at
     * toUpperCase.
     */
    public static String getDeviceIdHash() {
        String ret = digestHex(Build.SERIAL + (Build.BOARD.length() % 5) + (Build.BRAND.length() % 5) + (Build.DEVICE.length() % 5) + (Build.MANUFACTURER.length() % 5) + (Build.MODEL.length() % 5) + (Build.PRODUCT.length() % 5) + Build.HARDWARE);
        return ret.toUpperCase(Locale.getDefault());
    }

    /**
     * The static accessors and forwarders from here on let anonymous callbacks reach fields and
     * methods of a given instance through its client argument. They add no logic of their own.
     */
    public static TextView getCityText(OpenVPNClient client) {
        return client.cityText;
    }

    public static TextView getSessionText(OpenVPNClient client) {
        return client.remoteText;
    }

    public static AlertDialog getProgressDialog(OpenVPNClient client) {
        return client.dialog;
    }

    /**
     * Forwards to the native si() in the library loaded by the static block.
     */
    public static boolean isNativeReady() {
        return si();
    }

    public static RemoteFetcher getConfigManager(OpenVPNClient client) {
        return client.configManager;
    }

    public static PreferenceManager getPreferenceManager(OpenVPNClient client) {
        return client.preferenceManager;
    }

    public static RelativeLayout getContainerLayout(OpenVPNClient client) {
        return client.containerLayout;
    }

    public static String getCurrentServer(OpenVPNClient client) {
        return client.cachedText;
    }

    public static TextView getMainStatusText(OpenVPNClient client) {
        return client.mainStatusText;
    }

    public static ServerListAdapter getLogAdapter(OpenVPNClient client) {
        return client.logAdapter;
    }

    public static ImageView getArrowIcon(OpenVPNClient client) {
        return client.arrowIcon;
    }

    public static TextView getTitleText(OpenVPNClient client) {
        return client.titleText;
    }

    public static ImageView getMenuIcon(OpenVPNClient client) {
        return client.menuIcon;
    }

    public static EditText getPasswordEdit(OpenVPNClient client) {
        return client.passwordField;
    }

    public static EditText getUsernameEdit(OpenVPNClient client) {
        return client.usernameEdit;
    }

    public static void setCachedText(OpenVPNClient client, String cachedText) {
        client.cachedText = cachedText;
    }

    public static void setCheckingRemote(OpenVPNClient client, boolean checkingRemote) {
        client.checkingRemote = checkingRemote;
    }

    public static void setProfileLoading(OpenVPNClient client, boolean profileLoading) {
        client.profileLoading = profileLoading;
    }

    public static void updateServerInfoFor(OpenVPNClient client) {
        client.updateServerInfo();
    }

    public static void refreshControlsFor(OpenVPNClient client) {
        client.refreshControls();
    }

    public static void updateTrafficViewsFor(OpenVPNClient client) {
        client.updateTrafficViews();
    }

    /**
     * Despite its name, this forwards to daysRemaining, so the result is a formatted day count for
     * a date string.
     */
    public static String decodeServerNameFor(OpenVPNClient client, String encoded) {
        return client.daysRemaining(encoded);
    }

    /**
     * Forwards to reformatDate. Unparseable input comes back unchanged.
     */
    public static String formatServerNameFor(OpenVPNClient client, String name) {
        return client.reformatDate(name);
    }

    /** Hex string of the digest of the given text, or null if the algorithm is unavailable. */
    public static String digestHex(String value) {
        try {
            // The algorithm name is a decoded constant. If the runtime lacks that algorithm, the
            // catch below returns null instead of throwing.
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            // getBytes with no charset uses the platform default charset, so the same text can
            // hash differently on a platform with another default.
            digest.update(value.getBytes());
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 255 turns the signed byte into 0 to 255, so for example byte -1
                // becomes "ff" rather than a negative hex value. Parts shorter than two characters
                // are padded at the front by the loop below.
                String part = Integer.toHexString(b & 255);
                StringBuilder padded = new StringBuilder(part);
                while (padded.length() < 2) {
                    padded.insert(0, StringDecoder.decode("", ""));
                }
                sb.append(padded);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Forwards a JSON array text to applyRemoteSettings, which writes each object's fields into
     * the config.
     */
    public static void applyRemoteSettingsFor(OpenVPNClient client, String text) {
        client.applyRemoteSettings(text);
    }

    /**
     * Hides the progress sheet and stops the background spin that showProgrss started.
     */
    public static void onDownloadFinished(OpenVPNClient client) {
        client.hideProgrss();
    }

    /**
     * The parameters are passed in order, so textRes becomes showNotification's icon and iconRes
     * its notification id.
     */
    public static void showNotificationFor(OpenVPNClient client, int textRes, String title, String accessibility, int iconRes) {
        client.showNotification(textRes, title, accessibility, iconRes);
    }

    /**
     * Despite its name, this calls returnToLogin: it stores the flag and leaves for the login
     * screen after three seconds.
     */
    public static void setRemoteState(OpenVPNClient client, boolean connecting) {
        client.returnToLogin(connecting);
    }

    public static void showDownloadDialogFor(OpenVPNClient client) {
        client.showDownloadDialog();
    }

    public static void showLoadingDialogFor(OpenVPNClient client) {
        client.showLoadingDialog();
    }

    public static void refreshAfterDelayFor(OpenVPNClient client) {
        client.refreshAfterDelay();
    }

    /**
     * The instance showMessage takes the message first and the title second. Through this path the
     * first string therefore lands in the message view and the second is typed into the title
     * view.
     */
    public static void showMessage(OpenVPNClient client, String title, String message) {
        client.showMessageOnUi(title, message);
    }

    /**
     * Same path as showMessage: the update version passed as message is typed as the dialog title.
     */
    public static void showUpdateDialog(OpenVPNClient client, String title, String message) {
        client.showMessageOnUi(title, message);
    }

    /**
     * Returns the connected field, not AppUtils.isVpnActive, so it is true only after CONNECTED
     * has been seen.
     */
    public static boolean isVpnActive() {
        return connected;
    }

    /**
     * Forwards to loadServerList, which re-reads the selected server entry and refreshes the
     * header.
     */
    public static void refreshServers(OpenVPNClient client) {
        client.loadServerList();
    }

    /**
     * Forwards to refreshSelectedItem, which re-reads the selected network entry and refreshes the
     * bottom row.
     */
    public static void refreshNetworks(OpenVPNClient client) {
        client.refreshSelectedItem();
    }

    /**
     * Forwards to the two-argument showServerDialog, which only shows a dialog whose action button
     * opens the link; nothing is saved.
     */
    public static void saveSession(OpenVPNClient client, String message, String action) {
        client.showServerDialog(message, action);
    }


    /**
     * Only when the config reports the VPN ready, calls reconnect after 12 s. The Handler binds to
     * the calling thread's looper.
     */
    public final void scheduleReconnect() {
        if (getConfig().isVpnReady()) {
            new Handler().postDelayed(() -> reconnect(), 12000L);
        }
    }

    /**
     * While no tunnel is active, the new checkbox state is stored. While one is active, the box is
     * reset to the stored value, which refuses the change. setChecked to the same value fires no
     * callback, so the reset does not loop.
     */
    public final void onAutoConnectChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!AppUtils.isVpnActive()) {
            getEditor().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        } else {
            autoConnectBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        }
    }

    /**
     * Replaces the shared dialog with a message dialog that has a cancel button and an action
     * button. The action passes action to onLinkClicked, which opens it only when it starts with
     * the expected prefix.
     */
    public final void showServerDialog(String message, String action) {
        Dialog current = this.dialog;
        if (current != null && current.isShowing()) {
            this.dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.messageDialog, null);
        this.dialog = new AlertDialog.Builder(this).create();
        TextView titleText = (TextView) dialogView.findViewById(ViewIds.dialogTitle);
        TextView infoText = (TextView) dialogView.findViewById(ViewIds.dialogMessage);
        TextView leftButton = (TextView) dialogView.findViewById(ViewIds.dialogCancelText);
        TextView rightButton = (TextView) dialogView.findViewById(ViewIds.dialogActionText);
        RelativeLayout buttonContainer = (RelativeLayout) dialogView.findViewById(ViewIds.dialogActionButton);
        leftButton.setTextColor(getConfig().getAccentColorDark());
        dialogView.findViewById(ViewIds.dialogDivider).setBackgroundColor(getConfig().getAccentColorDark());
        buttonContainer.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColorDark()));
        infoText.setTextColor(getConfig().getAlternateColor());
        titleText.setText(StringDecoder.decode("", ""));
        infoText.setText(message);
        leftButton.setText(StringDecoder.decode("", ""));
        rightButton.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialogCancelButton).setOnClickListener(v -> onDialogCancelClicked(v));
        buttonContainer.setOnClickListener(v -> onLinkClicked(action, v));
        this.dialog.setView(dialogView);
        this.dialog.setCancelable(true);
        // Window attributes are changed after create() and before show(), so the enter and exit
        // animation applies the first time the dialog appears.
        this.dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        this.dialog.show();
    }

    /**
     * Runs only while a stored flag, which defaults to true, is set. It extracts the bundled zip,
     * seeds defaults, reads the decrypted bundled file, merges two of its arrays into the network
     * list, saves the server array, copies string fields into preferences and applies optional
     * settings. It returns true on success and false on any exception or when the flag is off.
     */
    public final boolean importConfiguration() {
        if (getPref().getBoolean(StringDecoder.decode("", ""), true)) {
            extractZipConfig();
            init_default_preferences(this.appSettings, getDEditor());
            try {
                String decrypted = FileUtils.readDecryptedFile(this, StringDecoder.decode("", ""));
                JSONObject json = new JSONObject(decrypted);
                JSONArray merged = new JSONArray();
                // The two arrays are appended in order, first and then second, and empty ones are
                // skipped. A missing key makes getJSONArray throw, which ends the whole import in
                // the catch.
                if (json.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                    for (int i = 0; i < json.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                        merged.put(json.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                    }
                }
                if (json.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                    for (int i2 = 0; i2 < json.getJSONArray(StringDecoder.decode("", "")).length(); i2++) {
                        merged.put(json.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i2));
                    }
                }
                // An empty merge stores a fixed decoded value instead of the text of an empty
                // array.
                if (merged.length() == 0) {
                    getNetworkData().save(StringDecoder.decode("", ""));
                } else if (merged.length() != 0) {
                    getNetworkData().save(merged.toString());
                }
                // Both positions are reloaded after both lists are saved, so the positions refer
                // to the new arrays.
                getServerData().save(json.getJSONArray(StringDecoder.decode("", "")).toString());
                loadServerArrayDragaPosition();
                loadNetworkArrayDragaPosition();
                // Each getString throws JSONException when its field is missing. That aborts the
                // import partway, and the writes already applied stay in place.
                getEditor().putString(StringConstants.fileName77, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName78, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName79, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName80, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName82, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName81, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName83, json.getString(StringDecoder.decode("", ""))).apply();
                // This one field is decrypted with decryptValue before it is stored; the fields
                // above are stored as read.
                getEditor().putString(StringConstants.KEY_DECODED_CONFIG, FileUtils.decryptValue(json.getString(StringDecoder.decode("", "")))).apply();
                SharedPreferences.Editor editor = getEditor();
                String s = StringConstants.KEY_LOCK_CODE;
                String value = "";
                // The lock code is optional. When the field is missing, an empty string is stored,
                // which overwrites any earlier code.
                if (json.has(StringDecoder.decode("", ""))) {
                    value = FileUtils.decryptValue(json.getString(StringDecoder.decode("", "")));
                }
                editor.putString(s, value).apply();
                if (json.has(StringDecoder.decode("", ""))) {
                    applyRemoteSettings(json.getJSONArray(StringDecoder.decode("", "")).toString());
                }
                getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                // After reloading configs, applyDefaults schedules update checks and profile loads
                // at 10 s and 37 s.
                reLoad_Configs();
                applyDefaults();
                Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                return true;
            } catch (Exception e) {
                Logger.log(StringDecoder.decode("", ""), e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * On success the platform wipes the app's data and ends its process. The dismiss below
     * therefore matters only when that call throws.
     */
    public final void clearAppData(View v) {
        try {
            ((ActivityManager) getSystemService(StringDecoder.decode("", ""))).clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Lets worker-thread callbacks request a message dialog; the dialog itself is built on the UI
     * thread. Note that showMessage reads its arguments as message first, title second.
     */
    public final void showMessageOnUi(String title, String message) {
        runOnUiThread(() -> showMessage(title, message));
    }

    /**
     * Upload traffic panel. It is updated with uploadTotal and reset by resetTrafficViews.
     */
    public LinearOutView linearOutView;
    /**
     * Behaviour of the main bottom sheet. Its callback rotates arrowIcon, and onBackPressed and
     * onResume collapse it.
     */
    public BottomSheetBehavior mainSheetBehavior;
    /**
     * Its rotation stands for the sheet state: 0 when collapsed, 180 when expanded.
     * toggleBottomSheet reads it to decide which way to move the sheet.
     */
    public ImageView arrowIcon;


    /**
     * Shows or hides the protocol, mode and extra-option rows by server type. Spinner listeners
     * call back into this method, so a setSelection that changes position can lead to one more
     * call. That call finds the target already selected and changes nothing.
     */
    public final void updateServerInfo() {
        // getNetworkIndex returns 0, which is View.VISIBLE, on both of its paths, so this row is
        // always shown.
        findViewById(ViewIds.networkTypeLayout).setVisibility(getNetworkIndex());

        // For any server type other than the two decoded ones, the stored protocol and mode go
        // back to 0 and all three option rows are hidden.
        if (!getConfig().getServerType().equals(StringDecoder.decode("", "")) && !getConfig().getServerType().equals(StringDecoder.decode("", ""))) {
            getEditor().putInt(StringConstants.PREF_PROTOCOL, 0).apply();
            getEditor().putInt(StringConstants.PREF_MODE, 0).apply();
            protocolSpinner.setSelection(0);
            modeSpinner.setSelection(0);
            findViewById(ViewIds.protocolLayout).setVisibility(View.GONE);
            findViewById(ViewIds.modeLayout).setVisibility(View.GONE);
            findViewById(ViewIds.extraOptionsLayout).setVisibility(View.GONE);
        } else {
            // Modes 8, 1, 2, 4 and 5 restore the saved protocol selection
            boolean restoreProtocol = getConfig().getServerMode() == 8 || getConfig().getServerMode() == 1 || getConfig().getServerMode() == 2 || getConfig().getServerMode() == 4 || getConfig().getServerMode() == 5;
            // For server modes outside the restore list, the rows are shown but the spinners and
            // stored indexes are left as they are.
            findViewById(ViewIds.protocolLayout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.modeLayout).setVisibility(View.VISIBLE);

            if (restoreProtocol) {
                getEditor().putInt(StringConstants.PREF_MODE, 0).apply();
                protocolSpinner.setSelection(getPref().getInt(StringConstants.PREF_PROTOCOL, 0));
                modeSpinner.setSelection(0);
            }
        }
    }
    public final void dismissDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Needs network. It builds a device-info string from the stored token and app values, the
     * hashed device id, the model and a secure-settings value, and stores it in config. Only when
     * the token and app value are both non-empty does it start a RemoteFetcher against the stored
     * remote URL; its callbacks update the session label and PREF_SERVER.
     */
    public final void updateRemoteInfo() {
        if (!Logger.isNetworkAvailable(this)) return;
        String url = getPref().getString(StringConstants.PREF_REMOTE_URL, "");
        String token = getPref().getString(StringDecoder.decode("", ""), "");
        String app = getPref().getString(StringDecoder.decode("", ""), "");
        String model = Build.MODEL;
        String androidId = getDeviceIdHash();
        String id = Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
        getConfig().setDeviceInfo(token + StringDecoder.decode("", "") + androidId + StringDecoder.decode("", "") + model + StringDecoder.decode("", "") + app + StringDecoder.decode("", "") + id);
        remoteText.setTextColor(getConfig().getAccentColor());
        // This return comes after the label colour is set but before the label is made visible, so
        // with missing credentials the label keeps its earlier visibility.
        if (token.isEmpty() || app.isEmpty()) return;
        remoteText.setVisibility(View.VISIBLE);
        String masked = StringDecoder.decode("", "") + token + StringDecoder.decode("", "") + app + StringDecoder.decode("", "") + androidId + StringDecoder.decode("", "") + model;
        // connected is passed as a snapshot taken when the fetcher is built; later state changes
        // do not reach it.
        configManager = new RemoteFetcher(url, masked, getConfig().getServerType(), connected, new RemoteFetcher.Callback() {
            @Override
            public void showError(String message) {
                try {
                    // An error schedules runStartupChecks 16 s later, and that calls this method
                    // again. checkScheduled keeps repeated errors from stacking retries.
                    scheduleTimeoutTask();
                } finally {
                    getConfigManager(OpenVPNClient.this).close();
                }
            }

            @Override
            public void onResult(String mode, String number) {
                try {
                    // The two ifs test the same comparison, once for equal and once for not equal,
                    // so exactly one branch runs for each result. The matching branch stores a
                    // fixed text.
                    if (Objects.equals(CipherUtils.decode(mode), StringDecoder.decode("", ""))) {
                        setCachedText(OpenVPNClient.this, StringDecoder.decode("", ""));
                        getEditor().putString(StringConstants.PREF_SERVER, getCurrentServer(OpenVPNClient.this)).apply();

                        getConfig().setServerName(CipherUtils.decode(mode));
                        getSessionText(OpenVPNClient.this).setText(getCurrentServer(OpenVPNClient.this));
                        getConfig().setServerStatus(CipherUtils.decode(mode));
                        getSessionText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                    }
                    if (!Objects.equals(CipherUtils.decode(mode), StringDecoder.decode("", ""))) {
                        // Here mode is treated as a date: it is shown through reformatDate
                        // followed by the day count from daysRemaining. A shape that daysRemaining
                        // cannot split makes it throw.
                        setCachedText(OpenVPNClient.this, StringDecoder.decode("", "") + formatServerNameFor(OpenVPNClient.this, CipherUtils.decode(mode)) + StringDecoder.decode("", "") + decodeServerNameFor(OpenVPNClient.this, CipherUtils.decode(mode)));
                        getEditor().putString(StringConstants.PREF_SERVER, getCurrentServer(OpenVPNClient.this)).apply();
                        getConfig().setServerName(getCurrentServer(OpenVPNClient.this));
                        getSessionText(OpenVPNClient.this).setText(getCurrentServer(OpenVPNClient.this));
                        getConfig().setServerStatus(CipherUtils.decode(mode));
                        getSessionText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                    }
                } catch (Exception e) {
                    // Any exception is rethrown as RuntimeException on the callback's thread,
                    // after the finally block has closed the fetcher.
                    throw new RuntimeException(e);
                } finally {
                    getConfigManager(OpenVPNClient.this).close();
                }
            }

            @Override
            public void onStart() {
                try {
                    // onStart and onStop do the same four things. They store a decrypted fixed
                    // text under PREF_SERVER, show it in red, open the link dialog with a
                    // decrypted message and link, and call returnToLogin(false), which leaves for
                    // the login screen after three seconds.
                    getEditor().putString(StringConstants.PREF_SERVER, CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX))).apply();
                    getSessionText(OpenVPNClient.this).setText(CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)));
                    getSessionText(OpenVPNClient.this).setTextColor(Color.RED);
                    saveSession(OpenVPNClient.this, CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)), CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)));
                    setRemoteState(OpenVPNClient.this, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    getConfigManager(OpenVPNClient.this).close();
                }
            }

            @Override
            public void onStop() {
                try {
                    getEditor().putString(StringConstants.PREF_SERVER, CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX))).apply();
                    getSessionText(OpenVPNClient.this).setText(CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)));
                    getSessionText(OpenVPNClient.this).setTextColor(Color.RED);
                    saveSession(OpenVPNClient.this, CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)), CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)));
                    setRemoteState(OpenVPNClient.this, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    getConfigManager(OpenVPNClient.this).close();
                }
            }
        });
        // Starts the request. Results arrive only through the callbacks above.
        configManager.refresh();

    }
    /**
     * Maps a server JSON object to a type label using an integer type field from 0 to 6. Type 6
     * looks at a nested sub-field, and type 0 also depends on a string-field test. Every branch
     * assigns a literal, and the result goes through StringDecoder.decode together with message,
     * so callers compare it against decoded labels.
     */
    public final String formatStatus(JSONObject json) throws JSONException {
        String status;
        String message = "";
        // The string fields are read before the type is dispatched, so a missing field throws
        // JSONException even for types 1 to 6. The declared exception goes to the caller;
        // onTunnelTypeChecked and refreshSelectedItem both catch it.
        boolean isError = json.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", "")) || json.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""));
        if (json.getInt(StringDecoder.decode("", "")) == 0) {
            if (isError) {
                if (json.getString(StringDecoder.decode("", "")).isEmpty()) {
                    status = "";
                } else {
                    status = "";
                }
            } else status = "";
        } else if (json.getInt(StringDecoder.decode("", "")) == 1) {
            status = "";
        } else if (json.getInt(StringDecoder.decode("", "")) == 2) {
            status = "";
        } else if (json.getInt(StringDecoder.decode("", "")) == 3) {
            status = "";
        } else if (json.getInt(StringDecoder.decode("", "")) == 4) {
            status = "";
        } else if (json.getInt(StringDecoder.decode("", "")) == 5) {
            status = "";
        } else if (json.getInt(StringDecoder.decode("", "")) == 6) {
            if (json.getInt(StringDecoder.decode("", "")) == 0) {
                status = "";
            } else if (json.getInt(StringDecoder.decode("", "")) == 1) {
                status = "";
            } else if (json.getInt(StringDecoder.decode("", "")) == 2) {
                status = "";
            } else {
                status = "";
            }
        } else {
            status = "";
        }
        return StringDecoder.decode(message, status);
    }
    /**
     * Dismisses the shared dialog, then builds a local one that is not stored in the slot. Refresh
     * runs retryCheck, which dismisses the dialog and calls enableAllowed when the probe passes.
     * Close dismisses it and calls enableAllowed through dismissAndRefresh.
     */
    public final void showRetryDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(LayoutIds.messageDialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        TextView remoteTitle = view.findViewById(ViewIds.dialogTitle),
                remoteText = view.findViewById(ViewIds.dialogMessage),
                remoteText2 = view.findViewById(ViewIds.dialogStatus),
                refreshBtn = view.findViewById(ViewIds.dialogButtonText);
        RelativeLayout remoteButton = view.findViewById(ViewIds.dialogButton);

        remoteText.setTextColor(getConfig().getTextColor());
        remoteText2.setTextColor(getConfig().getAccentColor());
        view.findViewById(ViewIds.dialogHeader).setBackgroundColor(getConfig().getAccentColor());
        remoteButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        refreshBtn.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        remoteTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        remoteTitle.setText(StringDecoder.decode("", ""));
        remoteText.setText(StringDecoder.decode("", ""));
        refreshBtn.setText(StringDecoder.decode("", ""));
        remoteText2.setText(StringDecoder.decode("", ""));
        remoteButton.setOnClickListener(v -> retryCheck(remoteText, refreshBtn, alertDialog, v));
        view.findViewById(ViewIds.dialogClose).setOnClickListener(v -> dismissAndRefresh(alertDialog, v));
        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        alertDialog.show();
    }
    /**
     * Replaces the shared dialog with a loading notice. The close control is hidden, and the
     * action button opens the web screen.
     */
    public final void showLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(LayoutIds.messageDialog, null);
        dialog = new AlertDialog.Builder(this).create();
        TextView remoteTitle = view.findViewById(ViewIds.dialogTitle), remoteText = view.findViewById(ViewIds.dialogMessage);
        TextView remoteText2 = view.findViewById(ViewIds.dialogButtonText);
        RelativeLayout remoteButton = view.findViewById(ViewIds.dialogButton);
        remoteText.setTextColor(getConfig().getTextColor());
        view.findViewById(ViewIds.dialogHeader).setBackgroundColor(getConfig().getAccentColor());
        remoteButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        remoteText2.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        remoteTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        remoteTitle.setText(StringDecoder.decode("", ""));
        remoteText2.setText(StringDecoder.decode("", ""));
        view.findViewById(ViewIds.dialogClose).setVisibility(View.GONE);
        remoteButton.setOnClickListener(this::onOpenWebClicked);

        String message = StringDecoder.decode("", "");
        // The Handler is created on the calling UI thread, so the reveal steps posted from the
        // worker thread run on the UI thread.
        final Handler handler = new Handler();
        // Message text is revealed gradually on a background thread
        new Thread(() -> animateReveal(message, handler, remoteText)).start();
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        dialog.show();
    }


    /**
     * The last runStartupChecks posted by scheduleTimeoutTask, kept so that cancelPendingCheck or
     * a later schedule can remove it.
     */
    public Runnable pendingRunnable;
    /**
     * Most recent profile downloader from loadProfile. Its callbacks call finish() on whatever
     * instance is stored here when they run.
     */
    public PreferenceManager preferenceManager;


    /**
     * Needs network. It sets profileLoading and downloads from the stored path. On success it
     * decrypts the payload and applies it only when the remote version is newer than
     * KEY_CONFIG_VERSION: it rebuilds both lists, saves them, copies metadata into preferences,
     * refreshes views, shows a dialog and a notification, and asks the service to reload the
     * profile. An older or equal version changes nothing, and every outcome clears profileLoading
     * and calls finish().
     */
    public final void loadProfile() {
        if (!Logger.isNetworkAvailable(this)) return;

        profileLoading = true;
        String versionName = getPref().getString(KEY_FIREBASE_PATH, "");

        preferenceManager = new PreferenceManager(versionName, getConfig().getConnectionMode(), connected, new PreferenceManager.DownloadCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    OpenVPNClient.setProfileLoading(OpenVPNClient.this, false);

                    String finalString = FileUtils.decryptPayload(result);
                    JSONArray dataArray          = new JSONArray();
                    JSONArray networkData        = new JSONArray();
                    JSONObject object            = new JSONObject(finalString);

                    // Argument order matters: the remote version comes first and the stored
                    // version second. When the stored value is absent, a decoded default is
                    // compared instead.
                    if (getConfig().isNewerVersion(object.getString(StringDecoder.decode("", "")), getPref().getString(KEY_CONFIG_VERSION, StringDecoder.decode("", "")))) {
                        // Locally added or edited servers go first, so they keep the lowest
                        // indexes and the stored positions keep pointing at them. Remote servers
                        // follow.
                        if (addOrEditedServers().length() != 0) {
                            for(int i = 0; i < addOrEditedServers().length(); i++){
                                dataArray.put(addOrEditedServers().getJSONObject(i));
                            }
                        }

                        if (object.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < object.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                dataArray.put(object.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }

                        // The network list is built from local entries, then two remote arrays
                        // appended in order. A missing remote array makes getJSONArray throw, and
                        // the catch below handles it.
                        if (addOrEditedNetwork().length() != 0) {
                            for(int i = 0; i < addOrEditedNetwork().length(); i++){
                                networkData.put(addOrEditedNetwork().getJSONObject(i));
                            }
                        }

                        if (object.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < object.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                networkData.put(object.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }

                        if (object.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for(int i = 0; i < object.getJSONArray(StringDecoder.decode("", "")).length(); i++){
                                networkData.put(object.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }

                        getServerData().save(StringDecoder.decode("", ""), dataArray.toString());
                        getNetworkData().save(StringDecoder.decode("", ""), networkData.toString());

                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();

                        // When two stored flags are both set, a third flag is raised. Otherwise it
                        // is cleared and both positions are rewritten with their own values, which
                        // changes nothing except storing 0 where no position existed.
                        if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                            getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                        } else {
                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            getEditor().putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
                            getEditor().putInt(KEY_NETWORK_POSITION, getPref().getInt(KEY_NETWORK_POSITION, 0)).apply();
                        }

                        getEditor().putString(KEY_CONFIG_VERSION, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_NOTE, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_MESSAGE, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_TITLE, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_EXTRA, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_DETAILS, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_LINK, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_DECODED_CONFIG, FileUtils.decryptValue(object.getString(StringDecoder.decode("", "")))).apply();
                        // When the field is present, the stored copy is decrypted and then
                        // encrypted again under the app key; when it is absent, an empty string is
                        // stored.
                        getEditor().putString(KEY_ENCRYPTED_CONFIG, object.has(StringDecoder.decode("", "")) ? CipherUtils.encrypt(FileUtils.decryptValue(object.getString(StringDecoder.decode("", ""))), FileUtils.hexToString(CipherUtils.KEY_HEX)) : "").apply();
                        getEditor().putString(KEY_LOCK_CODE, object.has(StringDecoder.decode("", "")) ? FileUtils.decryptValue(object.getString(StringDecoder.decode("", ""))) : "").apply();

                        if (object.has(StringDecoder.decode("", ""))) {
                            applyRemoteSettingsFor(OpenVPNClient.this, object.getJSONArray(StringDecoder.decode("", "")).toString());
                        }

                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                        // Views refresh in order: server header, config reload, network row. The
                        // download dialog, which types the remote URL, comes after that.
                        refreshServers(OpenVPNClient.this);
                        reLoad_Configs();

                        refreshNetworks(OpenVPNClient.this);
                        showDownloadDialogFor(OpenVPNClient.this);

                        getCityText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""), object.getString(StringDecoder.decode("", ""))));
                        // The stored tunnel index selects the title. tunnelTypeIndex writes only
                        // values 0 to 6, and an out-of-range value would throw into the catch.
                        getTitleText(OpenVPNClient.this).setText(TUNNEL_TYPE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);

                        // Through the forwarder, the first int becomes the small icon and the last
                        // becomes notification id 3. Each later notify with id 3 replaces the one
                        // shown before.
                        showNotificationFor(OpenVPNClient.this, BackgroundRes.ic_notification, StringDecoder.decode("", ""), object.getString(StringDecoder.decode("", "")), 3);

                        refreshNetworks(OpenVPNClient.this);
                        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                    }

                } catch (Exception e) {
                    OpenVPNClient.setProfileLoading(OpenVPNClient.this, false);
                } finally {
                    getPreferenceManager(OpenVPNClient.this).finish();
                }
            }

            @Override
            public void onFailure(String m) {
                try {
                    OpenVPNClient.setProfileLoading(OpenVPNClient.this, false);
                } finally {
                    getPreferenceManager(OpenVPNClient.this).finish();
                }
            }
        });

        preferenceManager.start();
    }


    /**
     * Stops the VPN service before the user answers, then shows a non-cancelable confirm dialog.
     * Both buttons stop the connection again when the service still reports running, and then
     * close the shared dialog.
     */
    public final void showDialog(String heading, String body) {

        stopVpnService();

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        View v = LayoutInflater.from(this).inflate(LayoutIds.dialog_confirm, null);

        dialog = new AlertDialog.Builder(OpenVPNClient.this).create();

        TextView heading_1      = v.findViewById(ViewIds.dialog_title);
        TextView body_1         = v.findViewById(ViewIds.dialog_message);

        TextView okay           = v.findViewById(ViewIds.dialog_ok_text);
        TextView cancel         = v.findViewById(ViewIds.dialog_cancel_text);

        RelativeLayout layout = v.findViewById(ViewIds.dialog_cancel_button);
        okay.setTextColor(getConfig().getAccentColor());
        v.findViewById(ViewIds.dialog_divider).setBackgroundColor(getConfig().getAccentColor());
        layout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        body_1.setTextColor(getConfig().getTextColor());
        heading_1.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        heading_1.setText(heading);
        body_1.setText(body);
        okay.setText(StringDecoder.decode("", ""));
        cancel.setText(StringDecoder.decode("", ""));

        v.findViewById(ViewIds.dialog_ok_button).setOnClickListener(btnClick -> onStopClicked(btnClick));
        layout.setOnClickListener(btnClick -> onCancelClicked(btnClick));

        dialog.setView(v);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        dialog.show();
    }

    /**
     * Twenty seconds after onCreate, calls loadNativeLibrary, which makes its native call only
     * when autoConnect is still false.
     */
    public final void scheduleConnectCheck() {
        Handler handler = new Handler();
        handler.postDelayed(OpenVPNClient.this::loadNativeLibrary, 20000);

    }

    /**
     * Pushes the current byte counts into AppUtils.updateTraffic. One connection mode reads
     * cumulative in and out counts from the OpenVPN service stats. Other modes either read totals
     * or add per-tick deltas to the static counters: deltas of 1200 then 800 leave receivedBytes
     * at 2000 after two ticks. Exceptions are swallowed so a stats failure cannot break the tick.
     */
    public void refreshUi() {
        try {
            // While a tunnel runs but CONNECTED has not been seen yet, only the stats mode or the
            // delta path is used; the totals path applies only once connected.
            if (AppUtils.isVpnActive() && !connected) {
                if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    AppUtils.updateTraffic(stats.bytesIn, stats.bytesOut);
                } else {
                    receivedBytes += getUpDateBytes().getReceivedDelta();
                    sentBytes += getUpDateBytes().getSentDelta();
                    AppUtils.updateTraffic(receivedBytes, sentBytes);
                }
            }

            if (AppUtils.isVpnActive()  && connected) {
                if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    AppUtils.updateTraffic(stats.bytesIn, stats.bytesOut);
                } else if (!getConfig().getConnectionMode().equals(StringDecoder.decode("", "")) && !getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    AppUtils.updateTraffic(getUpDateBytes().getReceivedTotal(), getUpDateBytes().getSentTotal());
                } else {
                    receivedBytes += getUpDateBytes().getReceivedDelta();
                    sentBytes += getUpDateBytes().getSentDelta();
                    AppUtils.updateTraffic(receivedBytes, sentBytes);
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Removes only the queued tick. A tick already running still reschedules itself at its end.
     */
    public final void stopStatsUpdates() {
        handler.removeCallbacks(updateRunnable);
    }


    /**
     * Keeps at most one pending startup check. While checkScheduled is true further calls return
     * at once, so the removeCallbacks below only matters after a cancel or completion has cleared
     * the flag.
     */
    public void scheduleTimeoutTask() {
        if (checkScheduled) return;
        checkScheduled = true;

        if (pendingRunnable != null){
            mainHandler.removeCallbacks(pendingRunnable);
        }

        pendingRunnable = this::runStartupChecks;

        mainHandler.postDelayed(pendingRunnable, 16000); // delay by 16 sec
    }
    /**
     * Ordered start gates; the first one that fails returns false. Platform support, config
     * reload, network, restriction state, the disabled-profile flag and credentials are checked in
     * that order. Only the unsupported and restricted branches also send a disconnect intent.
     */
    public final boolean canStartConnection() {

        if (!Logger.isSupported()) {
            submitDisconnectIntent();
            Logger.log(StringDecoder.decode("", ""), new String(new byte[]{}) + " " + resString(StringRes.not_supported));
            addlogInfo(StringDecoder.decode("", "") + new String(new byte[]{}) + " " + resString(StringRes.not_supported));
            return false;
        }

        if(!reLoad_Configs()){
            Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }

        if (!Logger.isNetworkAvailable(this)) {
            Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }

        if (Logger.isRestricted(this)) {
            Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            progressBar.setProgressWithAnimation(0f);
            submitDisconnectIntent();
            return false;
        }

        // The status-row visibility is set here as a side effect, even when a later gate then
        // refuses the start.
        findViewById(ViewIds.connection_status).setVisibility(getNetworkIndex());

        if (getPref().getBoolean(KEY_PROFILE_DISABLED, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            // A disabled profile opens the retry dialog. Only a passing probe, or closing that
            // dialog, calls enableAllowed.
            showRetryDialog();
            return false;
        }

        // Both branches apply the same three tests. Both auth config values must be non-empty,
        // neither stored credential may fully match matchesPattern, and each must be at least 2
        // characters long; a username of "a" fails.
        if (getConfig().isAuthRequired()) {
            String username = getPref().getString(StringDecoder.decode("", ""), "");
            String password = getPref().getString(StringDecoder.decode("", ""), "");

            boolean authFilesEmpty = getConfig().getValueForKey(KEY_AUTH_PRIMARY).isEmpty() || getConfig().getValueForKey(KEY_AUTH_SECONDARY).isEmpty();
            boolean credentialsInvalid = matchesPattern(username) || matchesPattern(password);
            boolean credentialsTooShort = username.length() < 2 || password.length() < 2;

            if (authFilesEmpty || credentialsInvalid || credentialsTooShort) {
                Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return false;
            }
        }

        else {
            boolean authFilesEmpty = getConfig().getValueForKey(KEY_AUTH_PRIMARY).isEmpty() || getConfig().getValueForKey(KEY_AUTH_SECONDARY).isEmpty();
            boolean credentialsInvalid = matchesPattern(getPref().getString(StringDecoder.decode("", ""), "")) || matchesPattern(getPref().getString(StringDecoder.decode("", ""), ""));
            boolean credentialsTooShort = getPref().getString(StringDecoder.decode("", ""), "").length() < 2 || getPref().getString(StringDecoder.decode("", ""), "").length() < 2;

            if (authFilesEmpty || credentialsInvalid || credentialsTooShort) {
                Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Entry point for the connect button. It always clears a stored counter, the static byte
     * counters and the connection stats first. With an active tunnel it stops the service and the
     * stats loop; otherwise it may clear the log and then connects only when canStartConnection
     * passes.
     */
    public final void toggleVpn() {
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        sentBytes = receivedBytes = 0;
        resetConnectionStats();
        if (AppUtils.isVpnActive()) {
            stopVpnService();
            stopStatsUpdates();
        } else {
            if (getConfig().isResetEnabled())
                logAdapter.reset();

            if (canStartConnection()) {
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    getConfig().getConnectionMode().equals(StringDecoder.decode("", ""));
                }
                prepareAndConnect();
            }
        }
    }


    /**
     * Three seconds later, scheduleStartup checks for an app update unless a check is already
     * running. Two seconds after that it loads the profile unless a load is running, so one call
     * leads to work at about 3 s and 5 s.
     */
    public final void scheduleStatusRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(() -> scheduleStartup(handler), 3000);
    }

    /**
     * Shows the first typedIndex + 1 characters, with the index read when this runs on the UI
     * thread; for "abc" at index 1 that is "ab". An index past the end throws, which is ignored,
     * so the text stays as it was.
     */
    public final void animateText(TextView textView, String animateText){
        try {
            textView.setText(animateText.substring(0, typedIndex + 1));
        } catch (Exception ignored) {

        }
    }


    /**
     * Last download total from onByteCountUpdate. updateTrafficViews feeds it to inPanel.
     */
    public float downloadTotal = 0.0F;
    /**
     * Cursor for animateTyping. The worker thread advances it, and showTypedPrefix reads it on the
     * UI thread.
     */
    public int typingIndex = 0;

    /**
     * Order of the start sequence: reset rotation and randomisation, prepare the connection,
     * update the session, start the status checker, load the extra config for the matching VPN
     * mode, and finally start the service with the start action.
     */
    public final void startConnection() {
        TunnelUtils.restartRotateAndRandom();
        prepareConnection();
        SessionManager.getInstance().getSession().update();
        startStatusCheck();
        if (getConfig().getVpnMode().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        startService(new Intent(this, PrideVexService.class)
                .setAction(StringDecoder.decode("", "")));
    }

    /**
     * Acts only when b is true. It returns the connect area to its idle look: no pulse, idle
     * background, empty ring, stopped spinner, zero totals, the reset status text, and cleared
     * delay tests.
     */
    public final void resetConnectionUi(boolean b) {
        if (b) {
            connectButton.clearAnimation();
            findViewById(ViewIds.connectContainer)
                    .setBackgroundResource(Drawables.connectBackground);
            progressBar.setProgressWithAnimation(0);
            if (loadingView.isRunning()) {
                loadingView.stop();
            }
            downloadTotal = 0;
            uploadTotal = 0;
            // This local variable shadows the statusLabel field and is looked up by its own view
            // id.
            TextView statusLabel = findViewById(ViewIds.statusLabel);
            statusLabel.setText(StringDecoder.decode("", ""));
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }

            clearAllTestDelay();

        }
    }

    // Reveals the text one character at a time, 30 ms apart
    public final void typeText(String s, TextView view) {
        // Runs on the worker thread started from showDownloadDialog and blocks it about 30 ms per
        // character; a 40-character URL takes about 1.2 s. typedIndex is written here and read
        // later by animateText, so a post may draw a longer prefix than the one current when it
        // was queued. Interrupts are swallowed, so the loop ends only at the text length.
        int index = 0;
        while (true) {
            typedIndex = index;
            if (typedIndex >= s.length()) {
                return;
            }
            uiHandler.post(() -> animateText(view, s));
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {}
            index = typedIndex + 1;
        }
    }

    /**
     * Starts a StatusChecker only when none is running (a static flag), so repeated connects share
     * one checker. Its integer states are passed to handleStateTransition.
     */
    public final void startStatusCheck() {
        prepareStatusCheck();
        if (!StatusChecker.running) {
            new StatusChecker(state -> handleStateTransition(state)).start();
        }
    }

    /**
     * Zeroes both totals and resets both panels. onResume calls it when no tunnel is active.
     */
    public final void resetTrafficViews() {
        downloadTotal = 0;
        uploadTotal = 0;
        inPanel.reset();
        linearOutView.reset();
    }

    /**
     * Stops the tunnel when the service is active, then removes the task and ends the process with
     * exit status 0.
     */
    public final void onExitClicked(View view) {
        if (PrideVexService.isActive()) {
            stopConnection();
        }
        finishAndRemoveTask();
        System.exit(0);
        dialog.dismiss();
    }

    /**
     * VpnService.prepare returns an intent while the user has not yet granted VPN consent. That
     * intent is launched with request code 1, and onActivityResult calls this method again on
     * RESULT_OK, when prepare returns null. If no consent screen exists, the method returns
     * without connecting.
     */
    public final void prepareAndConnect() {
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            try {
                startActivityForResult(prepare, 1);
            } catch (ActivityNotFoundException e) {
            }
            return;
        }
        // In the matching VPN mode, when removeServer returns true, the connection starts directly
        // without the URL check below.
        if (getConfig().getVpnMode().equals(StringDecoder.decode("", "")) && removeServer()) {
            startConnection();
            return;
        }
        String notsceurl = getPref().getString(StringDecoder.decode("", ""), "");
        // When the stored URL contains any of six decoded markers, the confirm dialog opens
        // instead. Its accept button runs the proxy probe, and the connection is not started on
        // this path.
        if (notsceurl.contains(StringDecoder.decode("", "")) || notsceurl.contains(StringDecoder.decode("", "")) || notsceurl.contains(StringDecoder.decode("", "")) || notsceurl.contains(StringDecoder.decode("", "")) || notsceurl.contains(StringDecoder.decode("", "")) || notsceurl.contains(StringDecoder.decode("", ""))) {
            showConfirmDialog();
        } else {
            startConnection();
        }
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Launches an activity from a decoded action and category in a new task, then closes the
     * shared dialog.
     */
    public final void onLaunchClicked(View view) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.addCategory(StringDecoder.decode("", ""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * String.matches must match the whole string, so the regex assembled from three decoded parts
     * is anchored at both ends.
     */
    public final boolean matchesPattern(String str) {
        String middle = StringDecoder.decode("", "");
        return str.matches(StringDecoder.decode("", "") + middle + StringDecoder.decode("", ""));
    }

    /**
     * Stores the checked button's index, then re-derives the selected network's type and checks
     * the matching button. check() on a different button calls this method again with that id, so
     * the stored index ends up following the network's type rather than the tap. The chain stops
     * when check() targets the already checked button, which fires no callback.
     */
    public final void onTunnelTypeChecked(RadioGroup group, int selectedId) {

        getEditor().putInt(StringDecoder.decode("", ""), tunnelTypeIndex(selectedId)).apply();
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        autoConnectSwitch.setVisibility(View.GONE);

        getPref().getBoolean(StringDecoder.decode("", ""), false);
        try {
            // getJSONObject throws JSONException when the stored position is past the end of the
            // network array, and the catch below then falls back to the first button.
            JSONObject jSONObject = networkArrayDragaPosition().getJSONObject(getPref().getInt(StringConstants.KEY_NETWORK_POSITION, 0));
            String tunnelType = formatStatus(jSONObject);
            // Select the radio button that matches the server's tunnel type
            if (tunnelType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeSecond);
            } else if (tunnelType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeFourth);
            } else if (tunnelType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeFifth);
            } else if (tunnelType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeSixth);
            } else if (tunnelType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeSeventh);
            } else {
                // When the type label matches none of the five, an integer field of 2 picks the
                // third button and anything else the first. Only in this fallback does the switch
                // become visible again.
                if (jSONObject.getInt(StringDecoder.decode("", "")) == 2) {
                    this.radioGroup.check(ViewIds.tunnelTypeThird);
                    ((TextView) findViewById(ViewIds.tunnelTypeLabel)).setText(StringDecoder.decode("", ""));
                } else {
                    ((TextView) findViewById(ViewIds.tunnelTypeLabel)).setText(StringDecoder.decode("", ""));
                    this.radioGroup.check(ViewIds.tunnelTypeFirst);
                }
                autoConnectSwitch.setVisibility(View.VISIBLE);
            }
        } catch (JSONException x) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            radioGroup.check(ViewIds.tunnelTypeFirst);
            autoConnectSwitch.setVisibility(View.VISIBLE);
        }
        // Load config file
        reLoad_Configs();
        loadServerList();
        refreshSelectedItem();
        // The title uses the id this call received. In a nested call it follows the last id
        // checked.
        titleText.setText(StringConstants.TUNNEL_TYPE_NAMES[tunnelTypeIndex(selectedId)]);
        updateServerInfo();
        // Resets the stored protocol and mode selections and both spinners to 0 for the new tunnel
        // type.
        getEditor().putInt(StringConstants.KEY_PROTOCOL_SELECTION, 0).apply();
        getEditor().putInt(StringConstants.KEY_MODE_SELECTION, 0).apply();
        protocolSpinner.setSelection(0);
        modeSpinner.setSelection(0);
    }

    /**
     * Removes a queued runStartupChecks and clears both guards, so the next scheduleTimeoutTask
     * can post again. stopConnection calls it.
     */
    public final void cancelPendingCheck() {
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        startupRunning = false;
        checkScheduled = false;
    }

    /**
     * isFileChosen actually holds AppUtils.isVpnActive(). While a tunnel is active every input is
     * disabled and the credential fields use the alternate accent. After that it re-themes and
     * updates the connect button for that state.
     */
    public final void refreshControls() {
        boolean isFileChosen = AppUtils.isVpnActive();
        headerLayout.setEnabled(!isFileChosen);
        bottomLayout.setEnabled(!isFileChosen);
        usernameEdit.setEnabled(!isFileChosen);
        passwordField.setEnabled(!isFileChosen);
        protocolSpinner.setEnabled(!isFileChosen);
        modeSpinner.setEnabled(!isFileChosen);
        autoConnectSwitch.setEnabled(!isFileChosen);


        titleText.setEnabled(!isFileChosen);
        // Tint the status icon green or red by the connection flag
        ((ImageView) findViewById(ViewIds.statusIcon)).setColorFilter(connected ? Color.GREEN : Color.RED, PorterDuff.Mode.SRC_IN);
        // Label colours are set again on every call, so a theme change shows up on the next state
        // update.
        countryText.setTextColor(getConfig().getAlternateColor());
        portText.setTextColor(getConfig().getAlternateColor());
        usernameEdit.setTextColor(!isFileChosen ? getConfig().getAlternateColor() : getConfig().getAccentColorAlt());
        passwordField.setTextColor(!isFileChosen ? getConfig().getAlternateColor() : getConfig().getAccentColorAlt());
        usernameEdit.setHintTextColor(getConfig().getAccentColorAlt());
        passwordField.setHintTextColor(getConfig().getAccentColorAlt());

        ((TextView) findViewById(ViewIds.primaryLabel)).setText(AppUtils.getPrimaryLabel());
        ((TextView) findViewById(ViewIds.secondaryLabel)).setText(AppUtils.getSecondaryLabel());
        // Re-themes with the dark accent on every call. This resets any colour applied by
        // onColorSelection that was not saved.
        applyThemeColors(getConfig().getAccentColorDark());
        updateConnectionState(isFileChosen);

    }

    /**
     * Stores the switch state and checks the third or the first button. That check fires
     * onTunnelTypeChecked, which can move the selection again to match the network's type.
     */
    public final void onTunnelSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor editor = getEditor();
        if (isChecked) {
            editor.putBoolean(StringDecoder.decode("", ""), true).apply();
            radioGroup.check(ViewIds.tunnelTypeThird);
        } else {
            editor.putBoolean(StringDecoder.decode("", ""), false).apply();
            radioGroup.check(ViewIds.tunnelTypeFirst);
        }
    }

    /**
     * Zeroes the byte counters and a stored counter, cancels the pending startup check and sends
     * the disconnect intent. Stats updates keep running until stopStatsUpdates.
     */
    public void stopConnection() {
        sentBytes = 0L;
        receivedBytes = 0L;
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        cancelPendingCheck();
        submitDisconnectIntent();

    }

    /**
     * Callback from resolveExternalPkiAlias with its message. It copies the primary config value
     * into appSettings, reads it back with other stored settings, and passes everything
     * positionally to submitConnectIntent, whose parameter order must match. The last argument is
     * the GUI version for a decoded label.
     */
    public final void submitConnection(String message) {
        String versionLabel = StringDecoder.decode("", "");
        appSettings.put(StringDecoder.decode("", ""), getConfig().getValueForKey(StringConstants.CONFIG_KEY_PRIMARY));
        String primaryValue = getConfig().getValueForKey(StringConstants.CONFIG_KEY_PRIMARY);
        String secondaryValue = getConfig().getValueForKey(StringConstants.CONFIG_KEY_SECONDARY);

        String cachedHost = getConfig().getCachedHost();
        String storedValue = appSettings.get(StringDecoder.decode("", ""));
        String storedExtra = appSettings.get(StringDecoder.decode("", ""));
        String storedOption = appSettings.get(StringDecoder.decode("", ""));

        submitConnectIntent(cachedHost, null, storedValue,
                appSettings.get(StringDecoder.decode("", "")), storedExtra, primaryValue, secondaryValue, false, null, null, message,
                storedOption, null, null, null, true, get_gui_version(versionLabel));

    }

    /**
     * Called from showServerDialog, where the first EditText is the port field, so its trimmed
     * text is parsed as the retry limit; empty text uses a decoded default. Non-numeric text
     * throws NumberFormatException after the checkbox and both strings have been stored, and the
     * dialog then stays open.
     */
    public final void onRetrySettingsSaved(EditText retriesEdit, EditText firstEdit, EditText secondEdit, AlertDialog retryDialog, View view) {
        String retries = retriesEdit.getText().toString().trim();
        // setChecked fires onAutoConnectChanged before the explicit write below. While a tunnel is
        // active that listener resets the box to the stored value.
        autoConnectBox.setChecked(true);
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        getEditor().putString(StringDecoder.decode("", ""), firstEdit.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("", ""), secondEdit.getText().toString().trim()).apply();
        getConfig().setMaxRetries(Integer.parseInt(retries.isEmpty() ? StringDecoder.decode("", "") : retries));
        retryDialog.dismiss();
    }

    /**
     * Registers this activity as both stats callback and stats listener with AppUtils.
     */
    public final void registerStatusListeners() {
        AppUtils.registerStatsCallback(this);
        AppUtils.registerStatsListener(this);
    }

    /**
     * Skips the panel animation while the activity is stopped. The totals keep updating, so the
     * panels catch up on the next foreground tick.
     */
    public final void updateTrafficViews() {
        if (!inBackground) {
            inPanel.update(downloadTotal);
            linearOutView.update(uploadTotal);
        }
    }

    /**
     * Unchecking fires onAutoConnectChanged first, and then false is stored explicitly.
     */
    public final void onRetrySettingsCancelled(AlertDialog retryDialog, View view) {
        autoConnectBox.setChecked(false);
        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
        retryDialog.dismiss();
    }

    /**
     * Maps the seven tunnel-type buttons to 0 to 6 in order; an unknown id returns 0. The stored
     * value later indexes TUNNEL_TYPE_NAMES and the seven-entry id array in onCreate.
     */
    public final int tunnelTypeIndex(int id) {
        if (id == ViewIds.tunnelTypeFirst) {
            return 0;
        } else if (id == ViewIds.tunnelTypeSecond) {
            return 1;
        } else if (id == ViewIds.tunnelTypeThird) {
            return 2;
        } else if (id == ViewIds.tunnelTypeFourth) {
            return 3;
        } else if (id == ViewIds.tunnelTypeFifth) {
            return 4;
        } else if (id == ViewIds.tunnelTypeSixth) {
            return 5;
        } else if (id == ViewIds.tunnelTypeSeventh) {
            return 6;
        }
        return 0;
    }

    /**
     * Marks the config as allowed and sets autoStart. Failures are ignored, and autoStart then
     * stays unchanged.
     */
    public final void enableAllowed() {
        try {
            PreferenceStore conf = getConfig();
            conf.setAllowed(Boolean.TRUE);
            autoStart = true;
        } catch (Exception e) {
        }
    }

    // Number of days from now until the given date
    public final String daysRemaining(String str) {
        // Keeps the text before the first space, then splits the date by a decoded separator into
        // year, 1-based month and day. Calendar.set keeps the current time of day, so the
        // difference divided by 86400000 counts whole days, truncated toward zero. Parts 2030, 1,
        // 10 become Calendar(2030, 0, 10), giving 2 when checked on 8 January; past dates give
        // negative counts, and fewer than three numeric parts throw.
        String separator = " ";
        if (str.contains(separator)) {
            str = str.split(separator)[0];
        }

        String[] split = str.split(StringDecoder.decode("", ""));
        Calendar instance = Calendar.getInstance();
        instance.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));

        return String.format(StringDecoder.decode("", ""), (instance.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000L);
    }

    public final void onDialogCloseClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Parses with one pattern and formats with another, both in the default locale. parse reads
     * from the start and ignores trailing text; text that cannot be parsed is returned unchanged.
     */
    public final String reformatDate(String str) {
        try {
            Date parse = new SimpleDateFormat(StringDecoder.decode("", "")).parse(str);
            return new SimpleDateFormat(StringDecoder.decode("", "")).format(parse);

        } catch (ParseException e) {
            return str;
        }
    }

    /**
     * Opens str only when it starts with the decoded prefix and some activity can handle it, so
     * the view intent is never fired without a handler. Failures are ignored, and the shared
     * dialog is always closed.
     */
    public final void onLinkClicked(String str, View view) {
        if (str.startsWith(StringDecoder.decode("", ""))) {
            try {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(str));
                intent.addCategory(StringDecoder.decode("", ""));
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        }
        dialog.dismiss();
    }

    public final void onDialogCancelClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Applies each object's fields to the config in order, so with several objects the last one
     * wins. A missing field throws JSONException, which is logged, and setters already called stay
     * applied. A non-numeric retry value throws NumberFormatException, which this catch does not
     * handle, so it reaches the caller.
     */
    public final void applyRemoteSettings(String str) {
        try {
            JSONArray jSONArray = new JSONArray(str.trim());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                getConfig().setLanguage(jSONObject.getString(StringDecoder.decode("", "")));
                getConfig().setAutoRotate(jSONObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setRequireWifi(jSONObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setUseIpv6(jSONObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setAdsEnabled(jSONObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setPassphrase(jSONObject.getString(StringDecoder.decode("", "")));
                getConfig().setTlsVerify(jSONObject.getBoolean(StringDecoder.decode("", "")));
                getConfig().setProxyHost(jSONObject.getString(StringDecoder.decode("", "")));
                String retries = jSONObject.getString(StringDecoder.decode("", ""));
                // Empty retry text uses a decoded default; otherwise the same field is read again
                // and parsed.
                getConfig().setMaxRetries(Integer.parseInt(retries.isEmpty() ? StringDecoder.decode("", "") : jSONObject.getString(StringDecoder.decode("", ""))));
                getConfig().setLastToken(jSONObject.getString(StringDecoder.decode("", "")));
                getConfig().setEnterpriseId(jSONObject.getString(StringDecoder.decode("", "")));
                getConfig().setLastVersion(jSONObject.getInt(StringDecoder.decode("", "")));
                getConfig().setReconnect(jSONObject.getBoolean(StringDecoder.decode("", "")));
            }
        } catch (JSONException e) {
            Logger.log(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Math.min clamps the end index, so a late step shows the full text: index 5 on "abc" gives
     * "abc".
     */
    public final void showTypedPrefix(TextView textView, String str) {
        try {
            textView.setText(str.substring(0, Math.min(typingIndex + 1, str.length())));
        } catch (Exception ignored) {}
    }

    /**
     * Maps an integer field with values 0, 1 and 2 to three decoded labels; any other value gets a
     * fourth. A missing field throws JSONException to the caller.
     */
    public final String buildStatusText(JSONObject jsonObject) throws JSONException {
        String string;
        if (jsonObject.getInt(StringDecoder.decode("", "")) == 0) {
            string = StringDecoder.decode("", "");
        } else if (jsonObject.getInt(StringDecoder.decode("", "")) == 1) {
            string = StringDecoder.decode("", "");
        } else if (jsonObject.getInt(StringDecoder.decode("", "")) == 2) {
            string = StringDecoder.decode("", "");
        } else {
            string = StringDecoder.decode("", "");
        }
        return string;
    }

    // Posts one step of the typing effect every 30 ms
    public final void animateTyping(String text, Handler handler, TextView textView) {

        // Runs on a worker thread. The loop advances the shared typingIndex field itself, so each
        // posted step reads whatever index is current when it runs. When the loop ends the index
        // equals the text length, and the clamp in showTypedPrefix makes late steps show the full
        // text.
        for (typingIndex = 0; typingIndex < text.length(); typingIndex++) {

            handler.post(() -> showTypedPrefix(textView, text));

            try {
                Thread.sleep(30); // Delay between each character
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Replaces the shared dialog with a non-cancelable message dialog. message is shown at once,
     * while title is typed character by character on a worker thread. The card button launches an
     * activity through onLaunchClicked and is hidden when message equals a decoded value.
     */
    public final void showMessage(String message, String title) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(this)
                .inflate(LayoutIds.dialog_message, null);
        dialog = new AlertDialog.Builder(this)
                .create();

        RelativeLayout cardTitle = dialogView.findViewById(ViewIds.card_title);
        TextView textMessage = dialogView.findViewById(ViewIds.text_message);
        TextView textTitle = (TextView) dialogView.findViewById(ViewIds.text_title);
        TextView textHeader = dialogView.findViewById(ViewIds.text_header);
        textTitle.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.dialog_top_bar).setBackgroundColor(getConfig().getAccentColor());
        cardTitle.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        textHeader.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        textMessage.setText(message);
        textHeader.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialog_secondary).setVisibility(View.GONE);
        cardTitle.setOnClickListener(this::onLaunchClicked);
        if (message.equals(StringDecoder.decode("", ""))) {
            cardTitle.setVisibility(View.GONE);
        }
        // Must be called on the UI thread, since this Handler binds to the caller's looper and the
        // typing steps are posted to it.
        Handler handler = new Handler();
        new Thread(() -> {
            animateTyping(title, handler, textTitle);
        }).start();

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        dialog.show();

    }

    /**
     * Copies the service's running state into the config. Any exception records false.
     */
    public final void refreshServiceStarted() {
        try {
            getConfig().setServiceStarted(PrideVexService.isRunning());
        } catch (Exception e) {
            getConfig().setServiceStarted(false);
        }
    }

    /**
     * Opens the web screen with the stored URL as an extra, then closes the shared dialog.
     */
    public final void onOpenWebClicked(View view) {
        startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""), getPref().getString(StringConstants.KEY_WEB_URL, "")));
        dialog.dismiss();
    }

    /**
     * Copies the subscription state into the config. Any exception records false.
     */
    public final void refreshSubscriptionStatus() {
        try {
            getConfig().setSubscribed(SubscriptionChecker.isSubscribed());
        } catch (Exception e) {
            getConfig().setSubscribed(false);
        }
    }

    /**
     * Same clamped-prefix step as showTypedPrefix, using revealIndex, which animateReveal
     * advances.
     */
    public final void revealText(TextView textView, String text) {
        try {
            textView.setText(text.substring(0, Math.min(revealIndex + 1, text.length())));
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes the app signature to the native hd check and stores the result. Any exception records
     * false.
     */
    public final void refreshNativeCheck() {
        try {
            getConfig().setNativeVerified(hd(CipherUtils.getAppSignature()));
        } catch (Exception e) {
            getConfig().setNativeVerified(false);
        }
    }

    /**
     * Same 30 ms reveal loop as animateTyping, but on its own revealIndex, so the loading dialog
     * and the message dialog do not share a cursor.
     */
    public final void animateReveal(String text, Handler handler, TextView textView) {

        for (revealIndex = 0; revealIndex < text.length(); revealIndex++) {

            handler.post(() -> {
                revealText(textView, text);

            });

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each branch closes the drawer first. Returning false, as the settings and failed
        // system-settings branches do, keeps the tapped item from showing as selected.
        int id = menuItem.getItemId();
        Intent intent;
        if (id == ViewIds.nav_settings) {
            closeDrawer();
            // The settings screen is chosen by VPN type: one of two dedicated screens for the two
            // decoded types, otherwise the advanced settings screen.
            if (getConfig().getVpnType().equals(StringDecoder.decode("", ""))) {
                intent = new Intent(this, OpenVPNPrefs.class);
                startActivity(intent);
                return false;
            }
            if (getConfig().getVpnType().equals(StringDecoder.decode("", ""))) {
                intent = new Intent(this, v2raySettingsActivity.class);
                startActivity(intent);
                return false;
            }
            intent = new Intent(this, advanceSettings.class);
            startActivity(intent);

        } else if (id == ViewIds.nav_config) {
            closeDrawer();
            // The host, user and port dialog opens only when AppUtils reports the app unlocked.
            if (!AppUtils.isLocked()) {
                showServerDialog();
            }
        } else if (id == ViewIds.nav_info) {
            closeDrawer();
            showInfoDialog();
        } else if (id == ViewIds.nav_share) {
            closeDrawer();
            shareApp();
        } else if (id == ViewIds.nav_update) {
            closeDrawer();
            // Starts the 3 s and 5 s refresh chain and also downloads the profile right away,
            // showing the progress sheet.
            scheduleStatusRefresh();
            downloadAndApplyProfile();

        } else if (id == ViewIds.nav_theme) {
            closeDrawer();
            new ColorChooserFragment().preselect(getConfig().getAccentColor()).show(getSupportFragmentManager(), StringDecoder.decode("", ""));
        } else if (id == ViewIds.nav_system_settings) {
            closeDrawer();
            // One intent is reused for both attempts. setClassName replaces the component, so the
            // second attempt targets only the fallback settings screen.
            intent = new Intent(StringDecoder.decode("", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                closeDrawer();
                intent.setClassName(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                );
                startActivity(intent);
            } catch (Exception e) {
                try {
                    closeDrawer();
                    intent.setClassName(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    );
                    startActivity(intent);
                } catch (Exception ex) {
                    // When both settings screens fail to open, an error message is shown and false
                    // is returned.
                    Logger.showMessage(resString(StringRes.error),
                            StringDecoder.decode("", ""));
                    return false;
                }
            }
        } else if (id == ViewIds.nav_tethering) {
            closeDrawer();
            intent = new Intent(this, wifiTethering.class);
            startActivity(intent);

        } else if (id == ViewIds.nav_dns) {
            closeDrawer();
            intent = new Intent(this, dnsActivity.class);
            startActivity(intent);
        } else if (id == ViewIds.nav_logout) {
            closeDrawer();
            Logger.showMessage(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            // After the message, returnToLogin(false) stores the flag and leaves for the login
            // screen after three seconds.
            returnToLogin(false);

        } else if (id == ViewIds.nav_app_manager) {
            closeDrawer();
            if (AppUtils.isLocked()) {
                return true;
            }
            intent = new Intent(this, PrideVexAppManager.class);
            startActivity(intent);

        }
        return true;
    }

    public final void refreshServiceLoaded() {
        try {
            getConfig().setServiceLoaded(PrideVexService.isLoaded());
        } catch (Exception e) {
            getConfig().setServiceLoaded(false);
        }
    }

    /**
     * Used by the confirm dialog's cancel button and by the exit dialog's cancel button. In both
     * it stops a running connection before closing the shared dialog.
     */
    public final void onCancelClicked(View view) {
        if (PrideVexService.isRunning()) {
            stopConnection();
        }
        dialog.dismiss();
    }

    @Override
    public void onByteCountUpdate(long downloadRateBps, long uploadRateBps, long downloadTotalBytes, long uploadTotalBytes) {
        // Totals are kept for the traffic panels; updateTrafficViews reads them on the next tick.
        downloadTotal = downloadTotalBytes;
        uploadTotal = uploadTotalBytes;

        // Totals are formatted with true and per-second rates with false. downloadLabel shows the
        // upload total.
        String download = PreferenceStore.formatBytes(downloadTotalBytes, true);
        String upload = PreferenceStore.formatBytes(uploadTotalBytes, true);

        bottomText.setText(PreferenceStore.formatBytes(downloadRateBps, false));
        outBytesView.setText(PreferenceStore.formatBytes(uploadRateBps, false));
        downRateView.setText(download);
        downloadLabel.setText(upload);
        // Concatenating a float prints its raw value: 1048576 bytes prints "1048576.0", and values
        // of 10,000,000 or more print in E notation, such as "1.0E7".
        downTotalView.setText(downloadTotal + StringDecoder.decode("", ""));
        statusLabel.setText(uploadTotal + StringDecoder.decode("", ""));

        TextView timerText = (TextView) findViewById(ViewIds.timer_text);
        // Picks one of two decoded labels, depending on whether both formatted totals equal a
        // decoded value.
        timerText.setText(download.equals(StringDecoder.decode("", "")) && upload.equals(StringDecoder.decode("", "")) ?
                StringDecoder.decode("", "") : StringDecoder.decode("", ""));
    }

    /**
     * Builds an auto-cancelling notification with big-text style and a content intent from
     * PreferenceStore, then posts it under notificationId. Posting the same id again replaces the
     * earlier notification.
     */
    public final void showNotification(int iconRes, String title, String message, int notificationId) {
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), BackgroundRes.app_icon))
                .setSmallIcon(iconRes)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(message)
                .setAutoCancel(true);

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        Intent intent = getIntent();
        TaskStackBuilder.create(this).addNextIntent(intent);

        notificationBuilder.setContentIntent(PreferenceStore.createContentIntent(this));

        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));

        // From Android 8 on, a high-importance channel is created on every call. Creating an
        // existing channel id does not change its importance, so the first creation fixes how loud
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(StringRes.channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(StringDecoder.decode("", ""), channelName, importance);

            channel.setDescription(resString(StringRes.channel_description));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);

            notificationBuilder.setChannelId(StringDecoder.decode("", ""));

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            // Before channels, sound, vibration and lights come from the notification defaults.
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Used by the confirm dialog's OK button. It stops a running connection, then closes the
     * shared dialog.
     */
    public final void onStopClicked(View view) {
        if (PrideVexService.isRunning()) {
            stopConnection();
        }
        dialog.dismiss();
    }

    /**
     * Sets checkingRemote and registers the listener before starting the fetch, so no callback is
     * missed. Both callbacks clear the flag and cancel the job in finally.
     */
    public final void checkAppUpdate() {

        CheckAppRemote remote = new CheckAppRemote(this, getConfig().getVpnType(), connected);
        checkingRemote = true;
        remote.setListener(new CheckAppRemote.Listener() {
            @Override
            public void onError(String errorMessage) {
                try {
                    OpenVPNClient.setCheckingRemote(OpenVPNClient.this, false);
                    StringDecoder.decode("", "");
                    errorMessage = StringDecoder.decode("", "") + errorMessage;

                } finally {
                    remote.cancelJob();
                }
            }

            @Override
            public void onData(
                    boolean isNewUpdateAvailable,
                    String updateVersion,
                    String remoteURL,
                    String servername, String cityName,
                    boolean isPremiumDate,
                    String firebasePath) {
                try {
                    OpenVPNClient.setCheckingRemote(OpenVPNClient.this, false);
                    getConfig().setPremium(
                            isPremiumDate);
                    // Server name and city are stored only when the name is non-empty and has
                    // changed, so a new city arriving with an unchanged name is not saved.
                    if (!servername.isEmpty() && !servername.equals(getPref().getString(StringConstants.KEY_SERVER_NAME, ""))) {
                        getEditor().putString(StringConstants.KEY_SERVER_NAME, servername).apply();
                        getEditor().putString(StringConstants.KEY_CITY_NAME, cityName).apply();
                    }
                    // The stored path and remote URL are updated only when the new value is
                    // non-empty and different from the stored one, so an empty answer never clears
                    // them.
                    if (!firebasePath.isEmpty() && !firebasePath.equals(getPref().getString(StringConstants.KEY_FIREBASE_PATH, ""))) {
                        getEditor().putString(StringConstants.KEY_FIREBASE_PATH, firebasePath).apply();
                    }

                    if (!remoteURL.isEmpty() && !remoteURL.equals(getPref().getString(StringConstants.KEY_REMOTE_URL, ""))) {
                        getEditor().putString(StringConstants.KEY_REMOTE_URL, remoteURL).apply();
                    }
                    // An update dialog shows the version as its typed title, through the
                    // forwarder's argument order.
                    if (isNewUpdateAvailable) {
                        OpenVPNClient.showUpdateDialog(OpenVPNClient.this, StringDecoder.decode("", ""),
                                updateVersion);
                    }
                } finally {
                    remote.cancelJob();
                }
            }
        });
        // Without network the flag is cleared at once and a message is shown instead of fetching.
        if (Logger.isNetworkAvailable(this)) {
            try {
                remote.startFetch();
            } catch (Exception ignored) {
                checkingRemote = false;
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        } else {
            checkingRemote = false;
            Logger.showMessage(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
    }

    /**
     * Guarded against re-entry. It refreshes remote info, starts the refresh chain and may
     * schedule a keep-alive reconnect. Exceptions are swallowed, and finally clears both guards so
     * scheduleTimeoutTask can post again.
     */
    public final void runStartupChecks() {
        if (startupRunning) {
            return;
        }
        startupRunning = true;
        try {
            updateRemoteInfo();
            scheduleStatusRefresh();
            scheduleAutoReconnect();
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.getMessage();
        } finally {
            startupRunning = false;
            checkScheduled = false;
        }
    }

    //region state

    @Override
    public void onStateChanged(String hostName, String type_name, int port, VpnState state) {
        // May be called off the UI thread. The speed test runs here directly on CONNECTED when a
        // stored counter is 0, while all view work is posted through uiHandler.
        if (state.equals(VpnState.CONNECTED)) {
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                SpeedtestUtil.testConnection(this, state.equals(VpnState.CONNECTED));
            }
        }
        uiHandler.post(() -> updateStatusUi(state, hostName));


    }

    /**
     * Two jobs on one Handler. At 10 s an update check runs, with a profile load 3 s later. At 37
     * s another update check runs, with a profile load 2 s later. Each load is skipped while one
     * is already running.
     */
    public final void applyDefaults() {
        Handler handler = new Handler();
        handler.postDelayed(() -> scheduleProfileCheck(handler), 10000);
        handler.postDelayed(() -> scheduleProfileLoad(handler), 37000);
    }

    /**
     * Checker state 1 refreshes remote info, but only while connected and with IP checks on. State
     * 2 starts the refresh chain unless a profile load is running. Other values are ignored.
     */
    public final void handleStateTransition(int state) {
        if (state == 1) {
            if (connected) {
                if (getConfig().isIpCheckEnabled()) {
                    updateRemoteInfo();
                }
            }
        } else if (state == 2) {
            if (!profileLoading) {
                scheduleStatusRefresh();
            }
        }
    }

    /**
     * Parses the stored latest version, using a decoded default when it is empty, and starts the
     * update when it is above APP_VERSION_CODE; a stored "42" with code 40 starts the update. Any
     * failure, including non-numeric text, is rethrown as RuntimeException, and from onCreate that
     * ends activity creation.
     */
    public final void checkUpdateNeeded() {
        try {
            int completeVersion = 0;
            String completeVersionString = getPref().getString(StringConstants.KEY_LATEST_VERSION, StringDecoder.decode("", ""));
            if (completeVersionString.isEmpty()) {
                completeVersionString = StringDecoder.decode("", "");
            }
            completeVersion = Integer.parseInt(completeVersionString);
            if (APP_VERSION_CODE < completeVersion) {
                startUpdate(getPref().getString(StringConstants.KEY_UPDATE_LINK, StringDecoder.decode("", "")),
                        getPref().getString(StringConstants.KEY_UPDATE_NOTES, ""));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);

        }
    }

    public final void updateStatusUi(VpnState state, String hostName) {
        // connected is set first, so refreshControls and applyThemeColors below see the new state.
        connected = state.equals(VpnState.CONNECTED);
        ipView.setText(hostName);

        if (state.equals(VpnState.CONNECTED)) {
            // The host is upper-cased only on CONNECTED. In other states hostName carries the
            // state text and is shown as it is.
            ipView.setText(hostName.toUpperCase());
            ipView.setTextColor(getResources().getColor(ColorIds.green));
            progressBar.setColor(getResources().getColor(ColorIds.green));
            loadingView.setColor(getResources().getColor(ColorIds.green));
        } else if (state.equals(VpnState.DISCONNECTED)) {
            ipView.setTextColor(getResources().getColor(ColorIds.gray));
            loadingView.setColor(getResources().getColor(ColorIds.gray));
            progressBar.setColor(accentColor);
        } else if (state.equals(VpnState.CONNECTING)) {
            progressBar.setColor(getResources().getColor(ColorIds.colorPrimary));
            loadingView.setColor(getResources().getColor(ColorIds.colorPrimary));
            ipView.setTextColor(getResources().getColor(ColorIds.colorPrimary));
        } else if (state.equals(VpnState.WAITING)) {
            ipView.setTextColor(getResources().getColor(ColorIds.icon_color_dark));
            progressBar.setColor(getResources().getColor(ColorIds.icon_color_dark));
            loadingView.setColor(getResources().getColor(ColorIds.icon_color_dark));
        }
        refreshControls();

        if (connected) {
            // The stored counter makes this block run once per connection. The first CONNECTED
            // sets it to 1, later CONNECTED updates skip it, and a disconnect, toggleVpn or
            // stopConnection sets it back to 0.
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    addlogInfo(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), "").replace("\n", StringDecoder.decode("", "")));
                }

                updateRemoteInfo();
                scheduleTimeoutTask();

            }
        } else {
            // The state text is compared with resource strings. A disconnect resets the counter
            // and may reload configs, and an error text shows an error message.
            if (hostName.equals(resString(StringRes.state_disconnected))) {
                getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
                if (getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                    reLoad_Configs();
                }
            } else {
                if (hostName.equals(resString(StringRes.state_error))) {
                    Logger.showMessage(resString(StringRes.error), resString(StringRes.state_error));
                }
            }
        }

        // While the app is locked and a stored value exists, the password field is filled with a
        // decoded text instead of the stored password.
        if (AppUtils.isLocked()) {
            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                passwordField.setText(StringDecoder.decode("", ""));
            }
        }
    }


	/**
	 * Shows the formatted upload total in onByteCountUpdate.
	 */
	public TextView downloadLabel;
	/**
	 * Adapter for serverList. The overflow menu resets it, and expanding the main sheet refreshes
	 * it.
	 */
	public ServerListAdapter logAdapter;




	/**
	 * Must run on a thread with a Looper, since new Handler() binds to it. After three seconds it
	 * closes the shared dialog if it is showing, starts the login screen and finishes this
	 * activity.
	 */
	public final void returnToLogin(boolean value) {
		this.getEditor().putBoolean(StringConstants.loginStateKey, value);
		this.getEditor().apply();
		// Leave for the login screen after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (OpenVPNClient.getProgressDialog(OpenVPNClient.this) != null
						&& OpenVPNClient.getProgressDialog(OpenVPNClient.this).isShowing()) {
					OpenVPNClient.getProgressDialog(OpenVPNClient.this).dismiss();
				}
				OpenVPNClient.this.startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
				OpenVPNClient.this.finish();
			}
		}, 3000L);
	}

	/**
	 * Tints the whole screen. primaryColor is used for accents, and night mode picks the dark or
	 * light panel and navigation resources. While connected, the indicator, ring and spinner use
	 * the connected tint instead of primaryColor.
	 */
	public final void applyThemeColors(int primaryColor) {
		this.titleText.setTextColor(getConfig().getAlternateColor());
		this.bottomText.setTextColor(getConfig().getAlternateColor());
		this.outBytesView.setTextColor(getConfig().getAlternateColor());

		((TextView) this.findViewById(ViewIds.headerTitle)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.headerSubtitle)).setTextColor(getConfig().getAlternateColor());

		this.findViewById(ViewIds.cardTop).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.cardMiddle).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.cardBottom).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.sidePanel).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.panelDark : BackgroundRes.panelLight);

		this.findViewById(ViewIds.sidePanelAlt).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.panelDark : BackgroundRes.panelLight);

		this.findViewById(ViewIds.contentPanel).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.contentDark : BackgroundRes.contentLight);

		this.findViewById(ViewIds.contentPanelAlt).setBackgroundResource(
				getConfig().isNightModeBase() ? BackgroundRes.contentDark : BackgroundRes.contentLight);

		this.findViewById(ViewIds.sheetToggleArea).setBackgroundColor(getResources().getColor(
				getConfig().isNightModeBase() ? ColorIds.sheetDark : ColorIds.sheetLight));

		this.findViewById(ViewIds.dividerAlt).setBackgroundTintList(
				ColorStateList.valueOf(getResources().getColor(
						getConfig().isNightModeBase() ? ColorIds.dividerDark : ColorIds.dividerLight)));

		this.findViewById(ViewIds.indicatorView).setBackgroundTintList(
				ColorStateList.valueOf(connected ? getResources().getColor(ColorIds.connectedTint) : primaryColor));

		this.progressBar.setColor(connected ? getResources().getColor(ColorIds.connectedTint) : primaryColor);
		this.loadingView.setColor(connected ? getResources().getColor(ColorIds.connectedTint) : primaryColor);

		this.findViewById(ViewIds.protocolButton).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.modeButton).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.accentButton).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.toggleFrame).setBackgroundTintList(ColorStateList.valueOf(primaryColor));
		this.findViewById(ViewIds.passwordToggle).setBackgroundTintList(ColorStateList.valueOf(primaryColor));

		((TextView) this.findViewById(ViewIds.protocolLabel)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.modeTitle)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.protocolTitle)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.modeLabel)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.infoLabel)).setTextColor(primaryColor);
		((TextView) this.findViewById(ViewIds.protocolCaption)).setTextColor(primaryColor);

		this.mainStatusText.setTextColor(primaryColor);
		this.menuIcon.setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.protocolLabel).setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.modeLabel).setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.infoLabel).setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.protocolCaption).setBackgroundColor(getConfig().getThemeColorPrimary());

		((ImageView) this.findViewById(ViewIds.protocolIcon)).setColorFilter(getConfig().getThemeColorPrimary(), Mode.SRC_IN);
		((ImageView) this.findViewById(ViewIds.modeIcon)).setColorFilter(getConfig().getThemeColorPrimary(), Mode.SRC_IN);
		((ImageView) this.findViewById(ViewIds.panelIcon)).setColorFilter(primaryColor);
		((ImageView) this.findViewById(ViewIds.passwordIcon)).setColorFilter(primaryColor);

		this.findViewById(ViewIds.buttonTintView).setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColorPrimary()));
		((ImageView) this.findViewById(ViewIds.actionIcon)).setColorFilter(getConfig().getAlternateColor(), Mode.SRC_IN);

		this.menuButton.setColorFilter(getConfig().getAlternateColor(), Mode.SRC_IN);
		this.menuIcon.setColorFilter(getConfig().getAlternateColor(), Mode.SRC_IN);
		this.arrowIcon.setColorFilter(getConfig().isNightModeBase() ? Color.WHITE : Color.BLACK, Mode.SRC_IN);

		this.serverList.setBackgroundColor(getConfig().getThemeColorPrimary());
		this.findViewById(ViewIds.footerView).setBackgroundColor(getConfig().getAccentColor());
		this.backgroundImage.setColorFilter(getConfig().getAccentColorDark(), Mode.SRC_IN);

		// The navigation header is styled inside a try, so a missing header view cannot stop the
		// rest of the theming.
		try {
			View headerView = this.navigationView.getHeaderView(0);
			headerView.findViewById(ViewIds.navHeaderItem).setBackgroundColor(primaryColor);
			this.navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getAlternateColor()));
			this.navigationView.setItemIconTintList(ColorStateList.valueOf(primaryColor));
			this.navigationView.setBackgroundResource(
					getConfig().isNightModeBase() ? BackgroundRes.navDark : BackgroundRes.navLight);
		} catch (Exception ignored) {
		}
	}

	/**
	 * True when the start-side drawer is open; onBackPressed and onResume use it.
	 */
	public boolean isDrawerOpen() {
		return this.drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * Binds views and wires listeners. It must run after setContentView and before anything reads
	 * these fields. It also creates an empty dialog so the dialog slot is never null for the many
	 * handlers that call dismiss() on it unchecked.
	 */
	public final void initViews() {
		this.menuIcon = this.findViewById(ViewIds.menuIconView);

		this.initNavigationHeader();

		this.countryText = this.findViewById(ViewIds.countryLabel);
		this.portText = this.findViewById(ViewIds.portLabel);
		this.headerLayout = this.findViewById(ViewIds.headerLayoutView);
		this.bottomLayout = this.findViewById(ViewIds.bottomLayoutView);
		this.loadingView = this.findViewById(ViewIds.loadingRotate);
		this.connectButton = this.findViewById(ViewIds.connectBtn);
		this.progressBar = this.findViewById(ViewIds.progressView);
		this.mainStatusText = this.findViewById(ViewIds.mainStatus);
		this.bottomText = this.findViewById(ViewIds.bottomLabel);
		this.outBytesView = this.findViewById(ViewIds.outBytesLabel);
		this.ipView = this.findViewById(ViewIds.ipLabel);
		this.cityText = this.findViewById(ViewIds.cityLabel);

		this.dialog = new AlertDialog.Builder(this).create();

		this.usernameEdit = this.findViewById(ViewIds.usernameInput);
		this.passwordField = this.findViewById(ViewIds.passwordInput);

		this.inPanel = new LinearInView(this);
		this.linearOutView = new LinearOutView(this);

		this.inPanel = this.findViewById(ViewIds.inPanelView);
		this.linearOutView = this.findViewById(ViewIds.linearOutPanel);

		this.downRateView = this.findViewById(ViewIds.downRateView);
		this.downloadLabel = this.findViewById(ViewIds.downloadLabelView);
		this.remoteText = this.findViewById(ViewIds.remoteLabel);

		this.autoConnectSwitch = this.findViewById(ViewIds.autoConnectSwitchView);
		this.statusLabel = this.findViewById(ViewIds.statusLabelView);

		this.downTotalView = this.findViewById(ViewIds.downTotalId);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so these sizes are in dp and do not follow the
		// user's font scale.
		this.downTotalView.setTextSize(1, 8);
		this.statusLabel.setTextSize(1, 8);
		this.remoteText.setTextSize(1, 10);
		((TextView) this.findViewById(ViewIds.smallCaption)).setTextSize(1, 7);
		this.downRateView.setTextSize(1, 8);
		this.downloadLabel.setTextSize(1, 8);
		this.ipView.setTextSize(1, 13);
		this.mainStatusText.setTextSize(1, 20);
		this.bottomText.setTextSize(1, 8);
		this.outBytesView.setTextSize(1, 8);

		// Text is loaded before the watcher is attached, so loading does not write back. After
		// that, every keystroke stores the trimmed username.
		this.usernameEdit.setText(this.getPref().getString(StringDecoder.decode("", ""), ""));
		this.usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = OpenVPNClient.getUsernameEdit(OpenVPNClient.this).getText().toString()
								.trim();
				OpenVPNClient.this.getEditor().putString(StringDecoder.decode("", ""), username)
								.apply();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// One decoded value is never stored as the password. If the mask shown by
		// togglePasswordVisibility is that value, hiding the password keeps the stored one.
		this.passwordField.setText(this.getPref().getString(StringDecoder.decode("", ""), ""));
		this.passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String password = OpenVPNClient.getPasswordEdit(OpenVPNClient.this).getText().toString()
								.trim();
				if (!password.equals(StringDecoder.decode("", ""))) {
					OpenVPNClient.this.getEditor()
									.putString(StringDecoder.decode("", ""), password).apply();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		this.findViewById(ViewIds.passwordToggle)
				.setOnClickListener(v -> this.togglePasswordVisibility(v));
		this.serverList = this.findViewById(ViewIds.serverListId);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		this.logAdapter = new ServerListAdapter(layoutManager, this);
		this.serverList.setAdapter(this.logAdapter);
		this.serverList.setLayoutManager(layoutManager);

		View bottomSheetView = this.findViewById(ViewIds.bottomSheetId);
		View logSheetView = this.findViewById(ViewIds.logSheetId);
		this.backgroundImage = this.findViewById(ViewIds.backgroundId);
		// Both sheets are taken from the layout. The log sheet starts hidden and is shown only by
		// showProgrss.
		this.mainSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
		this.logSheetBehavior = BottomSheetBehavior.from(logSheetView);
		this.logSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		this.arrowIcon = this.findViewById(ViewIds.arrowId);
		this.menuButton = this.findViewById(ViewIds.menuButtonId);

		this.menuButton.setOnClickListener(v -> this.showOverflowMenu(v));

		this.findViewById(ViewIds.sheetToggleArea)
				.setOnClickListener(v -> this.toggleBottomSheet(v));

		this.protocolSpinner = this.findViewById(ViewIds.protocolSpinnerId);
		this.modeSpinner = this.findViewById(ViewIds.modeSpinnerId);

		this.protocolSpinner.setAdapter(new OptionSpinnerAdapter(this, StringConstants.protocolItems));
		this.modeSpinner.setAdapter(new OptionSpinnerAdapter(this, StringConstants.modeItems));

		// Selections are restored before the listeners are attached. Spinner still reports the
		// initial selection once laid out, so updateServerInfo runs again at that point.
		this.protocolSpinner.setSelection(this.getPref()
				.getInt(StringConstants.protocolIndexKey, 0));
		this.modeSpinner.setSelection(
				this.getPref().getInt(StringConstants.modeIndexKey, 0));

		this.protocolSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position,
							long id) {
				OpenVPNClient.this.getEditor().putInt(StringConstants.protocolIndexKey, position)
								.apply();
				OpenVPNClient.updateServerInfoFor(OpenVPNClient.this);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		this.modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				OpenVPNClient.this.getEditor().putInt(StringConstants.modeIndexKey, position).apply();
				OpenVPNClient.updateServerInfoFor(OpenVPNClient.this);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});

		this.mainSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View view, float v) {
			}

			@Override
			public void onStateChanged(View view, int i) {
				// The arrow turns to 0 on collapse and 180 on expand over 200 ms, and the list
				// refreshes on expand. toggleBottomSheet reads this rotation, so a tap during the
				// turn sees a value other than 0 and collapses.
				if (i == BottomSheetBehavior.STATE_COLLAPSED) {
					OpenVPNClient.getArrowIcon(OpenVPNClient.this).animate()
							.setDuration(200).rotation(0);
				} else if (i == BottomSheetBehavior.STATE_EXPANDED) {
					OpenVPNClient.getArrowIcon(OpenVPNClient.this).animate()
							.setDuration(200).rotation(180);
					OpenVPNClient.getLogAdapter(OpenVPNClient.this).refresh();
				}
			}
		});

		this.menuIcon.setOnClickListener(v -> this.onMenuIconClick(v));

		this.findViewById(ViewIds.actionIcon).setOnClickListener(v -> this.showServerMenu(v));
	}

	/**
	 * Returns 0, which is View.VISIBLE, on both paths; the array length is read and not used.
	 */
	public final int getNetworkIndex() {
		if (this.getConfig().getVpnMode().equals(StringDecoder.decode("", ""))) {
			return 0;
		}
		this.networkArrayDragaPosition().length();
		return 0;
	}

	/**
	 * Binds the drawer and its header. Title and subtitle get opposite text colours for the theme.
	 * The checkbox's saved state is restored before its listener is attached, so restoring it
	 * writes nothing.
	 */
	public final void initNavigationHeader() {
		this.navigationView = this.findViewById(ViewIds.navView);
		this.drawerLayout = this.findViewById(ViewIds.drawerView);
		this.containerLayout = this.findViewById(ViewIds.containerView);

		View headerView = this.navigationView.getHeaderView(0);
		TextView titleView = headerView.findViewById(ViewIds.navTitleText);
		TextView subtitleView = headerView.findViewById(ViewIds.navSubtitleText);
		TextView versionView = headerView.findViewById(ViewIds.navVersionText);

		titleView.setTextColor(this.getConfig().isNightModeBase() ? Color.WHITE : Color.BLACK);
		subtitleView.setTextColor(!this.getConfig().isNightModeBase() ? Color.WHITE : Color.BLACK);

		titleView.setText(this.getResources().getString(StringRes.navTitle));
		subtitleView.setText(this.getResources().getString(StringRes.navSubtitle));

		MenuItem autoItem = this.navigationView.getMenu().findItem(ViewIds.rememberItem);
		this.autoConnectBox = (CheckBox) autoItem.setActionView(new CheckBox(this)).getActionView();
		this.autoConnectBox.setChecked(
				this.getPref().getBoolean(StringDecoder.decode("", ""), false));

		this.autoConnectBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.onAutoConnectChanged(buttonView, isChecked));

		this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Shrink and shift the main content while the drawer slides open
				float scale = 1.0F - 0.3F * slideOffset;
				OpenVPNClient.getContainerLayout(OpenVPNClient.this).setScaleX(scale);
				OpenVPNClient.getContainerLayout(OpenVPNClient.this).setScaleY(scale);
				float translation = slideOffset * drawerView.getWidth()
								- slideOffset * 0.3F * OpenVPNClient.getContainerLayout(OpenVPNClient.this).getWidth()
								/ 2.0F;
				OpenVPNClient.getContainerLayout(OpenVPNClient.this).setTranslationX(translation);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				try {
					// Opening and closing run the same flip between 0 and 180 degrees, so the icon
					// turns once per drawer movement.
					if (OpenVPNClient.getMenuIcon(OpenVPNClient.this).getRotation() == 0) {
						OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200)
										.rotation(180.0F);
					} else {
						OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200)
										.rotation(0);
					}
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				try {
					if (OpenVPNClient.getMenuIcon(OpenVPNClient.this).getRotation() == 0) {
						OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200)
										.rotation(180.0F);
					} else {
						OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200)
										.rotation(0);
					}
				} catch (Exception ignored) {
				}
			}
		});
		this.navigationView.setNavigationItemSelectedListener(this);
	}

	/**
	 * Starts a connection with the saved login, the saved secret and the last session id.
	 * autoConnect is set only when start returns; exceptions are ignored.
	 */
	public final void reconnect() {
		try {
			ConnectionStarter.start(this.getPref()
										.getString(StringConstants.savedLoginKey, ""), this.getPref()
											.getString(StringConstants.savedSecretKey, ""),
							this.getConfig().getLastSessionId());
			autoConnect = true;
		} catch (Exception ignored) {
		}
	}


    /**
     * Cursor for animateReveal and revealText.
     */
    public int revealIndex = 0;


    public final void refreshSelectedItem() {
        try {
            // The bottom row follows the header's visibility. When the country label is hidden,
            // the row is hidden and the method returns before the final line that would show it
            // again.
            bottomLayout.setVisibility(headerLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

            if (countryText.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.GONE);
                return;
            }

            // Position past the end of the network array throws JSONException, which the first
            // catch below handles.
            JSONObject selectedServer = networkArrayDragaPosition().getJSONObject(getPref().getInt(StringConstants.KEY_NETWORK_POSITION, 0));
            portText.setText(selectedServer.getString(StringDecoder.decode("", "")));
            TextView mTVConnectionTime = findViewById(ViewIds.network_type_text);
            TextView serverDomain = findViewById(ViewIds.network_host_text);
            if (selectedServer.has(StringDecoder.decode("", "")) && !selectedServer.getString(StringDecoder.decode("", "")).isEmpty()) {
                serverDomain.setText(selectedServer.getString(StringDecoder.decode("", "")));
            } else {
                serverDomain.setText(StringRes.not_available);
            }

            // A type label that contains a decoded marker is replaced by a fixed text.
            String connType = formatStatus(selectedServer);
            if (connType.contains(StringDecoder.decode("", ""))) {
                mTVConnectionTime.setText(StringDecoder.decode("", ""));
            } else mTVConnectionTime.setText(connType);


            // try-with-resources closes the asset stream. A missing icon file leaves the previous
            // image in place.
            try (InputStream ims = getAssets().open(StringDecoder.decode("", "") + selectedServer.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                Drawable d = Drawable.createFromStream(ims, null);
                ((ImageView) findViewById(ViewIds.network_icon)).setImageDrawable(d);
            } catch (IOException ex) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
            portText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            mTVConnectionTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);

            getPref().getBoolean(StringDecoder.decode("", ""), false);
            findViewById(ViewIds.network_badge).setVisibility(View.GONE);
            findViewById(ViewIds.network_label).setVisibility(View.GONE);

            // check() fires onTunnelTypeChecked whenever the target button is not already checked.
            // That handler calls this method again, and the nested call checks the same button,
            // which ends the chain.
            if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_ssl_payload_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_proxy_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_payload_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_ssl_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_tunnel_mode);
            } else {
                if (selectedServer.getInt(StringDecoder.decode("", "")) == 2) {
                    radioGroup.check(ViewIds.radio_custom_mode);
                    ((TextView) findViewById(ViewIds.network_label)).setText(StringDecoder.decode("", ""));
                } else {
                    radioGroup.check(ViewIds.radio_default_mode);
                    ((TextView) findViewById(ViewIds.network_label)).setText(StringDecoder.decode("", ""));
                }

                findViewById(ViewIds.network_badge).setVisibility(View.GONE);
                findViewById(ViewIds.network_label).setVisibility(View.GONE);
                findViewById(ViewIds.network_options).setVisibility(View.VISIBLE);
            }

            bottomLayout.setVisibility(View.VISIBLE);
            reLoad_Configs();
            updateServerInfo();
            loadServerList();
        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(StringConstants.KEY_NETWORK_POSITION, 0).apply();
        }
        bottomLayout.setVisibility(View.VISIBLE);
    }


    // Probes the connection through the HTTP proxy; on success the dialog is closed and setup goes on.
    public final void checkConnection(AlertDialog dialog, TextView loading, TextView button) {
        // Same proxy probe as checkRemoteServer, reporting through runOnUiThread. A 333-byte body
        // or a 200 response closes the given dialog and calls enableAllowed. Other results and
        // IOExceptions show the failure text and re-enable the button.
        URL url;
        String installedAt;
        try {
            url = new URL(StringDecoder.decode("", ""));
            installedAt = StringDecoder.decode("", "");
        } catch (MalformedURLException ignored) {
            return;
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
            urlConnection.setRequestMethod(StringDecoder.decode("", ""));
            urlConnection.setConnectTimeout(3000);
            urlConnection.connect();
            urlConnection.getContentLength();
            InputStream js = urlConnection.getInputStream();
            int countLen = 0;
            byte[] byBuffer = new byte[4096];
            int readLen;
            while ((readLen = js.read(byBuffer)) != -1) {
                countLen += readLen;
            }
            js.markSupported();
            if (countLen == 333 || urlConnection.getResponseCode() == 200) {
                runOnUiThread(() -> {
                    dialog.dismiss();
                    enableAllowed();
                });
                return;
            }
            js.close();

            runOnUiThread(() -> {
                loading.setText(installedAt);
                button.setText(StringDecoder.decode("", ""));
                button.setEnabled(true);
            });

        } catch (IOException i) {
            runOnUiThread(() -> {
                button.setText(StringDecoder.decode("", ""));
                button.setEnabled(true);
                loading.setText(installedAt);
            });
        }
    }

    /**
     * Fills the header from the server entry at the stored position: country, host or "not
     * available", status text and flag. The status background follows an integer field, with
     * values other than 0, 1 and 2 keeping the previous one. Two stored flags can replace
     * everything with the custom entry, and KEY_CUSTOM_STATUS overrides the status again.
     */
    public final void loadServerList() {
        try {
            JSONObject selectedServer = serverArrayDragaPosition().getJSONObject(getPref().getInt(StringConstants.KEY_SERVER_POSITION, 0));
            countryText.setText(selectedServer.getString(StringDecoder.decode("", "")));
            TextView mTVConnectionTime = findViewById(ViewIds.server_host_text);
            if (getPref().getString(StringDecoder.decode("", ""), "").isEmpty() || getPref().getBoolean(StringDecoder.decode("", ""), false))
                mTVConnectionTime.setText(StringRes.not_available);
            else
                mTVConnectionTime.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            TextView speed = findViewById(ViewIds.server_status_text);
            View layConnStatus = findViewById(ViewIds.server_status_layout);
            speed.setText(buildStatusText(selectedServer));
            InputStream ims = getAssets().open(StringDecoder.decode("", "") + selectedServer.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            // load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            // set image to ImageView
            ((ImageView) findViewById(ViewIds.server_flag)).setImageDrawable(d);
            countryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            speed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            if (selectedServer.getInt(StringDecoder.decode("", "")) == 0) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_regular);
            } else if (selectedServer.getInt(StringDecoder.decode("", "")) == 1) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_premium);
            } else if (selectedServer.getInt(StringDecoder.decode("", "")) == 2) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_recommended);
            }


            boolean isVip = getPref().getBoolean(StringDecoder.decode("", ""), false);
            boolean showVip = getPref().getBoolean(StringDecoder.decode("", ""), false);
            if (isVip && showVip) {
                countryText.setText(StringDecoder.decode("", ""));
                speed.setText(StringDecoder.decode("", ""));
                ((ImageView) findViewById(ViewIds.server_flag)).setImageResource(BackgroundRes.ic_custom_server);
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_custom);

            }
            headerLayout.setVisibility(View.VISIBLE);
            if (getPref().getBoolean(StringConstants.KEY_CUSTOM_STATUS, false)) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_custom);
                speed.setText(StringDecoder.decode("", ""));
            }
            updateServerInfo();
            ims.close();
        } catch (Exception ignored) {
            headerLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(StringConstants.KEY_SERVER_POSITION, 0);
            updateServerInfo();
        }
    }

    /**
     * Shows the waiting text and disables the button, then probes on a worker thread after one
     * second. Called from the retry dialog on the UI thread, whose looper the Handler binds to.
     */
    public final void retryCheck(TextView loading, TextView button, AlertDialog dialog, View view) {
        loading.setText(StringDecoder.decode("", ""));
        button.setEnabled(false);
        button.setText(StringDecoder.decode("", ""));
        new Handler().postDelayed(() -> new Thread(() -> checkConnection(dialog, loading, button)).start(), 1000);
    }


    /**
     * Replaces the shared dialog with a non-cancelable warning. Accept clears all app data through
     * clearAppData, and cancel closes the dialog.
     */
    public final void showInfoDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        dialog = new
                AlertDialog.Builder(this).create();
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);
        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);
        TextView dialogCancel = warningView.findViewById(ViewIds.dialog_cancel);
        dialogDescription.setTextColor(getConfig().getTextColor());
        dialogCancel.setTextColor(getConfig().getAccentColor());
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogInstruction.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogDescription.setText(StringDecoder.decode("", ""));
        dialogInstruction.setText(StringDecoder.decode("", ""));
        dialogCancel.setText(StringDecoder.decode("", ""));

        dialogAccept.setOnClickListener(this::clearAppData);
        warningView.findViewById(ViewIds.dialog_cancel_button).setOnClickListener(this::onDialogCloseClicked);

        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();
    }


    /**
     * Closes the retry dialog and calls enableAllowed, the same as a passing probe.
     */
    public final void dismissAndRefresh(AlertDialog dialog, View v) {
        dialog.dismiss();
        enableAllowed();
    }


    /**
     * Uses a local dialog, so the shared slot is untouched. It has one accept button that closes
     * the dialog; onRequestPermissionsResult shows it with a stored text.
     */
    public final void showMessageDialog(String message) {

        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        AlertDialog dialog = new
                AlertDialog.Builder(this).create();

        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);

        dialogDescription.setTextColor(getConfig().getTextColor());
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogInstruction.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogDescription.setText(message);
        dialogInstruction.setText(StringDecoder.decode("", ""));

        warningView.findViewById(ViewIds.dialog_cancel).setVisibility(View.GONE);
        dialogAccept.setOnClickListener(v -> dismissDialog(dialog, v));

        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();
    }

    /**
     * Calls the native c() unless autoConnect is set. The result is not used, and exceptions are
     * ignored.
     */
    public final void loadNativeLibrary() {
        try {
            if (!autoConnect) {
                c();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the shared dialog. Accept runs scheduleCheck, using the description view for the
     * probe result and the instruction view as the button to disable. Cancel closes the shared
     * dialog.
     */
    public final void showConfirmDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        dialog = new
                AlertDialog.Builder(this).create();
        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);
        TextView dialogCancel = warningView.findViewById(ViewIds.dialog_cancel);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);

        dialogDescription.setTextColor(getConfig().getTextColor());
        dialogCancel.setTextColor(getConfig().getAccentColor());
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogInstruction.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogDescription.setText(StringDecoder.decode("", ""));

        dialogInstruction.setText(StringDecoder.decode("", ""));
        dialogCancel.setText(StringDecoder.decode("", ""));
        dialogAccept.setOnClickListener(v -> scheduleCheck(dialogDescription, dialogInstruction, v));
        dialogCancel.setOnClickListener(this::dismissDialog);

        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();
    }


    /**
     * Loads the profile unless a load is running. Exceptions are ignored.
     */
    public final void runDeferredInit() {
        try {
            if (!profileLoading) loadProfile();
        } catch (Exception ignored) {
        }
    }

    /**
     * Local non-cancelable dialog that types the stored remote URL into its description on a
     * worker thread through typeText. That posts to uiHandler, so it requires onCreate to have
     * run.
     */
    public final void showDownloadDialog() {
        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        AlertDialog dialog = new
                AlertDialog.Builder(this).create();

        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogDescription.setTextColor(getConfig().getTextColor());

        dialogInstruction.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogInstruction.setText(StringDecoder.decode("", ""));

        warningView.findViewById(ViewIds.dialog_cancel).setVisibility(View.GONE);
        dialogAccept.setOnClickListener(v -> closeDialog(dialog, v));

        String url = getPref().getString(StringConstants.KEY_REMOTE_URL, "");

        new Thread(() -> typeText(url, dialogDescription)).start();
        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();

    }

    /**
     * Checks for an app update unless one is running, then loads the profile 2 s later. The
     * handler passed in belongs to scheduleStatusRefresh.
     */
    public final void scheduleStartup(Handler handler) {
        try {
            if (!checkingRemote) checkAppUpdate();
        } catch (Exception ignored) {
        }
        handler.postDelayed(() -> runDeferredInit(), 2000);
    }

    /**
     * Like loadProfile, but it shows the progress sheet, sends the client id, and compares against
     * the value stored under fileName77. After applying, it shows a message dialog instead of a
     * notification. When the remote version is not newer, it shows the stored fileName78 text.
     */
    public final void downloadAndApplyProfile() {
        new Logger(this);
        profileLoading = true;

        String url = getPref().getString(KEY_FIREBASE_PATH, "");
        showProgrss();

        new PreferenceManager(
                url,
                getConfig().getClientId(),
                connected,
                new PreferenceManager.DownloadCallback() {
                    @Override
                    public void onFailure(String msg) {
                        setProfileLoading(OpenVPNClient.this, false);
                        onDownloadFinished(OpenVPNClient.this);
                        try {
                            Logger.log(
                                    CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)),
                                    CipherUtils.decrypt(
                                            StringDecoder.decode("", ""),
                                            FileUtils.hexToString(CipherUtils.KEY_HEX)
                                    )
                            );
                        } catch (Exception e) {
                            // When decrypting the failure texts itself fails, a RuntimeException
                            // is thrown on the callback's thread.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        setProfileLoading(OpenVPNClient.this, false);
                        String data = FileUtils.decryptPayload(response);
                        onDownloadFinished(OpenVPNClient.this);
                        try {
                            JSONArray client1 = new JSONArray();
                            JSONArray server = new JSONArray();
                            JSONObject jsonObject = new JSONObject(data);
                            // The value under fileName77 is both compared here and rewritten
                            // below, so the next download is compared against what this one
                            // stores.
                            String current= getPref().getString(fileName77, StringDecoder.decode("", ""));
                            if(getConfig().isNewerVersion(
                                    jsonObject.getString(StringDecoder.decode("", "")),
                                    current
                            ))
                            {
                                if (addOrEditedServers().length() != 0) {
                                    for (int i = 0; i < addOrEditedServers().length(); i++) {
                                        client1.put(addOrEditedServers().getJSONObject(i));
                                    }
                                }
                                if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                    for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                        client1.put(jsonObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                    }
                                }
                                if (addOrEditedNetwork().length() != 0) {
                                    for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                                        server.put(addOrEditedNetwork().getJSONObject(i));
                                    }
                                }
                                if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                    for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                        server.put(jsonObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                    }
                                }

                                if (jsonObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                    for (int i = 0; i < jsonObject.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                        server.put(jsonObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                    }
                                }

                                getServerData().save(StringDecoder.decode("", ""), client1.toString());
                                getNetworkData().save(StringDecoder.decode("", ""), server.toString());
                                loadServerArrayDragaPosition();
                                loadNetworkArrayDragaPosition();

                                if (getPref().getBoolean(StringDecoder.decode("", ""), false) &&
                                        getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                                    getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                                } else {
                                    getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                                    getEditor().putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
                                    getEditor().putInt(KEY_NETWORK_POSITION, getPref().getInt(KEY_NETWORK_POSITION, 0)).apply();
                                }

                                getEditor().putString(StringConstants.fileName77, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName78, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName79, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName80, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName82, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.fileName81, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName83, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(KEY_DECODED_CONFIG, FileUtils.decryptValue(jsonObject.getString(StringDecoder.decode("", "")))).apply();

                                getEditor().putString(
                                        StringConstants.KEY_ENCRYPTED_CONFIG,
                                        jsonObject.has(StringDecoder.decode("", "")) ?
                                                CipherUtils.encrypt(
                                                        FileUtils.decryptValue(
                                                                jsonObject.getString(StringDecoder.decode("", ""))
                                                        ),
                                                        FileUtils.hexToString(CipherUtils.KEY_HEX)
                                                ) :
                                                ""
                                ).apply();

                                getEditor().putString(
                                        StringConstants.KEY_LOCK_CODE,
                                        jsonObject.has(StringDecoder.decode("", "")) ?
                                                FileUtils.decryptValue(jsonObject.getString(StringDecoder.decode("", ""))) :
                                                ""
                                ).apply();

                                if (jsonObject.has(StringDecoder.decode("", ""))) {
                                    applyRemoteSettingsFor(OpenVPNClient.this, jsonObject.getJSONArray(StringDecoder.decode("", "")).toString());
                                }

                                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                                refreshServers(OpenVPNClient.this);
                                reLoad_Configs();
                                refreshNetworks(OpenVPNClient.this);
                                showDownloadDialogFor(OpenVPNClient.this);
                                getCityText(OpenVPNClient.this).setText(
                                        String.format(
                                                StringDecoder.decode("", ""),
                                                jsonObject.getString(StringDecoder.decode("", ""))
                                        )
                                );
                                getTitleText(OpenVPNClient.this).setText(
                                        StringConstants.TUNNEL_TYPE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]
                                );
                                // Through the static forwarder, the first string becomes the
                                // dialog message and the second is typed as its title.
                                showMessage(OpenVPNClient.this, StringDecoder.decode("", ""), jsonObject.getString(StringDecoder.decode("", "")));
                                submitReloadProfileIntent(getPref().getString(
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "")
                                ));
                            }
                            else{
                                showMessage(OpenVPNClient.this, StringDecoder.decode("", ""),
                                        getPref().getString(fileName78, ""));
                            }
                          }
                         catch (Exception e) {
                            setProfileLoading(OpenVPNClient.this, false);
                        }
                    }

                }
        ).start();
    }
    /**
     * The profile load that runs 2 s after the 37 s update check in applyDefaults.
     */
    public final void checkProfileLoaded() {
        try {
            if (!profileLoading) {
                loadProfile();
            }
        } catch (Exception e) {
            AppUtils.logMessage(StringDecoder.decode("", "") + e.getMessage());
        }
    }
    /**
     * Checks for an app update unless one is running, then schedules checkProfileLoaded 2 s later.
     */
    public final void scheduleProfileLoad(Handler handler) {
        try {
            if (!checkingRemote) {
                checkAppUpdate();
            }
        } catch (Exception e) {
            AppUtils.logMessage(StringDecoder.decode("", "") + e.getMessage());
        }
        handler.postDelayed(this::checkProfileLoaded, 2000);
    }


    /**
     * The profile load that runs 3 s after the 10 s update check in applyDefaults.
     */
    public final void loadProfileIfNeeded() {
        try {
            if (!profileLoading) {
                loadProfile();
            }
        } catch (Exception e) {
            AppUtils.logMessage(StringDecoder.decode("", "") + e.getMessage());
        }
    }

    /**
     * Local non-cancelable dialog. Host and user are prefilled from preferences and the port from
     * the config. Save passes the port field first, so onRetrySettingsSaved parses it as the retry
     * limit and stores host and user.
     */
    public final void showServerDialog() {
        final View view = LayoutInflater.from(this).inflate(LayoutIds.serverDialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        TextInputLayout hostInputLayout = (TextInputLayout) view.findViewById(ViewIds.hostInputLayout);
        hostInputLayout.setBoxStrokeColor(getConfig().getAccentColor());
        EditText hostInput = (EditText) view.findViewById(ViewIds.hostInput);
        hostInput.setTextColor(getConfig().getTextColor());
        TextInputLayout userInputLayout = (TextInputLayout) view.findViewById(ViewIds.userInputLayout);
        userInputLayout.setBoxStrokeColor(getConfig().getAccentColor());
        EditText userInput = (EditText) view.findViewById(ViewIds.userInput);
        userInput.setTextColor(getConfig().getTextColor());
        TextInputLayout portInputLayout = (TextInputLayout) view.findViewById(ViewIds.portInputLayout);
        portInputLayout.setBoxStrokeColor(getConfig().getAccentColor());
        EditText portInput = (EditText) view.findViewById(ViewIds.portInput);
        View dialogHeader = (View) view.findViewById(ViewIds.dialogHeader);
        dialogHeader.setBackgroundColor(getConfig().getAccentColor());
        RelativeLayout saveButton = (RelativeLayout) view.findViewById(ViewIds.saveButton);
        TextView cancelText = (TextView) view.findViewById(ViewIds.cancelText);
        cancelText.setTextColor(getConfig().getAccentColor());
        TextView dialogTitle = (TextView) view.findViewById(ViewIds.dialogTitle);
        dialogTitle.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        TextView saveText = (TextView) view.findViewById(ViewIds.saveText);
        saveText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        hostInput.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        userInput.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        portInput.setText(String.valueOf(getConfig().getPort()));
        saveButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        saveButton.setOnClickListener(clicked -> onRetrySettingsSaved(portInput, hostInput, userInput, dialog, clicked));
        view.findViewById(ViewIds.cancelButton).setOnClickListener(clicked -> {
            onRetrySettingsCancelled(dialog, clicked);
        });

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        dialog.show();
    }

    /**
     * Checks for an app update unless one is running, then schedules loadProfileIfNeeded 3 s
     * later.
     */
    public final void scheduleProfileCheck(Handler handler) {
        try {
            if (!checkingRemote) {
                checkAppUpdate();
            }
        } catch (Exception e) {
            AppUtils.logMessage(StringDecoder.decode("", "") + e.getMessage());
        }
        handler.postDelayed(this::loadProfileIfNeeded, 3000);
    }

    /**
     * Runs importConfiguration 1 s later on the main looper; its boolean result is not used.
     */
    public final void scheduleStartupTask() {
        new Handler(Looper.getMainLooper())
                .postDelayed(this::importConfiguration, 1000);

    }

    // Shows the stored password, or a mask when it is hidden again
    public final void togglePasswordVisibility(View view) {
        // setText fires the password watcher. When shown, the stored password is displayed; when
        // hidden, a decoded mask is shown if a password is stored, otherwise empty text.
        passwordShown = !passwordShown;
        String configPassword = getPref().getString(StringDecoder.decode("", ""), "");

        if (passwordShown) {
            passwordField.setText(configPassword);
        } else {
            passwordField.setText(configPassword.isEmpty()
                    ? ""
                    : StringDecoder.decode("", ""));
        }
    }

    /**
     * Resolves the key alias for the selected profile, then submitConnection builds and sends the
     * connect intent.
     */
    public final void chooseExternalPkiAlias() {
        resolveExternalPkiAlias(getSelectedProfile(),
                OpenVPNClient.this::submitConnection);
    }
    /**
     * Null when no profile list exists or no profile has the configured name;
     * resolveExternalPkiAlias receives that null.
     */
    public final OpenVPNService.Profile getSelectedProfile() {
        OpenVPNService.ProfileList profileList = profile_list();
        return profileList != null ? profileList.findByName(
                getConfig().getSelectedProfileName()) : null;
    }

    /**
     * Item ids 1 and 2 come from showOverflowMenu: 1 clears the log list and 2 copies the log
     * text. Every click, including unknown ids, counts as handled.
     */
    public final boolean onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                logAdapter.reset();
                break;
            case 2:
                boolean copied = FileUtils.copyToClipboard(this, AppUtils.getLogText());
                if(copied) {
                    Logger.log(resString(StringRes.copied),
                            StringDecoder.decode("", ""));
                }
                break;
        }
        return true;
    }
    /**
     * Removes any queued tick before posting, so calls from onResume and from every tick leave
     * exactly one pending tick instead of piling them up.
     */
    public final void refreshAfterDelay() {
        stopStatsUpdates();
        handler.postDelayed(updateRunnable, 1000);
    }

    public final void showOverflowMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(1, 1, 1,
                StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2,
                StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::onMenuItemClicked);
        popup.show();
    }
    /**
     * Uses the arrow's rotation as the sheet state: 0 expands the sheet, anything else collapses
     * it.
     */
    public final void toggleBottomSheet(View view) {
        boolean isUp = arrowIcon.getRotation() == 0;
        if (isUp) {
            mainSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mainSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    // Continues start-up only when storage access is granted, otherwise records that it is missing
    public final void checkStoragePermission() {
        // From Android 6 the runtime permission is required, and from Android 11 all-files access
        // as well. A failed check records false and returns without importing. A success does not
        // set the flag to true, and any exception skips the import.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean granted = checkSelfPermission(StringDecoder.decode("", ""))
                        == PackageManager.PERMISSION_GRANTED;

                boolean storageManager;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    storageManager = Environment.isExternalStorageManager();
                    if (!(granted && storageManager)) {
                        getConfig().setStorageGranted(false);
                        return;
                    }
                } else {
                    if (!granted) {
                        getConfig().setStorageGranted(false);
                        return;
                    }
                }
            }
            scheduleStartupTask();
        } catch (Exception ignored) {}
    }
    /**
     * Opens the start-side drawer.
     */
    public final void onMenuIconClick(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Hides the progress sheet and closes the drawer.
     */
    public final void dismissProgressAndDrawer(View view) {
        hideProgrss();
        closeDrawer();
    }


    /**
     * Decoding a large background can throw OutOfMemoryError, which is an Error rather than an
     * Exception. It is caught here and a fallback background is used.
     */
    public final void setBackgroundSafely(int bgRes) {
        try {
            findViewById(ViewIds.mainLayout).setBackgroundResource(bgRes);
        } catch (OutOfMemoryError e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            findViewById(ViewIds.mainLayout).setBackgroundResource(BackgroundRes.fallbackBackground);
        }
    }

    /**
     * Item ids 0 to 2 come from showServerMenu. 0 opens the web page from the config, 1 opens the
     * data-clearing warning, and 2 stops the tunnel and ends the process.
     */
    public final boolean onDrawerMenuSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(this, webActivity.class)
                        .putExtra(StringDecoder.decode("", ""), getConfig().getWebUrl()));
                break;
            case 1:
                showInfoDialog();
                break;
            case 2:
                if (PrideVexService.isActive()) {
                    stopConnection();
                }
                finishAndRemoveTask();
                System.exit(0);
                break;
        }
        return true;
    }



    /**
     * Behaviour of the progress sheet. showProgrss expands it, and hideProgrss and onBackPressed
     * hide it.
     */
    public BottomSheetBehavior logSheetBehavior;

    /**
     * Requires auto-reconnect, keep-alive and connected when it schedules. After 55 s only
     * keep-alive is checked again, not whether the tunnel is still up.
     */
    public final void scheduleAutoReconnect() {
        if (getConfig().isAutoReconnectEnabled() && getConfig().isKeepAliveEnabled() && connected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getConfig().isKeepAliveEnabled()) {
                        reconnect();
                    }
                }
            }, 55000);
        }
    }

    /**
     * Menu ids 0, 1 and 2 are the cases in onDrawerMenuSelected.
     */
    public final void showServerMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(item -> onDrawerMenuSelected(item));
        popupMenu.show();
    }

    /**
     * connecting is AppUtils.isVpnActive() from refreshControls, so it means a tunnel is running
     * but CONNECTED may not have been seen yet. Checks in order: idle (no config or not ready),
     * connected, connecting, otherwise a full reset.
     */
    public final void updateConnectionState(boolean connecting) {
        boolean hasConfig = getConfig().isConfigured();

        // the readiness check only runs when a config is present
        boolean showIdle = !hasConfig || !Logger.isReady(this);
        // Read once, so within one call the idle branch and the connected branch agree on the same
        // value.
        boolean connectButtonReady = connected;

        if (showIdle) {
            connectButton.clearAnimation();
            setBackgroundSafely(BackgroundRes.connect_background);
            if (loadingView.isRunning()) {
                loadingView.stop();
            }
            // The idle look still fills the ring when connected. Labels are reset only when no
            // tunnel is running.
            progressBar.setProgressWithAnimation(connectButtonReady ? 100 : 0);
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
            resetConnectionUi(!connecting);
        } else if (connected) {
            connectButton.clearAnimation();
            setBackgroundSafely(BackgroundRes.connect_background);
            if (loadingView.isRunning()) {
                loadingView.stop();
            }
            progressBar.setProgressWithAnimation(100);
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
        } else if (connecting) {
            // The isRunning guard starts the spinner and pulse only once, so repeated state
            // updates while connecting do not restart the animation.
            if (!loadingView.isRunning()) {
                loadingView.start();
                connectButton.startAnimation(fadeAnimation);
                progressBar.setProgressWithAnimation(0);
            }
            setBackgroundSafely(BackgroundRes.connect_background);
        } else {
            resetConnectionUi(true);
        }
    }

    /**
     * Native check from the library loaded in the static block, called through loadNativeLibrary.
     */
    private native boolean c();

    /**
     * Native check that receives the app signature from refreshNativeCheck.
     */
    public static native boolean hd(String key);

    /**
     * Native readiness check exposed through isNativeReady.
     */
    private static native boolean si();

    /**
     * Stops the background spin if the image is bound, then hides the progress sheet.
     */
    public final void hideProgrss() {
        if (backgroundImage != null) {
            backgroundImage.clearAnimation();
        }
        logSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent filePickerIntent) {
        // Request 1 is the VPN consent screen. On RESULT_OK prepareAndConnect runs again, and
        // prepare now returns null. Other results leave the tunnel down.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                prepareAndConnect();
            }
        } else if (requestCode != 2) {
            super.onActivityResult(requestCode, resultCode, filePickerIntent);
        } else if (resultCode == RESULT_OK) {
            Uri sourceUri = filePickerIntent.getData();

            String importedJson = FileUtils.readTextFromUri(this, sourceUri);

            try {
                JSONArray serverArray = new JSONArray();
                JSONArray networkArray = new JSONArray();
                JSONObject rootJson = new JSONObject(importedJson);

                // Applies the picked JSON only when its version is newer than the value under
                // fileName77. It uses the same local-first merge as loadProfile, but rewrites both
                // positions unconditionally and clears two flags.
                if (getConfig().isNewerVersion(rootJson.getString(decode("", "")), getPref().getString(fileName77, decode("", "")))) {
                    if (addOrEditedServers().length() != 0) {
                        for (int i = 0; i < addOrEditedServers().length(); i++) {
                            serverArray.put(addOrEditedServers().getJSONObject(i));
                        }
                    }

                    if (rootJson.getJSONArray(decode("", "")).length() != 0) {
                        for (int i = 0; i < rootJson.getJSONArray(decode("", "")).length(); i++) {
                            serverArray.put(rootJson.getJSONArray(decode("", "")).getJSONObject(i));
                        }
                    }

                    if (addOrEditedNetwork().length() != 0) {
                        for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                            networkArray.put(addOrEditedNetwork().getJSONObject(i));
                        }
                    }

                    if (rootJson.getJSONArray(decode("", "")).length() != 0) {
                        for (int i = 0; i < rootJson.getJSONArray(decode("", "")).length(); i++) {
                            networkArray.put(rootJson.getJSONArray(decode("", "")).getJSONObject(i));
                        }
                    }

                    if (rootJson.getJSONArray(decode("", "")).length() != 0) {
                        for (int i = 0; i < rootJson.getJSONArray(decode("", "")).length(); i++) {
                            networkArray.put(rootJson.getJSONArray(decode("", "")).getJSONObject(i));
                        }
                    }

                    getServerData().save(decode("", ""), serverArray.toString());
                    getNetworkData().save(decode("", ""), networkArray.toString());

                    loadServerArrayDragaPosition();
                    loadNetworkArrayDragaPosition();

                    getEditor().putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
                    getEditor().putInt(KEY_NETWORK_POSITION, getPref().getInt(KEY_NETWORK_POSITION, 0)).apply();
                    getEditor().putString(fileName77, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName78, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName79, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName80, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName82, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName81, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName83, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(KEY_DECODED_CONFIG, FileUtils.decryptValue(rootJson.getString(decode("", "")))).apply();
                    getEditor().putString(KEY_ENCRYPTED_CONFIG, rootJson.has(decode("", ""))
                            ? CipherUtils.encrypt(FileUtils.decryptValue(rootJson.getString(decode("", ""))), FileUtils.hexToString(CipherUtils.KEY_HEX))
                            : "").apply();
                    getEditor().putString(KEY_LOCK_CODE, rootJson.has(decode("", ""))
                            ? FileUtils.decryptValue(rootJson.getString(decode("", "")))
                            : "").apply();

                    if (rootJson.has(decode("", ""))) {
                        applyRemoteSettings(rootJson.getJSONArray(decode("", "")).toString());
                    }

                    getEditor().putBoolean(decode("", ""), false).apply();
                    getEditor().putBoolean(decode("", ""), false).apply();

                    cityText.setText(String.format(decode("", ""), getPref().getString(fileName77, decode("", ""))));
                    // The instance showMessage takes the message first and types the second string
                    // as the title.
                    showMessage(decode("", ""), rootJson.getString(decode("", "")));
                    reLoad_Configs();
                    loadServerList();
                    refreshSelectedItem();
                    titleText.setText(TUNNEL_TYPE_NAMES[getPref().getInt(decode("", ""), 0)]);
                    submitReloadProfileIntent(getPref().getString(decode("", ""), decode("", "")));

                    if (PrideVexService.isRunning()) {
                        reconnect();
                    }
                } else {
                    showMessage(decode("", ""), getPref().getString(fileName78, ""));
                }
            } catch (Exception e) {
                Logger.log(decode("", ""), e.getMessage());
            }

            if (PrideVexService.isRunning()) {
                reconnect();
            }
        } else {
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open and the sheet expanded or collapsed, back closes the drawer,
        // collapsing an expanded sheet as well. Other sheet states fall through to the checks
        // below.
        boolean mainSheetExpanded = mainSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && isDrawerOpen();
        boolean mainSheetCollapsed = !mainSheetExpanded && mainSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && isDrawerOpen();

        if (mainSheetExpanded || mainSheetCollapsed) {
            closeDrawer();
            if (mainSheetExpanded) {
                mainSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            return;
        }

        // Then an expanded sheet is collapsed, then an expanded progress sheet is hidden. Only
        // when none apply does back open the exit dialog, so it never finishes the activity
        // directly.
        if (mainSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !isDrawerOpen()) {
            mainSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }

        if (logSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            hideProgrss();
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.dialog_exit, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();

        RelativeLayout exitButton = (RelativeLayout) dialogView.findViewById(ViewIds.dialog_exit_button);
        TextView headerText = (TextView) dialogView.findViewById(ViewIds.dialog_header_text);
        TextView messageTitle = (TextView) dialogView.findViewById(ViewIds.dialog_message_title);
        TextView exitText = (TextView) dialogView.findViewById(ViewIds.dialog_exit_text);
        TextView desc = (TextView) dialogView.findViewById(ViewIds.dialog_desc);

        messageTitle.setTextColor(getConfig().getTextColor());
        desc.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialog_accent_bar).setBackgroundColor(getConfig().getAccentColor());
        exitButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        int textColor = getConfig().isLightTheme() ? Color.BLACK : Color.WHITE;
        headerText.setTextColor(textColor);
        exitText.setTextColor(textColor);

        headerText.setText(decode("", ""));
        messageTitle.setText(decode("", ""));
        desc.setText(decode("", ""));
        exitText.setText(decode("", ""));

        // Exit ends the process. Cancel goes to onCancelClicked, which also stops a running
        // connection.
        exitButton.setOnClickListener(v -> onExitClicked(v));
        dialogView.findViewById(ViewIds.dialog_cancel_button).setOnClickListener(v -> onCancelClicked(v));

        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The connect button toggles the tunnel. The header and bottom layouts open the
        // ConfigSpinnerAdapter screen with different extras.
        int id = v.getId();
        if (id == ViewIds.connect_button) {
            toggleVpn();
        } else {
            if (id == ViewIds.header_layout) {
                startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(decode("", ""), decode("", "")));
                return;
            }

            if (id == ViewIds.bottom_layout) {
                startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(decode("", ""), decode("", "")));
            }
        }
    }

    @Override
    public void onColorSelection(int selectedColor) {
        // Applies the picked colour at once without saving it; onFragmentDone saves it only for
        // the matching type.
        accentColor = selectedColor;
        applyThemeColors(accentColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The layout must exist before initViews, and uiHandler, appSettings and
        // the pulse are set up before any view work. prepareConfig runs before the config colours
        // are read, and radioGroup is bound before the switch listener that checks its buttons.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(LayoutIds.activity_main);

        new Logger(this);
        uiHandler = new Handler();
        appSettings = new ConfigAdapter(PrideVexApplication.getDefaultPreferences());
        new PrefsStore(PrideVexApplication.getDefaultPreferences());
        fadeAnimation = AnimationUtils.loadAnimation(this, AnimationIds.connect_pulse);
        FileUtils.init(this);
        doBindService();
        prepareConfig();
        setupProtocolSpinner();
        findViewById(ViewIds.main_root).setBackgroundColor(getConfig().getBackgroundColor());

        initViews();
        // May schedule importConfiguration 1 s later, after the views have been bound.
        checkStoragePermission();
        loadV2RaySetups();

        titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0F);
        titleText.setText(TUNNEL_TYPE_NAMES[getPref().getInt(decode("", ""), 0)]);

        headerLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        scheduleConnectCheck();

        submitReloadProfileIntent(getPref().getString(decode("", ""), decode("", "")));
        // Requests a permission with code 1234. onRequestPermissionsResult then shows a message
        // dialog whatever the outcome.
        if (ContextCompat.checkSelfPermission(this, decode("", "")) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{decode("", "")}, 1234);
        }

        updateServerInfo();
        refreshServiceLoaded();
        refreshServiceStarted();

        radioGroup = (RadioGroup) findViewById(ViewIds.mode_group);
        int[] transportIds = new int[]{ViewIds.mode_option_0, ViewIds.mode_option_1, ViewIds.mode_option_2, ViewIds.mode_option_3, ViewIds.mode_option_4, ViewIds.mode_option_5, ViewIds.mode_option_6};
        // The stored index picks one of seven ids; a stored value outside 0 to 6 throws here. The
        // check happens before the listener is attached, so restoring it does not run
        // onTunnelTypeChecked.
        radioGroup.check(transportIds[getPref().getInt(decode("", ""), 0)]);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTunnelTypeChecked(group, checkedId));

        // Rewriting each position with its own value stores 0 only when no position exists yet.
        getEditor().putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
        getEditor().putInt(KEY_NETWORK_POSITION, getPref().getInt(KEY_NETWORK_POSITION, 0)).apply();

        autoConnectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTunnelSwitchChanged(buttonView, isChecked));
        boolean isAutoOn = getPref().getBoolean(decode("", ""), false);
        // Set after the listener is attached. A stored true therefore fires onTunnelSwitchChanged,
        // which checks the third button and in turn runs onTunnelTypeChecked.
        autoConnectSwitch.setChecked(isAutoOn);

        checkAppUpdate();
        refreshNativeCheck();
        // Throws RuntimeException when the stored version cannot be parsed, which ends onCreate.
        checkUpdateNeeded();
    }

    @Override
    public void onDestroy() {
        // Stops the stats loop before tearing down the service. The static counters and flags keep
        // their values after the activity is gone.
        super.onDestroy();
        stopStatsUpdates();
        teardownService();
    }

    @Override
    public void onFragmentDone(String colorType) {
        // The colour is saved only for the matching type. Otherwise the theme goes back to the
        // saved accent, dropping the preview.
        if (colorType.equals(decode("", ""))) {
            getConfig().setAccentColor(accentColor);
        }
        applyThemeColors(colorType.equals(decode("", "")) ? accentColor : getConfig().getAccentColor());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code and any result show the same message dialog with a stored text.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showMessageDialog(getPref().getString(fileName78, ""));
    }

    @Override
    public void onResume() {
        // Registers the stats receivers again, then either resets the panels or restarts the
        // one-second loop, depending on whether a tunnel is running.
        super.onResume();
        AppUtils.registerStatsCallback(this);
        AppUtils.registerStatsListener(this);

        if (!AppUtils.isVpnActive()) {
            resetTrafficViews();
        }

        if (AppUtils.isVpnActive()) {
            refreshAfterDelay();
        }

        if (isDrawerOpen()) {
            closeDrawer();
        }

        refreshServiceLoaded();
        setupProtocolSpinner();
        // Starts the 3 s and 5 s update-and-profile chain on every resume; the running flags keep
        // a chain from starting a second check or load while one is outstanding.
        scheduleStatusRefresh();
        reLoad_Configs();
        cityText.setText(String.format(decode("", ""), getPref().getString(fileName77, decode("", ""))));

        refreshControls();
        loadServerList();
        refreshSelectedItem();
        registerStatusListeners();

        if (getConfig().getProtocol().equals(decode("", ""))) {
            loadV2rayConfig();
        }

        titleText.setText(TUNNEL_TYPE_NAMES[getPref().getInt(decode("", ""), 0)]);
        // Shows the session text saved under PREF_SERVER, falling back to cachedText when nothing
        // is stored.
        remoteText.setText(getPref().getString(PREF_SERVER, cachedText));
        refreshSubscriptionStatus();

        if (getConfig().getProtocol().equals(decode("", ""))) {
            reloadV2RAY();
        }

        // A resume always shows the main sheet collapsed.
        if (mainSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mainSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        refreshServiceStarted();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back into view lets the traffic panels update again.
        inBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, updateTrafficViews leaves the panels alone, while the totals keep
        // updating.
        inBackground = true;
    }

    /**
     * Expands the progress sheet and spins the background image until hideProgrss clears it. Each
     * turn takes 2 s, about a pivot at 37% of the parent's width and height, repeating without
     * end.
     */
    public final void showProgrss() {
        ((TextView) findViewById(ViewIds.progress_text)).setText(decode("", ""));
        logSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        Animation spin = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_PARENT, 0.37F, Animation.RELATIVE_TO_PARENT, 0.37F);
        spin.setDuration(2000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setRepeatMode(Animation.RESTART);
        backgroundImage.startAnimation(spin);
    }

    @Override
    public void startOpenVPN() {
        // After the base start, the key alias is resolved and submitConnection sends the connect
        // intent.
        super.startOpenVPN();
        chooseExternalPkiAlias();
    }
}
