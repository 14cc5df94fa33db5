package app.pridevex.vpncore.netguard.activities;

import static unnamed.StringDecoder.decode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.netguard.PrideVexApplication;
import app.pridevex.vpncore.netguard.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.netguard.service.PrideVexService;
import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import app.pridevex.vpncore.netguard.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AnimationIds;
import unnamed.AppUtils;
import unnamed.BackgroundRes;
import unnamed.CipherUtils;
import unnamed.ConfigAdapter;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.OptionsMenu;
import unnamed.PermissionUtils;
import unnamed.PrefsStore;
import unnamed.ServerDataStore;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StyleIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, AppUtils.StatsCallback, StringConstants, AppUtils.StatsListener, View.OnClickListener {
    public static boolean autoStart;
    public static boolean connected;
    public static long lastClickTime;
    public boolean checkScheduled = false;
    public Animation fadeAnimation;
    public Handler uiHandler;
    public boolean isStopped = false;
    public BottomSheetBehavior mainSheetBehavior;
    public BottomSheetBehavior logSheetBehavior;
    public ImageView menuIcon;
    public ImageView backgroundImage;
    public Runnable pendingRunnable;
    public Button connectButton;
    public ServerDataStore configuration;
    public TextView remoteText;
    public ImageView arrowIcon;
    public LinearLayout headerLayout;
    public LinearLayout bottomLayout;
    public TextView bottomText;
    public String cachedText = StringDecoder.decode("", "");
    public TextView statusLabel;
    public TextView mainStatusText;
    public TextView outBytesView;
    public TextView downTotalView;
    public Spinner modeSpinner;
    public CircleProgressBar progressBar;
    public LinearOutView linearOutView;
    public LinearInView inPanel;
    public TextView cityText;
    public AlertDialog dialog;
    public int accentColor;
    public TextView titleText;
    public Spinner protocolSpinner;
    public EditText passwordField;
    public Switch autoConnectSwitch;
    public RadioGroup radioGroup;
    public RecyclerView serverList;
    public ConfigAdapter appSettings;
    public RotateLoading loadingView;
    public NavigationView navigationView;

    public final void scheduleAutoReconnect() {
        if (getConfig().isAutoReconnectEnabled() && getConfig().isKeepAliveEnabled() && connected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getConfig().isKeepAliveEnabled()) {
                        restartConnection();
                    }
                }
            }, 55000);
        }
    }

    public final void showServerMenu(View anchor) {
        OptionsMenu popupMenu = new OptionsMenu(this, anchor);
        popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(item -> onDrawerMenuSelected(item));
        popupMenu.show();
    }

    public final void updateConnectionState(boolean connecting) {
        boolean hasConfig = getConfig().isConfigured();

        // the readiness check only runs when a config is present
        boolean showIdle = !hasConfig || !Logger.isReady(this);
        boolean connectButtonReady = connected;

        if (showIdle) {
            connectButton.clearAnimation();
            setBackgroundSafely(BackgroundRes.connect_background);
            if (loadingView.isRunning()) {
                loadingView.stop();
            }
            progressBar.setProgressWithAnimation(connectButtonReady ? 100 : 0);
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
            updateIdleState(!connecting);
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
            if (!loadingView.isRunning()) {
                loadingView.start();
                connectButton.startAnimation(fadeAnimation);
                progressBar.setProgressWithAnimation(0);
            }
            setBackgroundSafely(BackgroundRes.connect_background);
        } else {
            updateIdleState(true);
        }
    }

    private native boolean c();

    public static native boolean hd(String key);

    private static native boolean si();

    public final void hideProgrss() {
        if (backgroundImage != null) {
            backgroundImage.clearAnimation();
        }
        logSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent filePickerIntent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                continueAfterPermission();
            }
        } else if (requestCode != 2) {
            super.onActivityResult(requestCode, resultCode, filePickerIntent);
        } else if (resultCode == RESULT_OK) {
            Uri sourceUri = filePickerIntent.getData();

            String importedJson = FileUtils.readText(FileUtils.openUri(this, sourceUri));

            try {
                JSONArray serverArray = new JSONArray();
                JSONArray networkArray = new JSONArray();
                JSONObject rootJson = new JSONObject(importedJson);

                if (getConfig().checkImport(rootJson.getString(decode("", "")), getPref().getString(fileName77, decode("", "")))) {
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

                    getEditor().putInt(fileName92, getPref().getInt(fileName92, 0)).apply();
                    getEditor().putInt(fileName93, getPref().getInt(fileName93, 0)).apply();
                    getEditor().putString(fileName77, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName78, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName79, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName80, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName82, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName81, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName83, rootJson.getString(decode("", ""))).apply();
                    getEditor().putString(fileName58, FileUtils.decodeValue(rootJson.getString(decode("", "")))).apply();
                    getEditor().putString(fileName57, rootJson.has(decode("", ""))
                            ? CipherUtils.crypt(FileUtils.decodeValue(rootJson.getString(decode("", ""))), FileUtils.toKey(CipherUtils.KEY))
                            : "").apply();
                    getEditor().putString(fileName72, rootJson.has(decode("", ""))
                            ? FileUtils.decodeValue(rootJson.getString(decode("", "")))
                            : "").apply();

                    if (rootJson.has(decode("", ""))) {
                        saveImportedList(rootJson.getJSONArray(decode("", "")).toString());
                    }

                    getEditor().putBoolean(decode("", ""), false).apply();
                    getEditor().putBoolean(decode("", ""), false).apply();

                    cityText.setText(String.format(decode("", ""), getPref().getString(fileName77, decode("", ""))));
                    showInfoDialog(decode("", ""), rootJson.getString(decode("", "")));
                    reLoad_Configs();
                    loadServerList();
                    refreshSelectedItem();
                    titleText.setText(stringArrayJ[getPref().getInt(decode("", ""), 0)]);
                    submitReloadProfileIntent(getPref().getString(decode("", ""), decode("", "")));

                    if (PrideVexService.isRunning()) {
                        restartConnection();
                    }
                } else {
                    showInfoDialog(decode("", ""), getPref().getString(fileName78, ""));
                }
            } catch (Exception e) {
                Logger.log(decode("", ""), e.getMessage());
            }

            if (PrideVexService.isRunning()) {
                restartConnection();
            }
        } else {
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        boolean mainSheetExpanded = mainSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && isDrawerOpen();
        boolean mainSheetCollapsed = !mainSheetExpanded && mainSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && isDrawerOpen();

        if (mainSheetExpanded || mainSheetCollapsed) {
            closeDrawer();
            if (mainSheetExpanded) {
                mainSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            return;
        }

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

        exitButton.setOnClickListener(v -> onExitClicked(v));
        dialogView.findViewById(ViewIds.dialog_cancel_button).setOnClickListener(v -> onCancelClicked(v));

        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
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
        accentColor = selectedColor;
        applyThemeColors(accentColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        checkStoragePermission();
        loadV2RaySetups();

        titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0F);
        titleText.setText(stringArrayJ[getPref().getInt(decode("", ""), 0)]);

        headerLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        scheduleConnectCheck();

        submitReloadProfileIntent(getPref().getString(decode("", ""), decode("", "")));
        if (PermissionUtils.checkPermission(this, decode("", "")) != 0) {
            requestPermissions(new String[]{decode("", "")}, 1234);
        }

        updateServerInfo();
        storeServiceLevel();
        refreshState();

        radioGroup = (RadioGroup) findViewById(ViewIds.mode_group);
        int[] transportIds = new int[]{ViewIds.mode_option_0, ViewIds.mode_option_1, ViewIds.mode_option_2, ViewIds.mode_option_3, ViewIds.mode_option_4, ViewIds.mode_option_5, ViewIds.mode_option_6};
        radioGroup.check(transportIds[getPref().getInt(decode("", ""), 0)]);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChecked(group, checkedId));

        getEditor().putInt(fileName92, getPref().getInt(fileName92, 0)).apply();
        getEditor().putInt(fileName93, getPref().getInt(fileName93, 0)).apply();

        autoConnectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoConnectToggled(buttonView, isChecked));
        boolean isAutoOn = getPref().getBoolean(decode("", ""), false);
        autoConnectSwitch.setChecked(isAutoOn);

        checkAppUpdate();
        storeHdCheck();
        checkUpdateNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopStatsUpdates();
        cleanUp();
    }

    @Override
    public void onFragmentDone(String colorType) {
        if (colorType.equals(decode("", ""))) {
            getConfig().setAccentColor(accentColor);
        }
        applyThemeColors(colorType.equals(decode("", "")) ? accentColor : getConfig().getAccentColor());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showMessageDialog(getPref().getString(fileName78, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.addStatsCallback(this);
        AppUtils.addStatsListener(this);

        if (!AppUtils.isActive()) {
            showInactiveState();
        }

        if (AppUtils.isActive()) {
            refreshAfterDelay();
        }

        if (isDrawerOpen()) {
            closeDrawer();
        }

        storeServiceLevel();
        setupProtocolSpinner();
        scheduleStatusRefresh();
        reLoad_Configs();
        cityText.setText(String.format(decode("", ""), getPref().getString(fileName77, decode("", ""))));

        updateCity();
        loadServerList();
        refreshSelectedItem();
        updateStatusViews();

        if (getConfig().getProtocol().equals(decode("", ""))) {
            loadV2rayConfig();
        }

        titleText.setText(stringArrayJ[getPref().getInt(decode("", ""), 0)]);
        remoteText.setText(getPref().getString(fileName53, cachedText));
        refreshConnectionInfo();

        if (getConfig().getProtocol().equals(decode("", ""))) {
            reloadV2RAY();
        }

        if (mainSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mainSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        refreshState();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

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
        super.startOpenVPN();
        chooseExternalPkiAlias();
    }
}
