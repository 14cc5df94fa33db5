/*
 * Connection commands reach OpenVPNService as started intents that carry an action.
 * PrideVexService is bound instead, so its shutdown can be called directly and it can call
 * startOpenVPN back through VpnStarter. The stored server and network lists are parsed into cached
 * arrays that only the load methods refresh, so callers load before reading positions from them.
 * Settings come from two preference stores, the application's defaults and getPref(), and
 * UpDateBytes measures system traffic from its last reset.
 */
package app.pridevex.vpncore.netguard.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.netguard.PrideVexApplication;
import app.pridevex.vpncore.netguard.service.OpenVPNService;
import app.pridevex.vpncore.netguard.service.PrideVexService;
import app.pridevex.vpncore.netguard.utils.FileUtils;

import com.v2ray.ang.util.SpeedtestUtil;
import com.v2ray.ang.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AppUtils;
import unnamed.ConfigAdapter;
import unnamed.PreferenceStore;
import unnamed.ServerDataStore;
import unnamed.StringConstants;
import unnamed.StringDecoder;

// Base of the app's screens: settings and stores, the server and network lists, and the link to the VPN service.
public abstract class OpenVPNClientBase extends AppCompatActivity implements PrideVexService.VpnStarter {
    public static final String SERVERS_KEY = "servers";
    public static final String V2RAY_CONFIG_KEY = "v2rayConfig";
    public static final int APP_VERSION_CODE = 460;

