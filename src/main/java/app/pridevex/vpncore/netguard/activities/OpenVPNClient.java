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

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import app.pridevex.vpncore.netguard.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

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

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.ColorIds;
import unnamed.ConfigAdapter;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.RemoteFetcher;
import unnamed.SettingsManager;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StyleIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, AppUtils.StatsCallback, StringConstants, AppUtils.StatsListener, View.OnClickListener {
    public static long lastTickTime;
    public static boolean connected;
    public static boolean autoConnect;
    public static boolean autoStart;
    public static long lastClickTime;
    public ImageView backgroundImage;
    public Animation fadeAnimation;
    public boolean isRefreshing = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean startupRunning = false;
    public boolean checkScheduled = false;
    public final Handler handler = new Handler();
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            String defRegion;
            if (AppUtils.isActive()) {
                OpenVPNClient.this.updatePing();
                TextView ping = OpenVPNClient.getPingText(OpenVPNClient.this);
                ping.setText(OpenVPNClient.this.getUpDateBytes().hasBytes() ? OpenVPNClient.this.getUpDateBytes().formatBytes(OpenVPNClient.this.getUpDateBytes().getBytes()) : StringDecoder.decode("", ""));
                if (OpenVPNClient.isVpnActive()) {
                    try {
                        defRegion = OpenVPNClient.this.getConfig().getDefaultRegion();
                        TextView tv2 = (TextView) OpenVPNClient.this.findViewById(ViewIds.regionValueText);
                        tv2.setText(defRegion + StringDecoder.decode("", ""));
                        int i = Integer.parseInt(defRegion);
                        if (i >= 2500) {
                            tv2.setTextColor(OpenVPNClient.this.getResources().getColor(ColorIds.levelHigh));
                        } else if (i >= 1500) {
                            tv2.setTextColor(OpenVPNClient.this.getResources().getColor(ColorIds.levelMedium));
                        } else {
                            tv2.setTextColor(OpenVPNClient.this.getResources().getColor(ColorIds.levelLow));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            OpenVPNClient.this.refreshUi();
            OpenVPNClient.this.refreshAfterDelay();
        }
    };
    public float dragStartY = 0.0f;
    public float dragCurrentY = 0.0f;
    public boolean flagTwo = false;
    public boolean checkingRemote = false;
    public boolean profileLoading = false;
    public String cachedText = StringDecoder.decode("", "");
    public int connectionState = 0;
    public int lastConnectionState = 0;
    public int tapCount = 0;
    public AlertDialog dialog;
    public Switch autoConnectSwitch;
    public CheckBox autoConnectBox;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public LinearInView inPanel;
    public LinearOutView outPanel;
    public BottomSheetBehavior sheetBehavior;
    public BottomSheetBehavior secondSheetBehavior;
    public AppSettings appSettings;
    public ConfigAdapter configAdapter;
    public RemoteFetcher configManager;
    public SettingsManager settingsManager;
    public ImageView menuButton;
    public TextView portText;
    public EditText passwordField, usernameEdit;
    public Spinner modeSpinner, protocolSpinner;
    public Button connectButton;
    public RotateLoading loadingView;
    public LinearLayout headerLayout;
    public LinearLayout bottomLayout;
    public ImageView flagImage;
    public TextView cityText;
    public CircleProgressBar progressBar;
    public int accentColor;
    public TextView downTotalView;
    public TextView downRateView;
    public TextView outBytesView;
    public TextView bottomText;
    public TextView mainStatusText;
    public Handler uiHandler;
    public Runnable pendingTask;
    public RecyclerView serverList;
    public RelativeLayout containerLayout;
    public TextView statusLabel;
    public TextView ipView;
    public TextView countryText;
    public TextView sessionText;
    public TextView titleText;
    public ImageView menuIcon;
    public RadioGroup radioGroup;
    public TextView remoteText;

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void checkRemoteServer(final TextView view, TextView button) {
        URL address;
        final String successText;
        final String failureText;
        try {
            address = new URL(StringDecoder.decode("", ""));
            successText = StringDecoder.decode("", "");
            failureText = StringDecoder.decode("", "");
        } catch (MalformedURLException e) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) address.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
            connection.setRequestMethod(StringDecoder.decode("", ""));
            connection.connect();
            connection.getContentLength();
            connection.setConnectTimeout(3000);
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int totalLen = 0;
            while (true) {
                int bytesRead = is.read(buffer);
                if (bytesRead != -1) {
                    totalLen += bytesRead;
                } else {
                    is.markSupported();
                    if (totalLen == 333) {
                        view.setText(successText);
                        button.setText(StringDecoder.decode("", ""));
                        button.setEnabled(true);
                        return;
                    } else if (connection.getResponseCode() == 200) {
                        view.setText(successText);
                        button.setText(StringDecoder.decode("", ""));
                        button.setEnabled(true);
                        return;
                    } else {
                        is.close();
                        view.setText(failureText);
                        button.setText(StringDecoder.decode("", ""));
                        button.setEnabled(true);
                        return;
                    }
                }
            }
        } catch (IOException e2) {
            button.setText(StringDecoder.decode("", ""));
            button.setEnabled(true);
            view.setText(failureText);
        }
    }

    public static void scheduleCheck(TextView view, TextView button, View v) {
        view.setText(StringDecoder.decode("", ""));
        button.setEnabled(false);
        button.setText(StringDecoder.decode("", ""));
        new Handler().postDelayed(() -> checkRemoteServer(view, button), 1000L);
    }

    public static void closeDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void teardownService() {
        v2rayRegisterUnregisterReceiver(false);
        stopVpnService();
        doUnbindService();
    }

    public static String getDeviceId() {
        String ret = digestHex(Build.SERIAL + (Build.BOARD.length() % 5) + (Build.BRAND.length() % 5) + (Build.DEVICE.length() % 5) + (Build.MANUFACTURER.length() % 5) + (Build.MODEL.length() % 5) + (Build.PRODUCT.length() % 5) + Build.HARDWARE);
        return ret.toUpperCase(Locale.getDefault());
    }

    public static TextView getCityText(OpenVPNClient client) {
        return client.cityText;
    }

    public static TextView getStatusLabel(OpenVPNClient client) {
        return client.statusLabel;
    }

    public static AlertDialog getProgressDialog(OpenVPNClient client) {
        return client.dialog;
    }

    public static boolean isNativeReady() {
        return si();
    }

    public static RemoteFetcher getConfigManager(OpenVPNClient client) {
        return client.configManager;
    }

    public static SettingsManager getSettingsManager(OpenVPNClient client) {
        return client.settingsManager;
    }

    public static RelativeLayout getFooterLayout(OpenVPNClient client) {
        return client.containerLayout;
    }

    public static String getCurrentServer(OpenVPNClient client) {
        return client.cachedText;
    }

    public static TextView getPingText(OpenVPNClient client) {
        return client.mainStatusText;
    }

    public static ConfigAdapter getConfigAdapter(OpenVPNClient client) {
        return client.configAdapter;
    }

    public static ImageView getMenuIcon(OpenVPNClient client) {
        return client.menuIcon;
    }

    public static TextView getTitleText(OpenVPNClient client) {
        return client.titleText;
    }

    public static ImageView getFlagImage(OpenVPNClient client) {
        return client.flagImage;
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

    public static void triggerServerInfoUpdate(OpenVPNClient client) {
        client.updateServerInfo();
    }

    public static void triggerCityUpdate(OpenVPNClient client) {
        client.updateCity();
    }

    public static void triggerPingUpdate(OpenVPNClient client) {
        client.updatePing();
    }

    public static String decodeServerNameFor(OpenVPNClient client, String encoded) {
        return client.decodeServerName(encoded);
    }

    public static String formatServerNameFor(OpenVPNClient client, String name) {
        return client.formatServerName(name);
    }

    /** Hex string of the digest of the given text, or null if the algorithm is unavailable. */
    public static String digestHex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode("", ""));
            digest.update(value.getBytes());
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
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

    public static void setServerFor(OpenVPNClient client, String text) {
        client.setCurrentServer(text);
    }

    public static void hideProgressFor(OpenVPNClient client) {
        client.hideProgrss();
    }

    public static void showNotificationFor(OpenVPNClient client, int textRes, String title, String accessibility, int iconRes) {
        client.showNotification(textRes, title, accessibility, iconRes);
    }

    public static void setConnectingFor(OpenVPNClient client, boolean connecting) {
        client.setConnecting(connecting);
    }

    public static void refreshStatusFor(OpenVPNClient client) {
        client.refreshStatus();
    }

    public static void refreshStatsFor(OpenVPNClient client) {
        client.refreshStats();
    }

    public static void refreshAfterDelayFor(OpenVPNClient client) {
        client.refreshAfterDelay();
    }

    public static void showMessageOnUiFor(OpenVPNClient client, String title, String message) {
        client.showMessageOnUi(title, message);
    }

    public static void showDialogFor(OpenVPNClient client, String title, String message) {
        client.showDialog(title, message);
    }

    public static boolean isVpnActive() {
        return connected;
    }

    public final void scheduleReconnect() {
        if (getConfig().isVpnReady()) {
            new Handler().postDelayed(() -> reconnect(), 12000L);
        }
    }

    public final void onAutoConnectChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!AppUtils.isActive()) {
            getEditor().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        } else {
            autoConnectBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        }
    }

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
        dialogView.findViewById(ViewIds.dialogCancelButton).setOnClickListener(v -> onDialogCancel(v));
        buttonContainer.setOnClickListener(v -> onDialogAction(action, v));
        this.dialog.setView(dialogView);
        this.dialog.setCancelable(true);
        this.dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        this.dialog.show();
    }

    public final boolean importConfiguration() {
        if (getPref().getBoolean(StringDecoder.decode("", ""), true)) {
            extractZipConfig();
            init_default_preferences(this.appSettings, getDEditor());
            try {
                String decrypted = FileUtils.readDecryptedFile(this, StringDecoder.decode("", ""));
                JSONObject json = new JSONObject(decrypted);
                JSONArray merged = new JSONArray();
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
                if (merged.length() == 0) {
                    getNetworkData().save(StringDecoder.decode("", ""));
                } else if (merged.length() != 0) {
                    getNetworkData().save(merged.toString());
                }
                getServerData().save(json.getJSONArray(StringDecoder.decode("", "")).toString());
                loadServerArrayDragaPosition();
                loadNetworkArrayDragaPosition();
                getEditor().putString(StringConstants.fileName77, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName78, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName79, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName80, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName82, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName81, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName83, json.getString(StringDecoder.decode("", ""))).apply();
                getEditor().putString(StringConstants.fileName58, FileUtils.decryptValue(json.getString(StringDecoder.decode("", "")))).apply();
                SharedPreferences.Editor editor = getEditor();
                String s = StringConstants.fileName72;
                String value = "";
                if (json.has(StringDecoder.decode("", ""))) {
                    value = FileUtils.decryptValue(json.getString(StringDecoder.decode("", "")));
                }
                editor.putString(s, value).apply();
                if (json.has(StringDecoder.decode("", ""))) {
                    setCurrentServer(json.getJSONArray(StringDecoder.decode("", "")).toString());
                }
                getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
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

    public final void clearAppData(View v) {
        try {
            ((ActivityManager) getSystemService(StringDecoder.decode("", ""))).clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    public final void showMessageOnUi(String title, String message) {
        runOnUiThread(() -> showMessage(title, message));
    }
}
