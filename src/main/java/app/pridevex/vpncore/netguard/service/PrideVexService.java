/*
 * Runs a VPN session as an Android foreground service that switches between several back ends, all
 * driven by intents arriving at onStartCommand. A start intent registers the stats callbacks,
 * posts the notification, sets the static running flags, takes a wake lock and sends one Handler
 * message chosen from vpnMode and the network mode. handleMessage turns that message into a
 * worker: OpenVPN through VpnStarter, a TunnelThread, the V2Ray service, a StatusWatcher or a
 * ReconnectThread. The static flags isRunning, isStopped and isConnected are state shared by
 * isActive, the workers' loops and the notification code. shutdownVpn clears those flags, stops
 * every back end, interrupts the worker threads and drops the notification. onCreate must run
 * before any intent is handled, and setVpnStarter must be called before the OpenVPN message is
 * dispatched.
 */
package app.pridevex.vpncore.netguard.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.netguard.PrideVexApplication;
import app.pridevex.vpncore.netguard.activities.OpenVPNClient;

import com.v2ray.ang.util.SpeedtestUtil;
import com.v2ray.ang.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;

import unnamed.PreferenceStore;
import unnamed.StatusWatcher;
import unnamed.BackgroundRes;
import unnamed.ReconnectThread;
import unnamed.VpnState;
import unnamed.ChannelFactory;
import unnamed.ChannelSetup;
import unnamed.CipherUtils;
import unnamed.ComponentRegistry;
import unnamed.StringRes;
import unnamed.StringDecoder;
import unnamed.RemoteFetcher;
import unnamed.AppUtils;
import unnamed.Logger;
import unnamed.TunnelThread;
import unnamed.StringConstants;

/**
 * Works as its own Handler.Callback and as the stats and state listener that AppUtils calls back,
 * so notification updates and message dispatch all pass through this one instance.
 */
public class PrideVexService extends Service implements Handler.Callback, StringConstants, AppUtils.StatsCallback, AppUtils.StatsListener {
    /**
     * Action names that onStartCommand compares against. ACTION_RECONNECT and ACTION_STOP also
     * back the two notification buttons built in addNotificationActions.
     */
    public static final String ACTION_START = StringDecoder.decode("", "");
    public static final String ACTION_STOP = StringDecoder.decode("", "");
    public static final String ACTION_RECONNECT = StringDecoder.decode("", "");
    public static final String ACTION_START_OPENVPN = StringDecoder.decode("", "");
    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("", "");