    /**
     * Cached parses of the stored lists, empty until a load method runs; the getters below hand
     * out these same arrays, not copies.
     */
    private JSONArray serverArray = new JSONArray();
    private JSONArray networkArray = new JSONArray();
    private final UpDateBytes upDateBytes = new UpDateBytes();
    /**
     * Set when the binding connects and cleared on disconnect or unbind; while it is null,
     * stopVpnService falls back to stopService.
     */
    private PrideVexService vpnService;
    /**
     * Holds what bindService returned, so unbindService is only called for a binding that was
     * made; unbinding an unknown connection throws IllegalArgumentException.
     */
    private boolean serviceBound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast reaches the service object through its LocalBinder; registering this screen
            // as VpnStarter lets the service call startOpenVPN back on it.
            vpnService = ((PrideVexService.LocalBinder) binder).getService();
            vpnService.setVpnStarter(OpenVPNClientBase.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    public PreferenceStore getConfig() {
        return PreferenceStore.getInstance(this);
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getAppPreferences();
    }

    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public SharedPreferences.Editor getDEditor() {
        return PrideVexApplication.getDefaultPreferences().edit();
    }

    public String resString(int stringRes) {
        return getResources().getString(stringRes);
    }

    // server and network lists

    public ServerDataStore getServerData() {
        return new ServerDataStore(getPref(), SERVERS_KEY);
    }

    public ServerDataStore getNetworkData() {
        return new ServerDataStore(getPref(), StringConstants.KEY_NETWORK_LIST);
    }

    /**
     * Malformed or non-array text yields an empty array instead of an exception, so a broken
     * stored list reads like an empty one; e.g. "{}" is an object, is rejected and gives length 0.
     */
    private static JSONArray parse(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void loadServerArrayDragaPosition() {
        serverArray = parse(getServerData().load());
    }

    public void loadNetworkArrayDragaPosition() {
        networkArray = parse(getNetworkData().load());
    }

    public JSONArray serverArrayDragaPosition() {
        return serverArray;
    }

    public JSONArray networkArrayDragaPosition() {
        return networkArray;
    }

    // entries the user added or edited carry the edit mark that the entry forms put on them
    private static JSONArray userEntries(JSONArray list) {
        JSONArray user = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            // Skips entries that are not JSON objects, lack the mark or hold it as false, e.g.
            // [marked, unmarked, 5] gives a one-element array of the same object instance.
            if (list.optJSONObject(i) != null && list.optJSONObject(i).optBoolean(StringDecoder.decode("", ""), false)) {
                user.put(list.optJSONObject(i));
            }
        }
        return user;
    }

    public JSONArray addOrEditedServers() {
        // Parses the stored text afresh instead of reading serverArray, so it reflects what is
        // saved even when no load method has run.
        return userEntries(parse(getServerData().load()));
    }

    public JSONArray addOrEditedNetwork() {
        return userEntries(parse(getNetworkData().load()));
    }

    public boolean reLoad_Configs() {
        loadServerArrayDragaPosition();
        loadNetworkArrayDragaPosition();
        return serverArray.length() != 0;
    }

    public void init_default_preferences(ConfigAdapter prefs, SharedPreferences.Editor defaultEditor) {
        prefs.put(StringConstants.KEY_AUTH_PRIMARY, getConfig().getValueForKey(StringConstants.KEY_AUTH_PRIMARY));
        prefs.put(StringConstants.KEY_AUTH_SECONDARY, getConfig().getValueForKey(StringConstants.KEY_AUTH_SECONDARY));
        defaultEditor.putBoolean("defaultsWritten", true).apply();
    }

    public void extractZipConfig() {
        FileUtils.copyAssetToFilesDir(this);
    }

    public void addlogInfo(String message) {
        AppUtils.logMessage(message);
    }

    public void prepareConfig() {
        // Written only when the key is absent, so an existing value survives; the code is stored
        // as text, "460".
        if (!getPref().contains(StringConstants.KEY_LATEST_VERSION)) {
            getEditor().putString(StringConstants.KEY_LATEST_VERSION, String.valueOf(APP_VERSION_CODE)).apply();
        }
        reLoad_Configs();
    }

    public void setupProtocolSpinner() {
        int index = getPref().getInt(StringConstants.protocolIndexKey, 0);
        // An index past the end is clamped to the last item, e.g. index 9 with three items stores
        // items[2]; the choice is saved under "protocol" as the item's text.
        getEditor().putString("protocol", StringConstants.protocolItems[Math.min(index, StringConstants.protocolItems.length - 1)]).apply();
    }

    public void prepareConnection() {
        // Zeroes the hub's rate baseline and the local byte counters before logging the cached
        // host, so traffic shown afterwards counts from this connection.
        resetConnectionStats();
        AppUtils.logMessage(getConfig().getCachedHost());
    }

    public void prepareStatusCheck() {
        // the counters were reset when the connection was prepared
    }

    public void resetConnectionStats() {
        AppUtils.resetStats();
        upDateBytes.reset();
    }

    // true when the stored server list still holds a server to connect to
    public boolean removeServer() {
        // Only reloads the cached server list and reports whether it is non-empty; nothing is
        // deleted here.
        loadServerArrayDragaPosition();
        return serverArray.length() != 0;
    }

    public void startUpdate(String link, String notes) {
        AppUtils.logMessage(notes);
        try {
            // Uri.parse accepts any text; a link that no installed app handles makes startActivity
            // throw ActivityNotFoundException, which is logged instead of ending the screen.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            AppUtils.logError(e.getMessage());
        }
    }

    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getApplicationInfo().loadLabel(getPackageManager()) + " " + getPackageName());
        startActivity(Intent.createChooser(share, null));
    }

    // v2ray engine

    public void loadV2rayConfig() {
        int position = getPref().getInt(StringConstants.KEY_SERVER_POSITION, 0);
        // Stores the entry at the saved position as JSON text, or an empty string when the
        // position lies past the cached list or the entry is not an object; loadV2RaySetups loads
        // the cache first.
        getEditor().putString(V2RAY_CONFIG_KEY, serverArray.optJSONObject(position) != null ? serverArray.optJSONObject(position).toString() : "").apply();
    }

    public void loadV2RaySetups() {
        loadServerArrayDragaPosition();
        loadV2rayConfig();
    }

    public void reloadV2RAY() {
        // Only while the hub reports a state other than DISCONNECTED; stopping then starting
        // brings the engine back up, and nothing starts while idle.
        if (AppUtils.isVpnActive()) {
            Utils.stopV2RayVService(this);
            Utils.startV2RayService(this);
        }
    }

    public void clearAllTestDelay() {
        SpeedtestUtil.clearDelays();
    }

    public UpDateBytes getUpDateBytes() {
        return upDateBytes;
    }

    // VPN service side

    public void doBindService() {
        // BIND_AUTO_CREATE creates the service when it is not running; a false result means no
        // binding exists, and doUnbindService then does nothing.
        serviceBound = bindService(new Intent(this, PrideVexService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            vpnService = null;
        }
    }

    // stops a VPN that the service runs; with none started there is nothing to stop
    public void stopVpnService() {
        if (!PrideVexService.isRunning()) {
            return;
        }
        // With a live binding the service shuts the VPN down itself; without one, stopService ends
        // the started service instead.
        if (vpnService != null) {
            vpnService.shutdownVpn();
        } else {
            stopService(new Intent(this, PrideVexService.class));
        }
    }

    public void submitConnectIntent(String server, String port, String username, String password, String proxy,
                                    String authPrimary, String authSecondary, boolean dnsChange, String dns1, String dns2,
                                    String epkiAlias, String compression, String proxyName, String proxyUser, String proxyPass,
                                    boolean allowRemote, String guiVersion) {
        // Packs every connection setting into one ACTION_CONNECT intent, each under its own extra
        // key; startService delivers it to onStartCommand of OpenVPNService, creating the service
        // if needed.
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra("server", server)
                .putExtra("port", port)
                .putExtra("username", username)
                .putExtra("password", password)
                .putExtra("proxy", proxy)
                .putExtra("authPrimary", authPrimary)
                .putExtra("authSecondary", authSecondary)
                .putExtra("dnsChange", dnsChange)
                .putExtra("dns1", dns1)
                .putExtra("dns2", dns2)
                .putExtra("epkiAlias", epkiAlias)
                .putExtra("compression", compression)
                .putExtra("proxyName", proxyName)
                .putExtra("proxyUser", proxyUser)
                .putExtra("proxyPass", proxyPass)
                .putExtra("allowRemote", allowRemote)
                .putExtra("guiVersion", guiVersion));
    }

    public void submitDisconnectIntent() {
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_DISCONNECT));
    }

    public void submitReloadProfileIntent(String profileName) {
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_RELOAD)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profileName));
    }

    public String get_gui_version(String label) {
        try {
            return label + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return label;
        }
    }

    public OpenVPNService.ConnectionStats get_connection_stats() {
        return OpenVPNService.getConnectionStats();
    }

    public OpenVPNService.ProfileList profile_list() {
        return OpenVPNService.getProfileList();
    }

    public interface EpkiAliasCallback {
        void onAlias(String alias);
    }

    public void resolveExternalPkiAlias(OpenVPNService.Profile profile, EpkiAliasCallback callback) {
        callback.onAlias(profile != null ? profile.getExternalPkiAlias() : null);
    }

    @Override
    public void startOpenVPN() {
        // Called by the bound service through VpnStarter; it sends a reload for the selected
        // profile rather than a fresh connect intent.
        submitReloadProfileIntent(getConfig().getSelectedProfileName());
    }

    public void v2rayRegisterUnregisterReceiver(boolean register) {
        // the v2ray engine reports its states through AppUtils, which the screen listens to: no receiver to keep
    }

    // traffic of the engines that report no counters of their own, read from the system's counters
    public static class UpDateBytes {
        /**
         * -1 means no reading yet, so a delta read before any reset is 0 rather than all traffic
         * since boot.
         */
        private long lastReceived = -1;
        private long lastSent = -1;
        private long baseReceived;
        private long baseSent;

        void reset() {
            // TrafficStats returns UNSUPPORTED (-1) where counters are unavailable; clamping to 0
            // keeps bases and totals from going negative.
            baseReceived = Math.max(TrafficStats.getTotalRxBytes(), 0);
            baseSent = Math.max(TrafficStats.getTotalTxBytes(), 0);
            lastReceived = baseReceived;
            lastSent = baseSent;
        }

        public boolean hasBytes() {
            return getBytes() > 0;
        }

        public long getBytes() {
            return getReceivedTotal() + getSentTotal();
        }

        public String formatBytes(long bytes) {
            return PreferenceStore.formatBytes(bytes, true);
        }

        public long getReceivedTotal() {
            // Counts all traffic of the device since the reset, not only this app's; a counter
            // that reads below the base gives 0.
            return Math.max(TrafficStats.getTotalRxBytes() - baseReceived, 0);
        }

        public long getSentTotal() {
            return Math.max(TrafficStats.getTotalTxBytes() - baseSent, 0);
        }

        /**
         * Each call consumes its interval and moves the mark, e.g. mark 1000 and counter 1500 give
         * 500 and the next call starts from 1500, so two readers would split the bytes.
         */
        public long getReceivedDelta() {
            long now = Math.max(TrafficStats.getTotalRxBytes(), 0);
            long delta = lastReceived < 0 ? 0 : Math.max(now - lastReceived, 0);
            lastReceived = now;
            return delta;
        }

        public long getSentDelta() {
            long now = Math.max(TrafficStats.getTotalTxBytes(), 0);
            long delta = lastSent < 0 ? 0 : Math.max(now - lastSent, 0);
            lastSent = now;
            return delta;
        }
    }
}
