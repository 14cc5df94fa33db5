/*
 * Reads and writes every app setting straight from the store that the application class provides,
 * with no caching, so a value written by one call is seen by the next read. Theme colours are
 * derived from one stored accent colour and a night-mode flag. The other settings are plain typed
 * keys with fixed defaults. Static helpers format byte counts and build the intent that runs when
 * the notification is tapped.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import app.pridevex.vpncore.netguard.PrideVexApplication;
import app.pridevex.vpncore.netguard.activities.OpenVPNClient;
import app.pridevex.vpncore.netguard.activities.OpenVPNClientBase;

import java.util.Locale;

// The app's configuration and theme settings, kept in the app's store.
public class PreferenceStore {
    private static final int DEFAULT_ACCENT = 0xFF6A1B9A;
    /**
     * One lazily made instance that holds no state of its own, so the context passed to
     * getInstance is never used.
     */
    private static PreferenceStore instance;

    /**
     * synchronized, so two threads never create two instances.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * Works in powers of 1024. For 1536, exp = floor(ln 1536 / ln 1024) = 1, which prints "1.5 KB"
     * when total is true and "1.5 KB/s" otherwise.
     */
    public static String formatBytes(long bytes, boolean total) {
        String unit = total ? "B" : "B/s";
        // Values under 1024, including zero and negative counts, print as whole bytes, such as "0
        // B".
        if (bytes < 1024) {
            return bytes + " " + unit;
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // Letter exp-1 of KMGTPE picks the prefix. The largest long reaches exp 6, "E", so the
        // index stays in range.
        return String.format(Locale.US, "%.1f %s%s", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1), unit);
    }

    public static PendingIntent createContentIntent(Context context) {
        // SINGLE_TOP reuses the client activity when it is already on top instead of starting a
        // second one.
        Intent intent = new Intent(context, OpenVPNClient.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 means every call updates the same pending intent; Android 12 requires a
        // mutability flag, here FLAG_IMMUTABLE.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences prefs() {
        return PrideVexApplication.getAppPreferences();
    }

    private String string(String key, String def) {
        return prefs().getString(key, def);
    }

    private void put(String key, String value) {
        // apply() updates the in-memory store at once and writes to disk in the background, so
        // readers see the value immediately.
        prefs().edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // theme: one stored accent colour and the night-mode flag; the other colours follow from them
    public int getAccentColor() {
        return prefs().getInt("accentColor", DEFAULT_ACCENT);
    }

    public void setAccentColor(int color) {
        put("accentColor", color);
    }

    public int getAccentColorDark() {
        int c = getAccentColor();
        // Scales each channel to three quarters with full alpha; the default accent 0xFF6A1B9A
        // gives rgb(79, 20, 115).
        return Color.rgb(Color.red(c) * 3 / 4, Color.green(c) * 3 / 4, Color.blue(c) * 3 / 4);
    }

    public int getAccentColorAlt() {
        // Keeps the accent's RGB and sets alpha to 0x99 (153 of 255), so 0xFF6A1B9A becomes
        // 0x996A1B9A.
        return (getAccentColor() & 0x00FFFFFF) | 0x99000000;
    }

    public boolean isLightTheme() {
        int c = getAccentColor();
        // A weighted luma over 160 counts as light. The default accent gives 0.299*106 + 0.587*27
        // + 0.114*154 ≈ 65, so it counts as dark.
        return 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c) > 160;
    }

    public boolean isNightModeBase() {
        return prefs().getBoolean("nightMode", false);
    }

    public int getTextColor() {
        // This colour and the three after it come only from the night-mode flag, never from the
        // accent.
        return isNightModeBase() ? 0xFFEEEEEE : 0xFF212121;
    }

    public int getAlternateColor() {
        return isNightModeBase() ? 0xFFBDBDBD : 0xFF616161;
    }

    public int getThemeColorPrimary() {
        return isNightModeBase() ? 0xFF2C2C2C : 0xFFF2F2F2;
    }

    public int getBackgroundColor() {
        return isNightModeBase() ? 0xFF121212 : 0xFFFFFFFF;
    }

    public int getDialogTheme() {
        // Always the same Material alert dialog overlay, whatever the theme settings are.
        return com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dialog_Alert;
    }

    // advanced settings
    public boolean isCheckbox1Checked() {
        // The seven checkbox flags each default to false and each is stored under its own key.
        return prefs().getBoolean("checkbox1", false);
    }

    public void setCheckbox1Checked(boolean checked) {
        put("checkbox1", checked);
    }

    public boolean isCheckbox2Checked() {
        return prefs().getBoolean("checkbox2", false);
    }

    public void setCheckbox2Checked(boolean checked) {
        put("checkbox2", checked);
    }

    public boolean isCheckbox3Checked() {
        return prefs().getBoolean("checkbox3", false);
    }

    public void setCheckbox3Checked(boolean checked) {
        put("checkbox3", checked);
    }

    public boolean isCheckbox4Checked() {
        return prefs().getBoolean("checkbox4", false);
    }

    public void setCheckbox4Checked(boolean checked) {
        put("checkbox4", checked);
    }

    public boolean isCheckbox5Checked() {
        return prefs().getBoolean("checkbox5", false);
    }

    public void setCheckbox5Checked(boolean checked) {
        put("checkbox5", checked);
    }

    public boolean isCheckbox6Checked() {
        return prefs().getBoolean("checkbox6", false);
    }

    public void setCheckbox6Checked(boolean checked) {
        put("checkbox6", checked);
    }

    public boolean isCheckbox7Checked() {
        return prefs().getBoolean("checkbox7", false);
    }

    public void setCheckbox7Checked(boolean checked) {
        put("checkbox7", checked);
    }

    // user and password are kept joined by a separator that neither may hold
    public String[] getCredentials() {
        // The default "\n" splits into two empty parts. A stored value with no separator, such as
        // "user", becomes {"user", ""}. A value with more than one separator keeps only the first
        // part and an empty password.
        String[] parts = string("credentials", "\n").split("\n", -1);
        return parts.length == 2 ? parts : new String[]{parts[0], ""};
    }

    public void setCredentials(String credentials) {
        // Stored as given, so the caller must put the "\n" between user and password.
        put("credentials", credentials);
    }

    public String getIdentifier() {
        return string("identifier", "");
    }

    public void setIdentifier(String identifier) {
        put("identifier", identifier);
    }

    public String getHeader() {
        return string("header", "");
    }

    public void setHeader(String header) {
        put("header", header);
    }

    public String getCrtr() {
        return string("crtr", "");
    }

    public void setCrtr(String crtr) {
        put("crtr", crtr);
    }

    public int getCrtlReneg() {
        // An int that defaults to 0; the setter's parameter counts it in seconds.
        return prefs().getInt("crtlReneg", 0);
    }

    public void setCrtlReneg(int seconds) {
        put("crtlReneg", seconds);
    }

    public String getDns() {
        return string("dns", "");
    }

    public void setDns(String dns) {
        put("dns", dns);
    }

    public String getTunnel() {
        return string("tunnel", "");
    }

    public void setTunnel(String tunnel) {
        put("tunnel", tunnel);
    }

    public int getMtu() {
        // Defaults to 1500 when no MTU has been stored.
        return prefs().getInt("mtu", 1500);
    }

    public void setMtu(int mtu) {
        put("mtu", mtu);
    }

    public int getMaxRetries() {
        // Defaults to 5 when nothing has been stored.
        return prefs().getInt("maxRetries", 5);
    }

    public void setMaxRetries(int retries) {
        put("maxRetries", retries);
    }

    // connection settings
    public String getVpnMode() {
        // Reads the "countryCode" key, not a key of its own name.
        return string("countryCode", "");
    }

    public String getConnectionMode() {
        return string("connectionMode", "");
    }

    public String getProtocol() {
        return string("protocol", "");
    }

    public String getServerType() {
        return string("serverType", "");
    }

    public int getServerMode() {
        return prefs().getInt("serverMode", 0);
    }

    public int getNetworkMode() {
        return prefs().getInt("networkMode", 0);
    }

    public String getVpnType() {
        return string("vpnType", "");
    }

    public String getCachedHost() {
        return string("cachedHost", "");
    }

    public String getClientId() {
        return string("clientId", "");
    }

    public String getDeviceInfo() {
        return string("deviceInfo", "");
    }

    public void setDeviceInfo(String info) {
        put("deviceInfo", info);
    }

    public String getDefaultRegion() {
        // The default is the text "0", not an empty string.
        return string("defaultRegion", "0");
    }

    public String getLastSessionId() {
        return string("lastSessionId", "");
    }

    public int getPort() {
        // Defaults to 8080.
        return prefs().getInt("port", 8080);
    }

    public String getSelectedProfileName() {
        return string("selectedProfile", "");
    }

    public String getWebUrl() {
        return string("webUrl", "");
    }

    public String getValueForKey(String key) {
        // Reads any key as a string, with "" when it is absent. A key stored as another type makes
        // getString throw ClassCastException.
        return string(key, "");
    }

    public boolean isAuthRequired() {
        return prefs().getBoolean("authRequired", false);
    }

    public boolean isAutoReconnectEnabled() {
        return prefs().getBoolean("autoReconnect", false);
    }

    public boolean isKeepAliveEnabled() {
        return prefs().getBoolean("keepAlive", false);
    }

    public boolean isIpCheckEnabled() {
        return prefs().getBoolean("ipCheck", false);
    }

    public boolean isResetEnabled() {
        return prefs().getBoolean("resetEnabled", false);
    }

    public boolean isVpnReady() {
        return prefs().getBoolean("vpnReady", false);
    }

    public boolean isConfigured() {
        // True once the client base activity's servers key holds any text; the content itself is
        // not checked.
        return !string(OpenVPNClientBase.SERVERS_KEY, "").isEmpty();
    }

    public boolean isFirstRun() {
        // The only flag here that defaults to true, so a fresh install counts as a first run.
        return prefs().getBoolean("firstRun", true);
    }

    public boolean isAutoUpdate() {
        return prefs().getBoolean("autoUpdate", false);
    }

    // no licence is held here: it is only ever granted by the licence check of the larger program
    public boolean isLicensed() {
        return prefs().getBoolean("licensed", false);
    }

    public boolean isLegacy() {
        return prefs().getBoolean("legacy", false);
    }

    public boolean isShowSplash() {
        return prefs().getBoolean("showSplash", false);
    }

    public boolean shouldUseAlternateRoute() {
        return prefs().getBoolean("alternateRoute", false);
    }

    // versions are compared part by part between the dots: numbers as numbers, other parts as text
    public boolean isNewerVersion(String remote, String current) {
        // Trims, then splits on literal dots. "1.10" against "1.9" compares 10 with 9 as numbers
        // and returns true, where text order would give false.
        String[] a = remote.trim().split("\\.");
        String[] b = current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "";
            String y = i < b.length ? b[i] : "";
            // A missing part is "" and is compared as text, so "1.2.1" is newer than "1.2", but
            // "1.2" is not newer than "1.2.0". A digit part too long for a long throws
            // NumberFormatException.
            int order = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (order != 0) {
                return order > 0;
            }
        }
        // Equal versions are not counted as newer.
        return false;
    }

    public void showUpdateDialog() {
        // Only stores the flag as true; nothing here shows a dialog or clears the flag.
        put("showUpdateDialog", true);
    }

    // values handed over by the remote settings, the update check and the service
    public void setServerName(String name) {
        // Each setter from here on writes one key with apply(). Apart from autoReconnect, none of
        // these keys is read back by a getter in this class.
        put("serverName", name);
    }

    public void setServerStatus(String status) {
        put("serverStatus", status);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    public void setPassphrase(String passphrase) {
        put("passphrase", passphrase);
    }

    public void setProxyHost(String host) {
        put("proxyHost", host);
    }

    public void setLastToken(String token) {
        put("lastToken", token);
    }

    public void setEnterpriseId(String id) {
        put("enterpriseId", id);
    }

    public void setAutoRotate(boolean on) {
        put("autoRotate", on);
    }

    public void setRequireWifi(boolean on) {
        put("requireWifi", on);
    }

    public void setUseIpv6(boolean on) {
        put("useIpv6", on);
    }

    public void setAdsEnabled(boolean on) {
        put("adsEnabled", on);
    }

    public void setTlsVerify(boolean on) {
        put("tlsVerify", on);
    }

    public void setReconnect(boolean on) {
        // Writes the same key that isAutoReconnectEnabled reads.
        put("autoReconnect", on);
    }

    public void setLastVersion(int version) {
        put("lastVersion", version);
    }

    public void setPremium(boolean premium) {
        put("premium", premium);
    }

    public void setNativeVerified(boolean verified) {
        put("nativeVerified", verified);
    }

    public void setServiceStarted(boolean started) {
        put("serviceStarted", started);
    }

    public void setServiceLoaded(boolean loaded) {
        put("serviceLoaded", loaded);
    }

    public void setSubscribed(boolean subscribed) {
        put("subscribed", subscribed);
    }

    public void setStorageGranted(boolean granted) {
        put("storageGranted", granted);
    }

    public void setAllowed(Boolean allowed) {
        // The Boolean is unboxed for put, so a null argument throws NullPointerException.
        put("allowed", allowed);
    }

    public void setVerified(boolean verified) {
        put("verified", verified);
    }
}