    static {
        // Loads the native library when the class initializes, which has to happen before af or ef
        // can be called.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Last status text, taken from intent extras or from resource strings. handleConnectRequest
     * and shutdownVpn compare it with resource messages to decide which value they save.
     */
    public static String statusText;
    /**
     * Refreshed from settings on every intent that has an action. It is null until the first such
     * intent arrives, so the methods that call vpnMode.equals depend on one having come first.
     */
    public static String vpnMode;
    /**
     * isRunning becomes true on ACTION_START and false in shutdownVpn, and isStopped does the
     * reverse. isConnected follows the latest state reported to onStateChanged.
     */
    public static boolean isRunning = false;
    public static boolean isStopped = false;
    public static boolean isConnected = false;
    /**
     * Set in onCreate and read through isLoaded. Nothing in this class sets it back to false.
     */
    private static boolean loaded = false;
    /**
     * The same id is used for notify, startForeground and cancel, so each update replaces the one
     * ongoing notification instead of adding another.
     */
    public final int notificationId = 123;
    public SharedPreferences prefs;
    public NotificationManager notificationManager;
    public Handler handler;
    public RemoteFetcher sessionTask;
    /**
     * Handler message codes that handleMessage matches against message.what. They must stay
     * distinct, because the first matching branch wins.
     */
    public int msgOpenVpn = 0;
    public int msgTunnel = 1;
    public int msgV2Ray = 2;
    public int msgWatcher = 3;
    public int msgReconnect = 4;
    public TunnelThread tunnelThread;
    public PreferenceStore settings;
    public StatusWatcher statusWatcher;
    /**
     * Stays null until showForegroundNotification runs. While it is null, updateNotification does
     * nothing.
     */
    public NotificationCompat.Builder notificationBuilder = null;
    public Thread pingThread;
    public int pingCount = 0;
    /**
     * Holds a value only between acquireWakeLock and a successful releaseWakeLock.
     */
    public PowerManager.WakeLock wakeLock;
    public VpnStarter vpnStarter;
    public ReconnectThread reconnectThread;

    /**
     * Native checks that are exposed through isNativeAvailable, isNativeActive and
     * isNativeSupported.
     */
    private static native boolean af();
    private static native boolean ef();

    public static boolean isRunning() {
        return isRunning;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * True only when the service is running and AppUtils reports ready. The ping loop, the posted
     * checks and most of the start and reconnect paths act only while this holds.
     */
    public static boolean isActive() {
        if (!isRunning) {
            return false;
        } else if (!AppUtils.isReady()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the result of CipherUtils.verify. If verify throws any Exception, the method returns
     * true.
     */
    public static boolean isSupported() {
        try {
            return CipherUtils.verify();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isNativeAvailable() {
        return af();
    }

    public static boolean isNativeActive() {
        return ef();
    }

    /**
     * Uses the same pattern for the native check: any Exception from af yields true.
     */
    public static boolean isNativeSupported() {
        try {
            return isNativeAvailable();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Both branches append the cached host and then a separator, and they differ only in which
     * separator vpnMode selects. Device info always comes last. Both the initial notification and
     * every update use this text.
     */
    public final String buildNotificationText() {
        StringBuilder builder = new StringBuilder();
        if (vpnMode.equals(StringDecoder.decode("", ""))) {
            builder.append(settings.getCachedHost());
            builder.append(StringDecoder.decode("", ""));
        } else {
            builder.append(settings.getCachedHost());
            builder.append(StringDecoder.decode("", ""));
        }
        builder.append(settings.getDeviceInfo());
        return builder.toString();
    }

    /**
     * Only CONNECTED gets the active icon; every other state falls back to the default icon.
     */
    public final int getIconForState(VpnState state) {
        if (state.equals(VpnState.CONNECTED)) {
            return BackgroundRes.ICON_ACTIVE;
        }
        return BackgroundRes.ICON_DEFAULT;
    }

    /**
     * Looks up builder methods by name through reflection. The int variant is invoked with 2 only
     * on API 24 and above, and then the boolean variant is invoked with true. If the first lookup
     * throws, the second call is skipped. Every reflection failure is swallowed, so the
     * notification still builds.
     */
    public final void applyNotificationFlags(NotificationCompat.Builder builder) {
        try {
            Method foregroundDeprecated = builder.getClass().getMethod(StringDecoder.decode("", ""), int.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                foregroundDeprecated.invoke(builder, 2);
            }
            builder.getClass().getMethod(StringDecoder.decode("", ""), boolean.class).invoke(builder, true);
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException |
                 IllegalAccessException ignored) {
        }
    }

    /**
     * Undoes what ACTION_START set up: it removes the foreground state and the notification, and
     * unregisters the stats callback and listener.
     */
    public final void stopForegroundNotification() {
        stopForeground(true);
        notificationManager.cancel(notificationId);
        AppUtils.unregisterStatsCallback(this);
        AppUtils.unregisterStatsListener(this);
    }

    /**
     * Passed to ReconnectThread as its callback, so a reconnect timeout ends the whole session.
     */
    public final void onWatchdogTimeout() {
        shutdownVpn();
    }

    /**
     * Handles ACTION_RECONNECT and does nothing while stopped or inactive. Two modes only log a
     * status. Every other mode first stops the tunnel service and V2Ray, then either restarts its
     * worker through the handler or reports that there is no network.
     */
    public final void handleConnectRequest() {
        if (!isStopped && isActive()) {
            if (Objects.equals(vpnMode, StringDecoder.decode("", ""))) {
                showStatus(StringDecoder.decode("", ""));
            } else if (Objects.equals(vpnMode, StringDecoder.decode("", ""))) {
                showStatus(StringDecoder.decode("", ""));
            } else {
                startTunnelService(false);
                Utils.stopV2RayVService(this);
                if (Logger.isNetworkAvailable(this)) {
                    // The repeated network check matches the outer one, so in effect only
                    // isFirstRun decides whether the restart below runs.
                    if (Logger.isNetworkAvailable(this) && settings.isFirstRun()) {
                        // statusText is saved only when it equals one of these three resource
                        // messages. Any other value is shown but not saved.
                        if (getResources().getString(StringRes.MSG_NO_NETWORK).equals(statusText)) {
                            AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_NO_NETWORK));
                        }
                        if (getResources().getString(StringRes.MSG_SWITCHING).equals(statusText)) {
                            AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_SWITCHING));
                        }
                        if (getResources().getString(StringRes.MSG_DEFAULT).equals(statusText)) {
                            AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_DEFAULT));
                        }
                        // An empty or null statusText is shown as MSG_DEFAULT.
                        showStatus(TextUtils.isEmpty(statusText) ? getResources().getString(StringRes.MSG_DEFAULT) : statusText);
                        try {
                            if (vpnMode.equals(StringDecoder.decode("", ""))) {
                                showStatus(getResources().getString(StringRes.MSG_STOPPING_A));
                                showStatus(getResources().getString(StringRes.MSG_STOPPING_B));
                                showStatus(getResources().getString(StringRes.MSG_STOPPING_C));
                                handler.sendEmptyMessage(msgWatcher);
                            } else if (vpnMode.equals(StringDecoder.decode("", ""))) {
                                showStatus(getResources().getString(StringRes.MSG_STOPPING_A));
                                showStatus(getResources().getString(StringRes.MSG_STOPPING_B));
                                showStatus(getResources().getString(StringRes.MSG_STOPPING_C));
                                handler.sendEmptyMessage(msgV2Ray);
                            } else if (vpnMode.equals(StringDecoder.decode("", ""))
                                    || vpnMode.equals(StringDecoder.decode("", ""))) {
                                // For these two modes the tunnel thread is shut down rather than
                                // restarted. The null check covers a thread that was never
                                // started.
                                if (tunnelThread != null) {
                                    tunnelThread.shutdown();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while restarting a worker ends the session instead of
                            // leaving it half started.
                            shutdownVpn();
                        }
                    }
                } else {
                    AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_NO_NETWORK));
                    showStatus(getResources().getString(StringRes.MSG_NO_NETWORK));
                }
            }
        }
    }

    public final void scheduleChecks() {
        // Posts checkConnection 15 s ahead, since 5 * 3 * 1000 = 15000 ms. When auto update and
        // license are set and the session is active, a second task is posted 90 s ahead that shuts
        // down if the license flag still holds at that time. new Handler() binds to the calling
        // thread's Looper.
        new Handler().postDelayed(() -> checkConnection(), (5 * 3) * 1000L);
        if (settings.isAutoUpdate() && settings.isLicensed() && PrideVexService.isActive()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (settings.isLicensed()) {
                        shutdownVpn();
                    }
                }
            }, 90000);
        }
    }

    public void setVpnStarter(VpnStarter vpnStarter) {
        this.vpnStarter = vpnStarter;
    }

    /**
     * Messages are dispatched only while neither the legacy setting nor the show-splash setting is
     * on. Otherwise the method returns true, so the message counts as handled and nothing starts.
     * After a dispatch it returns false, which lets Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (!settings.isLegacy() && !settings.isShowSplash()) {
            if (message.what == msgOpenVpn) {
                // vpnStarter must already be set through setVpnStarter; if it is not, this
                // dereferences null.
                vpnStarter.startOpenVPN();
                return false;
            }
            if (message.what == msgTunnel) {
                restartTunnelThread();
                return false;
            }
            if (message.what == msgV2Ray) {
                // A failure to start V2Ray is dropped silently, and the running flags stay as they
                // were.
                try {
                    Utils.startV2RayService(this);
                } catch (Exception ignored) {
                }
                return false;
            }
            if (message.what == msgWatcher) {
                restartStatusWatcher();
                return false;
            }
            if (message.what == msgReconnect) {
                restartReconnectThread();
                return false;
            }
        }
        return true;
    }

    /**
     * Creates and acquires the lock only when none is stored, so repeated start intents do not
     * stack locks. The partial lock has no timeout and keeps the CPU awake until releaseWakeLock.
     * A failure is logged together with the exception message.
     */
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode("", ""));
                wakeLock.acquire();
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            } catch (Exception e) {
                StringDecoder.decode("", "");
                AppUtils.logMessage(StringDecoder.decode("", "") + e.getMessage());
            }
        }
    }

    /**
     * The old thread is interrupted and dropped before a new one starts, so the field refers to at
     * most one reconnect thread. Interrupting only asks the old thread to stop, so it may keep
     * running briefly.
     */
    public final void restartReconnectThread() {
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        reconnectThread = new ReconnectThread(this, () -> onWatchdogTimeout());
        reconnectThread.start();
    }

    /**
     * Sets a preference flag to true and then starts the ping thread. launchPingThread throws when
     * the session is inactive, and that exception is only logged.
     */
    public final void startPinging() {
        if (PrideVexService.isActive()) {
            prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
            try {
                launchPingThread();
            } catch (Exception e) {
                AppUtils.logMessage(StringDecoder.decode("", "") + e.getMessage());
            }
        }
    }

    /**
     * sleepTime is read once here and captured by the thread as the number of seconds between
     * pings. For example, a value of 5 gives Thread.sleep(5000).
     */
    public final void launchPingThread() throws Exception {
        pingCount = 0;
        int sleepTime = settings.getMaxRetries();
        if (PrideVexService.isActive()) {
            AppUtils.logMessage(StringDecoder.decode("", ""));
            pingThread = new Thread() {
                // Pings the host stored in prefs. Results below 400 other than 0, 1 and -1 get the
                // first message format, and every other result gets the second. For example, 120
                // takes the first format, while 0 or 450 take the second. The flag is cleared
                // after each measurement.
                public final synchronized void pingOnce() throws InterruptedException {

                    try {
                        long realPing = SpeedtestUtil.getPing(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")), String.valueOf(settings.getMaxRetries()));

                        String response;
                        if (realPing < 400 && realPing != 0 && realPing != 1 && realPing != -1) {
                            response = StringDecoder.decode("", "") + realPing + StringDecoder.decode("", "");
                        } else {
                            response = StringDecoder.decode("", "") + realPing + StringDecoder.decode("", "");
                        }
                        prefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
                        AppUtils.logMessage(response);
                    } catch (Exception e) {
                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                    }
                    // A value of 0 returns without sleeping, so rounds run back to back. A
                    // negative value throws InterruptedException, which ends the run loop.
                    if (sleepTime == 0) {
                        return;
                    } else if (sleepTime <= 0) {
                        AppUtils.logMessage(StringDecoder.decode("", ""));
                        throw new InterruptedException();
                    }
                    Thread.sleep(sleepTime * 1000L);
                }

                // Loops while the session is active. When the stored flag is true and pingCount
                // reaches the stored count, the loop stops. A non-numeric stored count makes
                // Integer.parseInt throw NumberFormatException, which is not caught here and ends
                // the thread.
                public void run() {
                    while (PrideVexService.isActive()) {
                        pingCount++;
                        if (prefs.getBoolean(StringDecoder.decode("", ""), false)) {
                            if (pingCount == Integer.parseInt(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")))) {
                                AppUtils.logMessage(StringDecoder.decode("", ""));
                                // Interrupts itself and clears the shared field before breaking,
                                // so interruptThreads later finds nothing to stop.
                                pingThread.interrupt();
                                pingThread = null;
                                break;
                            }
                        }
                        try {
                            pingOnce();
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep ends the loop. interruptThreads
                            // depends on this to stop pinging.
                            break;
                        }
                    }
                    // Runs on every exit from the loop: it resets the counter and sets the flag
                    // back to true.
                    pingCount = 0;
                    prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
                    AppUtils.logMessage(StringDecoder.decode("", ""));
                }
            };
            pingThread.start();
        } else {
            throw new Exception();
        }
    }

    /**
     * Saves the connecting message and then sends exactly one handler message. Because && binds
     * tighter than ||, the first condition reads as (first mode and network mode 3) or (second
     * mode and network mode 4). Modes that match no listed value start OpenVPN, or the reconnect
     * thread when the alternate route is set. Nothing is sent unless the session is active.
     */
    public final void sendStartMessage() {
        AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_CONNECTING));
        if (isActive()) {
            if (vpnMode.equals(StringDecoder.decode("", "")) && settings.getNetworkMode() == 3 || vpnMode.equals(StringDecoder.decode("", "")) && settings.getNetworkMode() == 4) {
                showStatus(getResources().getString(StringRes.MSG_CONNECTING));
                handler.sendEmptyMessage(msgReconnect);
            } else if (vpnMode.equals(StringDecoder.decode("", "")) || vpnMode.equals(StringDecoder.decode("", ""))) {
                showStatus(getResources().getString(StringRes.MSG_CONNECTING));
                handler.sendEmptyMessage(msgTunnel);
            } else if (vpnMode.equals(StringDecoder.decode("", ""))) {
                showStatus(getResources().getString(StringRes.MSG_CONNECTING));
                showStatus(getResources().getString(StringRes.MSG_STOPPING_A));
                showStatus(getResources().getString(StringRes.MSG_STOPPING_B));
                showStatus(getResources().getString(StringRes.MSG_STOPPING_C));
                handler.sendEmptyMessage(msgWatcher);
            } else if (vpnMode.equals(StringDecoder.decode("", ""))) {
                showStatus(getResources().getString(StringRes.MSG_CONNECTING));
                showStatus(getResources().getString(StringRes.MSG_STOPPING_A));
                showStatus(getResources().getString(StringRes.MSG_STOPPING_B));
                showStatus(getResources().getString(StringRes.MSG_STOPPING_C));
                handler.sendEmptyMessage(msgV2Ray);
            } else if (!settings.shouldUseAlternateRoute()) {
                handler.sendEmptyMessage(msgOpenVpn);
            } else {
                handler.sendEmptyMessage(msgReconnect);
            }
        }
    }

    /**
     * Uses the same replace pattern as restartReconnectThread. A failure reported by the tunnel
     * thread ends the session.
     */
    public final void restartTunnelThread() {
        if (tunnelThread != null) {
            tunnelThread.interrupt();
            tunnelThread = null;
        }
        tunnelThread = new TunnelThread(this, () -> shutdownVpn());
        tunnelThread.start();
    }

    /**
     * Each tick calls notifyStatus. In one mode that sends msgWatcher again, which comes back here
     * and replaces this watcher.
     */
    public final void restartStatusWatcher() {
        if (statusWatcher != null) {
            statusWatcher.interrupt();
            statusWatcher = null;
        }
        statusWatcher = new StatusWatcher(this, new StatusWatcher.Callback() {
            @Override
            public void onTick() {
                notifyStatus();
            }
        });
        statusWatcher.start();
    }

    /**
     * Builds a new notification each time it is called. On API 26 and above it also registers the
     * channel the builder refers to. It posts the notification and then promotes the service to
     * the foreground under the same id.
     */
    public final void showForegroundNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSetup.initialize();
            NotificationChannel channel = ChannelFactory.create(NOTIFICATION_CHANNEL_ID, getResources().getString(StringRes.CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getResources().getString(StringRes.CHANNEL_DESC));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        // setOnlyAlertOnce keeps the later updates from updateNotification from sounding or
        // vibrating again.
        notificationBuilder.setContentIntent(PreferenceStore.createContentIntent(this)).setSmallIcon(BackgroundRes.ICON_DEFAULT).setLargeIcon(BitmapFactory.decodeResource(getResources(), BackgroundRes.ICON_LARGE)).setContentText(buildNotificationText()).setContentTitle(StringDecoder.decode("", "") + getResources().getString(StringRes.MSG_CONNECTING)).setOngoing(true).setOnlyAlertOnce(true).setWhen(new Date().getTime()).setPriority(Notification.PRIORITY_DEFAULT);
        addNotificationActions(notificationBuilder);
        applyNotificationFlags(notificationBuilder);
        setNotificationDefaults(notificationBuilder);
        Notification notification = notificationBuilder.build();
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
        startForeground(notificationId, notification);
    }

    /**
     * Each interrupt sits in its own try, so a failure on one thread does not skip the others.
     * Threads stop only where their code reacts to interruption.
     */
    public final void interruptThreads() {
        try {
            if (pingThread != null) {
                pingThread.interrupt();
                pingThread = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (tunnelThread != null) {
                tunnelThread.interrupt();
                tunnelThread = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (statusWatcher != null) {
                statusWatcher.interrupt();
                statusWatcher = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (reconnectThread != null) {
                reconnectThread.interrupt();
                reconnectThread = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called on each watcher tick and only while the session is running. Without network it just
     * logs. Two modes restart their worker through the handler, and other modes do nothing here.
     */
    public final void notifyStatus() {
        if (!isStopped && isActive()) {
            if (!Logger.isNetworkAvailable(this)) {
                showStatus(getResources().getString(StringRes.MSG_NO_NETWORK));
            } else {
                try {

                    if (vpnMode.equals(StringDecoder.decode("", ""))) {
                        showStatus(getResources().getString(StringRes.MSG_STOPPING_A));
                        showStatus(getResources().getString(StringRes.MSG_STOPPING_B));
                        showStatus(getResources().getString(StringRes.MSG_STOPPING_C));
                        handler.sendEmptyMessage(msgWatcher);
                    } else if (vpnMode.equals(StringDecoder.decode("", ""))) {
                        showStatus(getResources().getString(StringRes.MSG_STOPPING_A));
                        showStatus(getResources().getString(StringRes.MSG_STOPPING_B));
                        showStatus(getResources().getString(StringRes.MSG_STOPPING_C));
                        handler.sendEmptyMessage(msgV2Ray);
                    }
                } catch (Exception e) {
                    shutdownVpn();
                }
            }
        }
    }

    /**
     * Releases and clears the lock only while it is held. Exceptions are caught, so shutdownVpn
     * continues either way.
     */
    public final void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    StringDecoder.decode("", "");
                    StringDecoder.decode("", "");
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.toString();
        }
    }

    /**
     * Does nothing until the builder exists. The ticker is set only for CONNECTED. A prefix is
     * added to the title while not connected. startForeground is called again with the same id, so
     * the posted notification is replaced in place.
     */
    public final void updateNotification(String message, VpnState state) {
        int iconResId = getIconForState(state);
        if (notificationBuilder != null) {
            if (state.equals(VpnState.CONNECTED)) {
                notificationBuilder.setTicker(getResources().getString(StringRes.MSG_CONNECTED));
            }
            notificationBuilder.setSmallIcon(iconResId);
            notificationBuilder.setContentText(buildNotificationText());
            if (!isConnected) {
                message = StringDecoder.decode("", "") + message;
            }
            notificationBuilder.setContentTitle(message);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(notificationId, notification);
            startForeground(notificationId, notification);
        }
    }

    @Override
    public void onByteCountUpdate(long downloadRateBps, long uploadRateBps, long downloadTotalBytes, long uploadTotalBytes) {
        // Runs only while connected. Rates are formatted with false and totals with true.
        // getString does the formatting with the four values, and the outer String.format reads
        // the result again as a pattern that takes no arguments.
        if (isConnected) {
            String statusMsg = String.format(getResources().getString(StringRes.MSG_TRAFFIC_FORMAT,PreferenceStore.formatBytes(downloadRateBps, false),PreferenceStore.formatBytes(downloadTotalBytes, true),PreferenceStore.formatBytes(uploadRateBps, false),PreferenceStore.formatBytes(uploadTotalBytes, true)));

            updateNotification(statusMsg, VpnState.CONNECTED);
        }
    }

    @Override
    public void onStateChanged(String message, String detail, int resId, VpnState state) {
        // The title comes from AppUtils' current state, not from the message argument. isConnected
        // is updated first, so updateNotification applies the prefix rule to the new state.
        String stateMessage = getString(AppUtils.getStateResId(AppUtils.getCurrentState()));
        isConnected = state.equals(VpnState.CONNECTED);
        updateNotification(stateMessage, state);
    }

    /**
     * The boolean selects one of two actions for VPNTunnelService. shutdownVpn and
     * handleConnectRequest both pass false. A failure to start the service only logs a status.
     */
    public void startTunnelService(boolean isOpenVPN) {
        try {
            startService(new Intent(this, VPNTunnelService.class).setAction(isOpenVPN ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
        } catch (Exception ignored) {
            showStatus(StringDecoder.decode("", ""));
        }
    }

    /**
     * The settings values are read again on every call. A message is skipped only when it contains
     * the marker, the last connected time and the usage value all at once. Any other message is
     * logged trimmed.
     */
    public void showStatus(String message) {
        String lastConnectedTime = settings.getValueForKey(LAST_CONNECTED_TIME_KEY);
        String last24HourUsage = settings.getValueForKey(LAST_24_HOUR_USAGE_KEY);

        // Messages containing all of the filtered values are not logged
        if (message.contains(StringDecoder.decode("", "")) && message.contains(lastConnectedTime)) {
            if (message.contains(last24HourUsage)) {
                return;
            }
        }
        AppUtils.logMessage(message.trim());
    }

    public final void addNotificationActions(NotificationCompat.Builder builder) {
        // API 31 and above require a mutability flag, so those versions get FLAG_IMMUTABLE. The
        // two PendingIntents share request code 0 but have different actions, so Android keeps
        // them as separate intents.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
        Intent reconnectIntent = new Intent(this, PrideVexService.class).setAction(ACTION_RECONNECT);
        PendingIntent reconnectPI = PendingIntent.getService(this, 0, reconnectIntent, flags);

        Intent stopIntent = new Intent(this, PrideVexService.class).setAction(ACTION_STOP);
        PendingIntent stopPI = PendingIntent.getService(this, 0, stopIntent, flags);

        builder.addAction(BackgroundRes.ICON_ACTIVE, StringDecoder.decode("", ""), reconnectPI);
        builder.addAction(BackgroundRes.ICON_DEFAULT, StringDecoder.decode("", ""), stopPI);
    }

    /**
     * Returns early when there is no network or when the stored user or hwid is empty. Otherwise
     * it sends the user, hwid, device hash and model to the stored endpoint. Every callback closes
     * sessionTask in a finally block. onStart and onStop both end the session, and showError only
     * closes.
     */
    public final void checkConnection() {
        if (!Logger.isNetworkAvailable(this)) {
            return;
        }

        String endpoint = prefs.getString(ENDPOINT_KEY, "");
        String user = prefs.getString(StringDecoder.decode("", ""), "");
        String hwid = prefs.getString(StringDecoder.decode("", ""), "");

        if (user.isEmpty() || hwid.isEmpty()) {
            return;
        }

        String buildNumber = Build.MODEL;
        String deviceId = OpenVPNClient.getDeviceIdHash();

        String params = StringDecoder.decode("", "")+ user+ StringDecoder.decode("", "")+ hwid+ StringDecoder.decode("", "")+ deviceId+ StringDecoder.decode("", "")+ buildNumber;

        // A matching signature in the response stops the VPN
        sessionTask = new RemoteFetcher(endpoint, params, vpnMode, isActive(), new RemoteFetcher.Callback() {
            @Override
            public void showError(String hash) {
                sessionTask.close();
            }

            @Override
            public void onResult(String expectedSig, String url) {
                try {
                    // The session ends only when the digest of the returned value equals the
                    // signature made with the decoded key. Any exception is rethrown as
                    // RuntimeException after the finally block has closed the task.
                    String actualSig = CipherUtils.digest(expectedSig);
                    String scrambledKey = CipherUtils.decodeKey(CipherUtils.KEY_DATA);
                    String validSig = CipherUtils.sign(StringDecoder.decode("", ""), scrambledKey);
                    if (actualSig.equals(validSig)) {
                        shutdownVpn();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    sessionTask.close();
                }
            }

            @Override
            public void onStart() {
                try {
                    shutdownVpn();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    sessionTask.close();
                }
            }

            @Override
            public void onStop() {
                try {
                    shutdownVpn();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    sessionTask.close();
                }
            }
        });
        sessionTask.refresh();
    }
    /**
     * Clears the flags before anything else, so loops that poll isActive see the stop. It then
     * releases the wake lock, stops the tunnel controllers, the tunnel service and V2Ray, sends
     * OpenVPNService an action with a true extra, and interrupts the workers on a separate thread.
     * Last, it saves a status and removes the notification on another thread. The status is logged
     * only if the session was still active on entry.
     */
    public final void shutdownVpn() {
        if (PrideVexService.isActive()) {
            showStatus(String.format(StringDecoder.decode("", ""),
                    getResources().getString(StringRes.MSG_FORMAT_LABEL),
                    getResources().getString(StringRes.MSG_FORMAT_ARG)));
        }
        isRunning = false;
        isStopped = true;
        releaseWakeLock();
        ComponentRegistry.instance().tunnelController().stopAll();
        startTunnelService(false);
        try {
            Utils.stopV2RayVService(this);
        } catch (Exception ignored) {
        }
        startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), true));
        new Thread(() -> interruptThreads()).start();
        // MSG_STOPPED is saved only when statusText already equals it. Every other case saves
        // MSG_DISCONNECTED.
        if (getResources().getString(StringRes.MSG_STOPPED).equals(statusText)) {
            AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_STOPPED));
        } else {
            AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_DISCONNECTED));
        }
        stopForegroundAsync();
    }

    public final void stopForegroundAsync() {
        // stopForeground, cancel and the callback unregistration run on a new thread rather than
        // on the caller's thread.
        new Thread(() -> stopForegroundNotification()).start();
    }

    public final void setNotificationDefaults(NotificationCompat.Builder builder) {
        // Marks the notification as auto-cancel while the builder also sets it ongoing.
        builder.setCategory(StringDecoder.decode("", ""));
        builder.setAutoCancel(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder on every bind. Clients use getService to reach this instance, for
        // example to call setVpnStarter.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the calling thread's StrictMode policy with one that only permits network
        // access. onCreate runs on the main thread, so the handler callbacks and posted tasks
        // there can make network calls.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitNetwork()
                .build();
        StrictMode.setThreadPolicy(policy);

        // With no Looper given, the Handler binds to the main looper. With this as its callback,
        // handleMessage runs on the main thread in the order messages are sent.
        handler = new Handler(this);
        prefs = PrideVexApplication.getAppPreferences();
        settings = PreferenceStore.getInstance(this);
        loaded = true;
        notificationManager = (NotificationManager)
                getSystemService(StringDecoder.decode("", ""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system delivers when restarting a sticky service, only logs a
        // status. The session is not rebuilt, and START_STICKY is returned.
        if (intent == null) {
            showStatus(StringDecoder.decode("", ""));
        } else {
            String action = intent.getAction();
            BaseBundle params = intent.getExtras();
            if (action == null) {
                showStatus(StringDecoder.decode("", ""));
                return Service.START_STICKY;
            }
            // settings and vpnMode are reloaded on every action, so a mode change takes effect on
            // the next intent.
            settings = PreferenceStore.getInstance(this);
            vpnMode = settings.getVpnMode();
            if (action.equals(ACTION_START)) {
                statusText = "";
                // The callbacks and the notification are set up before isRunning becomes true, so
                // isActive is false while they run. sendStartMessage needs the session active and
                // therefore comes after the flags.
                AppUtils.registerStatsCallback(this);
                AppUtils.registerStatsListener(this);
                showForegroundNotification();
                isRunning = true;
                isStopped = false;
                settings.showUpdateDialog();
                acquireWakeLock();
                sendStartMessage();
                // Runs 8 s after start and only if the session is still active. Together with the
                // 15 s delay in scheduleChecks, the first checkConnection runs about 23 s after
                // start.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            scheduleChecks();
                        }
                    }
                }, 8000);
            } else if (action.equals(ACTION_STOP)) {
                if (params != null) {
                    // Takes statusText from the extras, and shutdownVpn then uses it to pick the
                    // saved message.
                    statusText = params.getString(StringDecoder.decode("", ""));
                }
                shutdownVpn();
            } else if (action.equals(ACTION_RECONNECT)) {
                // With extras, the status comes from them and handleConnectRequest runs directly.
                // Without extras and without network, the intent is ignored. Otherwise stats are
                // reset, one mode only restarts the OpenVPN service and returns, and the rest fall
                // through with MSG_DEFAULT.
                if (params != null) {
                    statusText = params.getString(StringDecoder.decode("", ""));
                } else if (!Logger.isNetworkAvailable(this)) {
                    return Service.START_STICKY;
                } else {
                    if (PrideVexService.isActive()) {
                        AppUtils.resetStats();
                        AppUtils.saveValue(StringDecoder.decode("", ""), getResources().getString(StringRes.MSG_DEFAULT));
                    }
                    if (vpnMode.equals(StringDecoder.decode("", "")) && PrideVexService.isActive()) {
                        startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")));
                        return Service.START_STICKY;
                    }
                    statusText = getResources().getString(StringRes.MSG_DEFAULT);
                }
                handleConnectRequest();
            } else if (action.equals(StringDecoder.decode("", ""))) {
                // Starts the ping thread when the session is active.
                startPinging();
            } else if (action.equals(StringDecoder.decode("", ""))) {
                // This stop action ends the session only in one mode and is ignored in all others.
                if (vpnMode.equals(StringDecoder.decode("", ""))) {
                    if (params != null) {
                        statusText = params.getString(StringDecoder.decode("", ""));
                    }
                    shutdownVpn();
                }
            } else if (action.equals(ACTION_START_OPENVPN)) {
                // Restarts through OpenVPNService and then sends msgReconnect. handleMessage
                // processes that only if its settings gate passes.
                startService(new Intent(this, OpenVPNService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), true));
                showStatus(getResources().getString(StringRes.MSG_DEFAULT));
                handler.sendEmptyMessage(msgReconnect);
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Supplied by a bound client through setVpnStarter. handleMessage calls it when msgOpenVpn
     * arrives.
     */
    public interface VpnStarter {
        void startOpenVPN();
    }

    /**
     * Binder that hands bound clients a direct reference to the running service instance.
     */
    public class LocalBinder extends Binder {
        public PrideVexService getService() {
            return PrideVexService.this;
        }
    }
}
