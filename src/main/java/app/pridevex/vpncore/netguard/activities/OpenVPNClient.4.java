package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.pridevex.vpncore.netguard.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.netguard.service.PrideVexService;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import app.pridevex.vpncore.netguard.view.RotateLoading;
import com.google.android.material.navigation.NavigationView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.Drawables;
import unnamed.ProfileConfig;
import unnamed.SessionManager;
import unnamed.SettingsStore;
import unnamed.StatusChecker;
import unnamed.StringCipher;
import unnamed.ViewIds;
import unnamed.VpnStatus;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, VpnStatus.StateListener, Constants, VpnStatus.ByteCountListener, View.OnClickListener {
    public static long lastTickTime;
    public static boolean connected;
    public static boolean autoStart;
    public static long lastClickTime;
    public Animation fadeAnimation;
    public TextView ipView;
    public RotateLoading loadingView;
    public Button connectButton;
    public TextView outBytesView;
    public TextView downRateView;
    public TextView remoteText;
    public TextView cityText;
    public TextView mainStatusText;
    public TextView countryText;
    public TextView portText;
    public TextView bottomText;
    public Handler uiHandler;
    public androidx.appcompat.app.a dialog;
    public LinearLayout headerLayout;
    public CircleProgressBar progressBar;
    public Switch autoConnectSwitch;
    public SettingsStore appSettings;
    public EditText usernameEdit;
    public LinearLayout bottomLayout;
    public EditText passwordField;
    public Spinner protocolSpinner;
    public TextView titleText;
    public Spinner modeSpinner;
    public ProfileConfig configuration;
    public RadioGroup radioGroup;
    public LinearInView inPanel;
    public Runnable pendingRunnable;
    public LinearOutView linearOutView;
    public DrawerLayout drawerLayout;
    public ImageView menuIcon;
    public CheckBox autoConnectBox;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean startupRunning = false;
    public boolean checkScheduled = false;
    public float downloadSpeed = 0.0F;
    public float dragStartY = 0.0F;
    public boolean flagTwo = false;
    public int retryCount = 0;
    public int typingIndex = 0;

    public final void startConnection() {
        TunnelUtils.restartRotateAndRandom();
        prepareConnection();
        SessionManager.getInstance().getSession().update();
        startStatusCheck();
        if (getConfig().getCountryCode().equals(StringCipher.decode("", ""))) {
            loadV2rayConfig();
        }
        startService(new Intent(this, PrideVexService.class)
                .setAction(StringCipher.decode("", "")));
    }

    public final void resetConnectionUi(boolean b) {
        if (b) {
            connectButton.clearAnimation();
            findViewById(ViewIds.connectContainer)
                    .setBackgroundResource(Drawables.connectBackground);
            progressBar.setProgressWithAnimation(0);
            if (loadingView.isStarted()) {
                loadingView.stop();
            }
            downloadSpeed = 0;
            dragStartY = 0;
            TextView statusLabel = findViewById(ViewIds.statusLabel);
            statusLabel.setText(StringCipher.decode("", ""));
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }

            clearAllTestDelay();

        }
    }

    // Reveals the text one character at a time, 30 ms apart
    public final void typeText(String s, TextView view) {
        int index = 0;
        while (true) {
            typingIndex = index;
            if (typingIndex >= s.length()) {
                return;
            }
            uiHandler.post(() -> typeNextChar(view, s));
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {}
            index = typingIndex + 1;
        }
    }

    public final void startStatusCheck() {
        prepareStatusCheck();
        if (!StatusChecker.running) {
            new StatusChecker(state -> handleStateTransition(state)).start();
        }
    }

    public final void resetTrafficViews() {
        downloadSpeed = 0;
        dragStartY = 0;
        inPanel.reset();
        linearOutView.reset();
    }

    public final void onExitClicked(View view) {
        if (PrideVexService.isActive()) {
            stopConnection();
        }
        finishAndRemoveTask();
        System.exit(0);
        dialog.dismiss();
    }

    public final void prepareAndConnect() {
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            try {
                startActivityForResult(prepare, 1);
            } catch (ActivityNotFoundException e) {
            }
            return;
        }
        if (getConfig().getCountryCode().equals(StringCipher.decode("", "")) && removeServer()) {
            startConnection();
            return;
        }
        String notsceurl = getPref().getString(StringCipher.decode("", ""), "");
        if (notsceurl.contains(StringCipher.decode("", "")) || notsceurl.contains(StringCipher.decode("", "")) || notsceurl.contains(StringCipher.decode("", "")) || notsceurl.contains(StringCipher.decode("", "")) || notsceurl.contains(StringCipher.decode("", "")) || notsceurl.contains(StringCipher.decode("", ""))) {
            handleFlaggedConfig();
        } else {
            startConnection();
        }
    }

    public void closeDrawer() {
        if (drawerLayout.A(GravityCompat.START)) {
            drawerLayout.f();
        }
    }

    public final void onLaunchClicked(View view) {
        Intent intent = new Intent(StringCipher.decode("", ""));
        intent.addCategory(StringCipher.decode("", ""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dialog.dismiss();
    }

    public final boolean matchesPattern(String str) {
        String middle = StringCipher.decode("", "");
        return str.matches(StringCipher.decode("", "") + middle + StringCipher.decode("", ""));
    }

    public final void onTunnelTypeChecked(RadioGroup group, int selectedId) {

        getEditor().putInt(StringCipher.decode("", ""), tunnelTypeIndex(selectedId)).apply();
        getEditor().putBoolean(StringCipher.decode("", ""), true).apply();
        autoConnectSwitch.setVisibility(View.GONE);

        getPref().getBoolean(StringCipher.decode("", ""), false);
        try {
            JSONObject jSONObject = networkArrayDragaPosition().getJSONObject(getPref().getInt(Constants.KEY_SERVER_POSITION, 0));
            String tunnelType = getTunnelType(jSONObject);
            // Select the radio button that matches the server's tunnel type
            if (tunnelType.equals(StringCipher.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeSecond);
            } else if (tunnelType.equals(StringCipher.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeFourth);
            } else if (tunnelType.equals(StringCipher.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeFifth);
            } else if (tunnelType.equals(StringCipher.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeSixth);
            } else if (tunnelType.equals(StringCipher.decode("", ""))) {
                radioGroup.check(ViewIds.tunnelTypeSeventh);
            } else {
                if (jSONObject.getInt(StringCipher.decode("", "")) == 2) {
                    this.radioGroup.check(ViewIds.tunnelTypeThird);
                    ((TextView) findViewById(ViewIds.tunnelTypeLabel)).setText(StringCipher.decode("", ""));
                } else {
                    ((TextView) findViewById(ViewIds.tunnelTypeLabel)).setText(StringCipher.decode("", ""));
                    this.radioGroup.check(ViewIds.tunnelTypeFirst);
                }
                autoConnectSwitch.setVisibility(View.VISIBLE);
            }
        } catch (JSONException x) {
            StringCipher.decode("", "");
            StringCipher.decode("", "");
            radioGroup.check(ViewIds.tunnelTypeFirst);
            autoConnectSwitch.setVisibility(View.VISIBLE);
        }
        // Load config file
        reLoad_Configs();
        loadServerList();
        refreshSelectedItem();
        titleText.setText(Constants.TUNNEL_TYPE_NAMES[tunnelTypeIndex(selectedId)]);
        updateServerInfo();
        getEditor().putInt(Constants.KEY_PROTOCOL_SELECTION, 0).apply();
        getEditor().putInt(Constants.KEY_MODE_SELECTION, 0).apply();
        protocolSpinner.setSelection(0);
        modeSpinner.setSelection(0);
    }

    public final void cancelPendingCheck() {
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        startupRunning = false;
        checkScheduled = false;
    }

    public final void refreshControls() {
        boolean isFileChosen = VpnStatus.isVpnActive();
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
        countryText.setTextColor(getConfig().getAlternateColor());
        portText.setTextColor(getConfig().getAlternateColor());
        usernameEdit.setTextColor(!isFileChosen ? getConfig().getAlternateColor() : getConfig().getAccentColorAlt());
        passwordField.setTextColor(!isFileChosen ? getConfig().getAlternateColor() : getConfig().getAccentColorAlt());
        usernameEdit.setHintTextColor(getConfig().getAccentColorAlt());
        passwordField.setHintTextColor(getConfig().getAccentColorAlt());

        ((TextView) findViewById(ViewIds.primaryLabel)).setText(AppUtils.getPrimaryLabel());
        ((TextView) findViewById(ViewIds.secondaryLabel)).setText(AppUtils.getSecondaryLabel());
        applyThemeColors(getConfig().getAccentColorDark());
        updateConnectionState(isFileChosen);

    }

    public final void onTunnelSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor editor = getEditor();
        if (isChecked) {
            editor.putBoolean(StringCipher.decode("", ""), true).apply();
            radioGroup.check(ViewIds.tunnelTypeThird);
        } else {
            editor.putBoolean(StringCipher.decode("", ""), false).apply();
            radioGroup.check(ViewIds.tunnelTypeFirst);
        }
    }

    public void stopConnection() {
        lastClickTime = 0L;
        lastTickTime = 0L;
        getEditor().putInt(StringCipher.decode("", ""), 0).apply();
        cancelPendingCheck();
        submitDisconnectIntent();

    }

    public final void submitConnection(String message) {
        String versionLabel = StringCipher.decode("", "");
        appSettings.put(StringCipher.decode("", ""), getConfig().getValueForKey(Constants.CONFIG_KEY_PRIMARY));
        String primaryValue = getConfig().getValueForKey(Constants.CONFIG_KEY_PRIMARY);
        String secondaryValue = getConfig().getValueForKey(Constants.CONFIG_KEY_SECONDARY);

        String cachedHost = getConfig().getCachedHost();
        String storedValue = appSettings.get(StringCipher.decode("", ""));
        String storedExtra = appSettings.get(StringCipher.decode("", ""));
        String storedOption = appSettings.get(StringCipher.decode("", ""));

        submitConnectIntent(cachedHost, null, storedValue,
                appSettings.get(StringCipher.decode("", "")), storedExtra, primaryValue, secondaryValue, false, null, null, message,
                storedOption, null, null, null, true, get_gui_version(versionLabel));

    }

    public final void onRetrySettingsSaved(EditText retriesEdit, EditText firstEdit, EditText secondEdit, androidx.appcompat.app.a retryDialog, View view) {
        String retries = retriesEdit.getText().toString().trim();
        autoConnectBox.setChecked(true);
        getEditor().putBoolean(StringCipher.decode("", ""), true).apply();
        getEditor().putString(StringCipher.decode("", ""), firstEdit.getText().toString().trim()).apply();
        getEditor().putString(StringCipher.decode("", ""), secondEdit.getText().toString().trim()).apply();
        getConfig().setMaxRetries(Integer.parseInt(retries.isEmpty() ? StringCipher.decode("", "") : retries));
        retryDialog.dismiss();
    }

    public final void registerStatusListeners() {
        VpnStatus.bindStateListener(this);
        VpnStatus.bindByteCountListener(this);
    }

    public final void updateTrafficViews() {
        if (!flagTwo) {
            inPanel.update(downloadSpeed);
            linearOutView.update(dragStartY);
        }
    }

    public final void onRetrySettingsCancelled(androidx.appcompat.app.a retryDialog, View view) {
        autoConnectBox.setChecked(false);
        getEditor().putBoolean(StringCipher.decode("", ""), false).apply();
        retryDialog.dismiss();
    }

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

    public final void enableAllowed() {
        try {
            AppConfig conf = getConfig();
            conf.setAllowed(Boolean.TRUE);
            autoStart = true;
        } catch (Exception e) {
        }
    }

    // Number of days from now until the given date
    public final String daysRemaining(String str) {
        String separator = " ";
        if (str.contains(separator)) {
            str = str.split(separator)[0];
        }

        String[] split = str.split(StringCipher.decode("", ""));
        Calendar instance = Calendar.getInstance();
        instance.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));

        return String.format(StringCipher.decode("", ""), (instance.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000L);
    }

    public final void onDialogCloseClicked(View view) {
        dialog.dismiss();
    }

    public final String reformatDate(String str) {
        try {
            Date parse = new SimpleDateFormat(StringCipher.decode("", "")).parse(str);
            return new SimpleDateFormat(StringCipher.decode("", "")).format(parse);

        } catch (ParseException e) {
            return str;
        }
    }

    public final void onLinkClicked(String str, View view) {
        if (str.startsWith(StringCipher.decode("", ""))) {
            try {
                Intent intent = new Intent(StringCipher.decode("", ""), Uri.parse(str));
                intent.addCategory(StringCipher.decode("", ""));
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                StringCipher.decode("", "");
                StringCipher.decode("", "");
            }
        }
        dialog.dismiss();
    }

    public final void onDialogCancelClicked(View view) {
        dialog.dismiss();
    }

    public final void applyRemoteSettings(String str) {
        try {
            JSONArray jSONArray = new JSONArray(str.trim());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                getConfig().setLanguage(jSONObject.getString(StringCipher.decode("", "")));
                getConfig().setAutoRotate(jSONObject.getBoolean(StringCipher.decode("", "")));
                getConfig().setRequireWifi(jSONObject.getBoolean(StringCipher.decode("", "")));
                getConfig().setUseIpv6(jSONObject.getBoolean(StringCipher.decode("", "")));
                getConfig().setAdsEnabled(jSONObject.getBoolean(StringCipher.decode("", "")));
                getConfig().setPassphrase(jSONObject.getString(StringCipher.decode("", "")));
                getConfig().setTlsVerify(jSONObject.getBoolean(StringCipher.decode("", "")));
                getConfig().setProxyHost(jSONObject.getString(StringCipher.decode("", "")));
                String retries = jSONObject.getString(StringCipher.decode("", ""));
                getConfig().setMaxRetries(Integer.parseInt(retries.isEmpty() ? StringCipher.decode("", "") : jSONObject.getString(StringCipher.decode("", ""))));
                getConfig().setLastToken(jSONObject.getString(StringCipher.decode("", "")));
                getConfig().setEnterpriseId(jSONObject.getString(StringCipher.decode("", "")));
                getConfig().setLastVersion(jSONObject.getInt(StringCipher.decode("", "")));
                getConfig().setReconnect(jSONObject.getBoolean(StringCipher.decode("", "")));
            }
        } catch (JSONException e) {
            AppUtils.log(StringCipher.decode("", ""), e.getMessage());
        }
    }

    public final void showTypedPrefix(TextView textView, String str) {
        try {
            textView.setText(str.substring(0, retryCount + 1));
        } catch (Exception ignored) {}
    }
}
