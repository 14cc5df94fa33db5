package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.pridevex.vpncore.netguard.service.PrideVexService;
import app.pridevex.vpncore.netguard.utils.CheckAppRemote;
import app.pridevex.vpncore.netguard.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import app.pridevex.vpncore.netguard.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.v2ray.ang.util.PrideVexAppManager;
import com.v2ray.ang.util.SpeedtestUtil;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppUtils;
import unnamed.BackgroundRes;
import unnamed.CipherUtils;
import unnamed.ColorIds;
import unnamed.ConfigAdapter;
import unnamed.ConnectionLevel;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.ServerDataStore;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StyleIds;
import unnamed.SubscriptionChecker;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements
        NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, AppUtils.StatsCallback,
        StringConstants, AppUtils.StatsListener, View.OnClickListener
{

    public BottomSheetBehavior mainSheetBehavior;
    public static boolean connected = false;
    public NavigationView navigationView;
    public Button connectButton;
    public CircleProgressBar progressBar;
    public ImageView arrowIcon;
    public RadioGroup radioGroup;
    public ServerDataStore configuration;
    public TextView ipView, downloadLabel, downRateView, outBytesView, statusLabel, downTotalView,
            cityText, titleText, bottomText;
    public LinearOutView linearOutView;
    public AlertDialog dialog;
    public Runnable pendingRunnable;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Spinner modeSpinner, protocolSpinner;
    public EditText passwordField;
    public RotateLoading loadingView;
    public boolean startupRunning = false, checkScheduled = false;
    public int accentColor;
    public Handler uiHandler;
    public ConfigAdapter appSettings;

    public final Handler handler = new Handler();
    public float downloadSpeed = 0.0f, dragStartY = 0.0f;

    public boolean checkingRemote = false, profileLoading = false;
    public int retryCount = 0, maxRetries = 0;
    public String outputText = StringDecoder.decode("", "");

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

        for (retryCount = 0; retryCount < text.length(); retryCount++) {

            handler.post(() -> showTypedText(textView, text));

            try {
                Thread.sleep(30); // Delay between each character
            } catch (InterruptedException e) {
            }
        }

    }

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
        textHeader.setTextColor(getConfig().isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        textMessage.setText(message);
        textHeader.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialog_secondary).setVisibility(View.GONE);
        cardTitle.setOnClickListener(this::onCardTitleClicked);
        if (message.equals(StringDecoder.decode("", ""))) {
            cardTitle.setVisibility(View.GONE);
        }
        Handler handler = new Handler();
        new Thread(() -> {
            animateTyping(title, handler, textTitle);
        }).start();

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        dialog.show();

    }

    public final void refreshServiceStarted() {
        try {
            getConfig().setServiceStarted(PrideVexService.isStarted());
        } catch (Exception e) {
            getConfig().setServiceStarted(false);
        }
    }

    public final void onOpenWebClicked(View view) {
        startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""), getPref().getString(StringConstants.KEY_WEB_URL, "")));
        dialog.dismiss();
    }

    public final void refreshSubscriptionStatus() {
        try {
            getConfig().setSubscribed(SubscriptionChecker.isSubscribed());
        } catch (Exception e) {
            getConfig().setSubscribed(false);
        }
    }

    public final void revealText(TextView textView, String text) {
        try {
            textView.setText(text.substring(0, maxRetries + 1));
        } catch (Exception ignored) {
        }
    }

    public final void refreshNativeCheck() {
        try {
            getConfig().setNativeVerified(hd(CipherUtils.getAppSignature()));
        } catch (Exception e) {
            getConfig().setNativeVerified(false);
        }
    }

    public final void animateReveal(String text, Handler handler, TextView textView) {

        for (maxRetries = 0; maxRetries < text.length(); maxRetries++) {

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
        int id = menuItem.getItemId();
        Intent intent;
        if (id == ViewIds.nav_settings) {
            collapseBottomSheet();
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
            collapseBottomSheet();
            if (!AppUtils.isLocked()) {
                openConfigEditor();
            }
        } else if (id == ViewIds.nav_info) {
            collapseBottomSheet();
            showInfoDialog();
        } else if (id == ViewIds.nav_share) {
            collapseBottomSheet();
            shareApp();
        } else if (id == ViewIds.nav_update) {
            collapseBottomSheet();
            scheduleStatusRefresh();
            showStatusPanel();

        } else if (id == ViewIds.nav_theme) {
            collapseBottomSheet();
            new ColorChooserFragment().preselect(getConfig().getAccentColor()).show(getSupportFragmentManager(), StringDecoder.decode("", ""));
        } else if (id == ViewIds.nav_system_settings) {
            collapseBottomSheet();
            intent = new Intent(StringDecoder.decode("", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                collapseBottomSheet();
                intent.setClassName(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                );
                startActivity(intent);
            } catch (Exception e) {
                try {
                    collapseBottomSheet();
                    intent.setClassName(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    );
                    startActivity(intent);
                } catch (Exception ex) {
                    Logger.showMessage(resString(StringRes.error),
                            StringDecoder.decode("", ""));
                    return false;
                }
            }
        } else if (id == ViewIds.nav_tethering) {
            collapseBottomSheet();
            intent = new Intent(this, wifiTethering.class);
            startActivity(intent);

        } else if (id == ViewIds.nav_dns) {
            collapseBottomSheet();
            intent = new Intent(this, dnsActivity.class);
            startActivity(intent);
        } else if (id == ViewIds.nav_logout) {
            collapseBottomSheet();
            Logger.showMessage(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            scheduleLoginRedirect(false);

        } else if (id == ViewIds.nav_app_manager) {
            collapseBottomSheet();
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

    public final void onCancelClicked(View view) {
        if (PrideVexService.isRunning()) {
            stopConnection();
        }
        dialog.dismiss();
    }

    @Override
    public void onByteCountUpdate(long bytesIn, long blocked, long bytesOut, long tcpOut) {
        downloadSpeed = bytesOut;
        dragStartY = tcpOut;

        String download = PreferenceStore.formatBytes(bytesOut, true);
        String upload = PreferenceStore.formatBytes(tcpOut, true);

        bottomText.setText(PreferenceStore.formatBytes(bytesIn, false));
        outBytesView.setText(PreferenceStore.formatBytes(blocked, false));
        downRateView.setText(download);
        downloadLabel.setText(upload);
        downTotalView.setText(downloadSpeed + StringDecoder.decode("", ""));
        statusLabel.setText(dragStartY + StringDecoder.decode("", ""));

        TextView timerText = (TextView) findViewById(ViewIds.timer_text);
        timerText.setText(download.equals(StringDecoder.decode("", "")) && upload.equals(StringDecoder.decode("", "")) ?
                StringDecoder.decode("", "") : StringDecoder.decode("", ""));
    }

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

        notificationBuilder.setContentIntent(PreferenceStore.getLaunchIntent(this));

        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(StringRes.channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(StringDecoder.decode("", ""), channelName, importance);

            channel.setDescription(resString(StringRes.channel_description));
            channel.enableVibration(true);
            channel.setLightColor(0xFF00FFFF); // 0xAARRGGBB ARGB format

            notificationBuilder.setChannelId(StringDecoder.decode("", ""));

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    public final void onStopClicked(View view) {
        if (PrideVexService.isRunning()) {
            stopConnection();
        }
        dialog.dismiss();
    }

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
                    if (!servername.isEmpty() && !servername.equals(getPref().getString(StringConstants.KEY_SERVER_NAME, ""))) {
                        getEditor().putString(StringConstants.KEY_SERVER_NAME, servername).apply();
                        getEditor().putString(StringConstants.KEY_CITY_NAME, cityName).apply();
                    }
                    if (!firebasePath.isEmpty() && !firebasePath.equals(getPref().getString(StringConstants.KEY_FIREBASE_PATH, ""))) {
                        getEditor().putString(StringConstants.KEY_FIREBASE_PATH, firebasePath).apply();
                    }

                    if (!remoteURL.isEmpty() && !remoteURL.equals(getPref().getString(StringConstants.KEY_REMOTE_URL, ""))) {
                        getEditor().putString(StringConstants.KEY_REMOTE_URL, remoteURL).apply();
                    }
                    if (isNewUpdateAvailable) {
                        OpenVPNClient.showUpdateDialog(OpenVPNClient.this, StringDecoder.decode("", ""),
                                updateVersion);
                    }
                } finally {
                    remote.cancelJob();
                }
            }
        });
        if (Logger.isNetworkAvailable(this)) {
            try {
                checkingRemote = false;
                remote.startFetch();
            } catch (Exception ignored) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        } else {
            Logger.showMessage(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
    }

    public final void runStartupChecks() {
        if (startupRunning) {
            return;
        }
        startupRunning = true;
        try {
            refreshIpInfo();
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
    public void onStateChanged(String hostName, String type_name, int port, ConnectionLevel serverTechnology) {
        if (serverTechnology.equals(ConnectionLevel.CONNECTED)) {
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                SpeedtestUtil.testConnection(this, serverTechnology.equals(ConnectionLevel.CONNECTED));
            }
        }
        uiHandler.post(() -> updateStatusUi(serverTechnology, hostName));


    }

    public final void applyDefaults() {
        Handler handler = new Handler();
        handler.postDelayed(() -> scheduleProfileCheck(handler), 10000);
        handler.postDelayed(() -> scheduleProfileLoad(handler), 37000);
    }

    public final void handleStateTransition(int serverTechnology) {
        if (serverTechnology == 1) {
            if (connected) {
                if (getConfig().isIpCheckEnabled()) {
                    refreshIpInfo();
                }
            }
        } else if (serverTechnology == 2) {
            if (!profileLoading) {
                scheduleStatusRefresh();
            }
        }
    }

    public final void checkUpdateNeeded() {
        try {
            int completeVersion = 0;
            String completeVersionString = getPref().getString(StringConstants.KEY_LATEST_VERSION, StringDecoder.decode("", ""));
            if (completeVersionString.isEmpty()) {
                completeVersionString = StringDecoder.decode("", "");
            }
            completeVersion = Integer.parseInt(completeVersionString);
            if (460 < completeVersion) {
                startUpdate(getPref().getString(StringConstants.KEY_UPDATE_LINK, StringDecoder.decode("", "")),
                        getPref().getString(StringConstants.KEY_UPDATE_NOTES, ""));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);

        }
    }

    public final void updateStatusUi(ConnectionLevel serverTechnology, String hostName) {
        connected = serverTechnology.equals(ConnectionLevel.CONNECTED);
        ipView.setText(hostName);

        if (serverTechnology.equals(ConnectionLevel.CONNECTED)) {
            ipView.setText(hostName.toUpperCase());
            ipView.setTextColor(getResources().getColor(ColorIds.green));
            progressBar.setColor(getResources().getColor(ColorIds.green));
            loadingView.setColor(getResources().getColor(ColorIds.green));
        } else if (serverTechnology.equals(ConnectionLevel.DISCONNECTED)) {
            ipView.setTextColor(getResources().getColor(ColorIds.gray));
            loadingView.setColor(getResources().getColor(ColorIds.gray));
            progressBar.setColor(accentColor);
        } else if (serverTechnology.equals(ConnectionLevel.CONNECTING)) {
            progressBar.setColor(getResources().getColor(ColorIds.colorPrimary));
            loadingView.setColor(getResources().getColor(ColorIds.colorPrimary));
            ipView.setTextColor(getResources().getColor(ColorIds.colorPrimary));
        } else if (serverTechnology.equals(ConnectionLevel.WAITING)) {
            ipView.setTextColor(getResources().getColor(ColorIds.icon_color_dark));
            progressBar.setColor(getResources().getColor(ColorIds.icon_color_dark));
            loadingView.setColor(getResources().getColor(ColorIds.icon_color_dark));
        }
        updateCity();

        if (connected) {
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    addlogInfo(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), "").replace("\n", StringDecoder.decode("", "")));
                }

                handleConnected();
                scheduleTimeoutTask();

            }
        } else {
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

        if (AppUtils.isLocked()) {
            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                passwordField.setText(StringDecoder.decode("", ""));
            }
        }
    }

}
