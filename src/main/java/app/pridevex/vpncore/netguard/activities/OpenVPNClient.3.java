package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.pridevex.vpncore.netguard.service.OpenVPNService;
import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import app.pridevex.vpncore.netguard.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AppUtils;
import unnamed.BackgroundRes;
import unnamed.CipherUtils;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.PreferenceManager;
import unnamed.ServerDataStore;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StyleIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, AppUtils.StatsCallback, StringConstants, AppUtils.StatsListener, View.OnClickListener{
    public static long lastTickTime = 0;
    public static long lastClickTime = 0;
    public final Handler handler = new Handler();
    public float downloadSpeed = 0;
    public ServerDataStore configuration;
    public TextView bottomText, ipView, statusLabel, downloadLabel, downTotalView, titleText;
    public Button connectButton;
    public ImageView menuIcon, arrowIcon;
    public AlertDialog dialog;
    public BottomSheetBehavior mainSheetBehavior, logSheetBehavior;
    public RotateLoading loadingView;
    public CircleProgressBar progressBar;
    public LinearOutView linearOutView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable pendingRunnable;
    public PreferenceManager preferenceManager;

    public boolean checkScheduled = false;
    public static boolean connected = false;
    public int connectionState = 0,maxRetries = 0;
    public boolean profileLoading = false;

    public final void loadProfile() {
        if (!Logger.isNetworkAvailable(this)) return;

        profileLoading = true;
        String versionName = getPref().getString(KEY_UPDATE_SOURCE, "");

        preferenceManager = new PreferenceManager(versionName, getConfig().getConnectionMode(), connected, new PreferenceManager.DownloadCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    OpenVPNClient.setProfileLoading(OpenVPNClient.this, false);

                    String finalString = FileUtils.decryptPayload(result);
                    JSONArray dataArray          = new JSONArray();
                    JSONArray networkData        = new JSONArray();
                    JSONObject object            = new JSONObject(finalString);

                    if (getConfig().isNewerVersion(object.getString(StringDecoder.decode("", "")), getPref().getString(KEY_CONFIG_VERSION, StringDecoder.decode("", "")))) {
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

                        if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                            getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                        } else {
                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            getEditor().putInt(KEY_SELECTED_SERVER, getPref().getInt(KEY_SELECTED_SERVER, 0)).apply();
                            getEditor().putInt(KEY_SELECTED_NETWORK, getPref().getInt(KEY_SELECTED_NETWORK, 0)).apply();
                        }

                        getEditor().putString(KEY_CONFIG_VERSION, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_NOTE, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_MESSAGE, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_TITLE, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_EXTRA, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_DETAILS, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_LINK, object.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_DECODED_CONFIG, FileUtils.decryptValue(object.getString(StringDecoder.decode("", "")))).apply();
                        getEditor().putString(KEY_ENCRYPTED_CONFIG, object.has(StringDecoder.decode("", "")) ? CipherUtils.crypt(FileUtils.decryptValue(object.getString(StringDecoder.decode("", ""))), FileUtils.hexToString(CipherUtils.KEY)) : "").apply();
                        getEditor().putString(KEY_OPTIONAL_CONFIG, object.has(StringDecoder.decode("", "")) ? FileUtils.decryptValue(object.getString(StringDecoder.decode("", ""))) : "").apply();

                        if (object.has(StringDecoder.decode("", ""))) {
                            saveServerArray(OpenVPNClient.this, object.getJSONArray(StringDecoder.decode("", "")).toString());
                        }

                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();

                        updateServerViews(OpenVPNClient.this);
                        reLoad_Configs();

                        reloadProfileData(OpenVPNClient.this);
                        resetProfileState(OpenVPNClient.this);

                        getCityText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""), object.getString(StringDecoder.decode("", ""))));
                        getTitleText(OpenVPNClient.this).setText(MODE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);

                        showStatusNotification(OpenVPNClient.this, BackgroundRes.ic_notification, StringDecoder.decode("", ""), object.getString(StringDecoder.decode("", "")), 3);

                        refreshNetworkList(OpenVPNClient.this);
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

    public final void scheduleConnectCheck() {
        Handler handler = new Handler();
        handler.postDelayed(OpenVPNClient.this::scheduleConnectCheckTask, 20000);

    }

    public void refreshUi() {
        try {
            if (AppUtils.isVpnActive() && !connected) {
                if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    AppUtils.updateTraffic(stats.bytesIn, stats.bytesOut);
                } else {
                    lastTickTime += getUpDateBytes().getReceivedDelta();
                    lastClickTime += getUpDateBytes().getSentDelta();
                    AppUtils.updateTraffic(lastTickTime, lastClickTime);
                }
            }

            if (AppUtils.isVpnActive()  && connected) {
                if (getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats stats = get_connection_stats();
                    AppUtils.updateTraffic(stats.bytesIn, stats.bytesOut);
                } else if (!getConfig().getConnectionMode().equals(StringDecoder.decode("", "")) && !getConfig().getConnectionMode().equals(StringDecoder.decode("", ""))) {
                    AppUtils.updateTraffic(getUpDateBytes().getReceivedTotal(), getUpDateBytes().getSentTotal());
                } else {
                    lastTickTime += getUpDateBytes().getReceivedDelta();
                    lastClickTime += getUpDateBytes().getSentDelta();
                    AppUtils.updateTraffic(lastTickTime, lastClickTime);
                }
            }

        } catch (Exception ignored) {
        }
    }

    public final void stopStatsUpdates() {
        handler.removeCallbacks(updateRunnable);
    }

    public final void dismissDialog(View v) {
        dialog.dismiss();
    }

    public void scheduleTimeoutTask() {
        if (checkScheduled) return;
        checkScheduled = true;

        if (pendingRunnable != null){
            mainHandler.removeCallbacks(pendingRunnable);
        }

        pendingRunnable = this::runStartupChecks;

        mainHandler.postDelayed(pendingRunnable, 16000); // delay by 16 sec
    }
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

        findViewById(ViewIds.connection_status).setVisibility(getNetworkIndex());

        if (getPref().getBoolean(KEY_PROFILE_DISABLED, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            handleDisabledProfile();
            return false;
        }

        if (getConfig().isAuthRequired()) {
            String username = getPref().getString(StringDecoder.decode("", ""), "");
            String password = getPref().getString(StringDecoder.decode("", ""), "");

            boolean authFilesEmpty = getConfig().getValue(KEY_AUTH_PRIMARY).isEmpty() || getConfig().getValue(KEY_AUTH_SECONDARY).isEmpty();
            boolean credentialsInvalid = hasInvalidChars(username) || hasInvalidChars(password);
            boolean credentialsTooShort = username.length() < 2 || password.length() < 2;

            if (authFilesEmpty || credentialsInvalid || credentialsTooShort) {
                Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return false;
            }
        }

        else {
            boolean authFilesEmpty = getConfig().getValue(KEY_AUTH_PRIMARY).isEmpty() || getConfig().getValue(KEY_AUTH_SECONDARY).isEmpty();
            boolean credentialsInvalid = hasInvalidChars(getPref().getString(StringDecoder.decode("", ""), "")) || hasInvalidChars(getPref().getString(StringDecoder.decode("", ""), ""));
            boolean credentialsTooShort = getPref().getString(StringDecoder.decode("", ""), "").length() < 2 || getPref().getString(StringDecoder.decode("", ""), "").length() < 2;

            if (authFilesEmpty || credentialsInvalid || credentialsTooShort) {
                Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return false;
            }
        }
        return true;
    }

    public final void toggleVpn() {
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        lastClickTime = lastTickTime = 0;
        resetConnectionStats();
        if (AppUtils.isVpnActive()) {
            stopVpnService();
            stopStatsUpdates();
        } else {
            if (getConfig().isResetEnabled())
                configuration.reset();

            if (canStartConnection()) {
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    getConfig().getConnectionMode().equals(StringDecoder.decode("", ""));
                }
                startVpnConnection();
            }
        }
    }


    public final void scheduleStatusRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(() -> scheduleStartup(handler), 3000);
    }

    public final void animateText(TextView textView, String animateText){
        try {
            textView.setText(animateText.substring(0, connectionState + 1));
        } catch (Exception ignored) {

        }
    }

}
