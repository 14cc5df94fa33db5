package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.CircleProgressBar;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.RemoteFetcher;
import unnamed.ServerDataStore;
import unnamed.ViewIds;
import unnamed.CipherUtils;
import unnamed.StringDecoder;
import unnamed.StyleIds;
import unnamed.AppUtils;
import unnamed.StatsMonitor;
import unnamed.StringConstants;
import unnamed.LayoutIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback,
        StatsMonitor.StatsCallback, StringConstants, StatsMonitor.StatsListener, View.OnClickListener {
    public AlertDialog dialog;
    public RemoteFetcher configManager;
    public CircleProgressBar progressBar;
    public LinearInView inPanel;
    public LinearOutView linearOutView;
    public TextView remoteText;
    public TextView downRateView;
    public NavigationView navigationView;
    public TextView titleText;
    public Spinner protocolSpinner, modeSpinner;
    public BottomSheetBehavior mainSheetBehavior;
    public ImageView arrowIcon;
    public float downloadSpeed = 0, dragStartY = 0.0f;

    public static boolean connected;
    public ServerDataStore configuration;
    public boolean checkingRemote = false, profileLoading = false;

    public final void updateServerInfo() {
        findViewById(ViewIds.networkTypeLayout).setVisibility(getNetworkIndex());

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
            findViewById(ViewIds.protocolLayout).setVisibility(View.GONE);
            findViewById(ViewIds.modeLayout).setVisibility(View.GONE);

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

    public final void updateRemoteInfo() {
        if (!AppUtils.isNetworkAvailable(this)) return;
        String url = getPref().getString(StringConstants.PREF_REMOTE_URL, "");
        String token = getPref().getString(StringDecoder.decode("", ""), "");
        String app = getPref().getString(StringDecoder.decode("", ""), "");
        String model = Build.MODEL;
        String androidId = getDeviceId();
        String id = Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
        getConfig().setDeviceInfo(token + StringDecoder.decode("", "") + androidId + StringDecoder.decode("", "") + model + StringDecoder.decode("", "") + app + StringDecoder.decode("", "") + id);
        remoteText.setTextColor(getConfig().getAccentColor());
        if (token.isEmpty() || app.isEmpty()) return;
        remoteText.setVisibility(View.VISIBLE);
        String masked = StringDecoder.decode("", "") + token + StringDecoder.decode("", "") + app + StringDecoder.decode("", "") + androidId + StringDecoder.decode("", "") + model;
        configManager = new RemoteFetcher(url, masked, getConfig().getServerType(), connected, new RemoteFetcher.Callback() {
            @Override
            public void showError(String message) {
                try {
                    scheduleTimeoutTask();
                } finally {
                    getConfigManager(OpenVPNClient.this).release();
                }
            }

            @Override
            public void saveValue(String mode, String number) {
                try {
                    if (Objects.equals(CipherUtils.decode(mode), StringDecoder.decode("", ""))) {
                        setSessionText(OpenVPNClient.this, StringDecoder.decode("", ""));
                        getEditor().putString(StringConstants.PREF_SERVER, getCurrentServer(OpenVPNClient.this)).apply();

                        getConfig().setServerName(CipherUtils.decode(mode));
                        getSessionText(OpenVPNClient.this).setText(getCurrentServer(OpenVPNClient.this));
                        getConfig().setServerStatus(CipherUtils.decode(mode));
                        getSessionText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                    }
                    if (!Objects.equals(CipherUtils.decode(mode), StringDecoder.decode("", ""))) {
                        setSessionText(OpenVPNClient.this, StringDecoder.decode("", "") + formatHost(OpenVPNClient.this, CipherUtils.decode(mode)) + StringDecoder.decode("", "") + formatPort(OpenVPNClient.this, CipherUtils.decode(mode)));
                        getEditor().putString(StringConstants.PREF_SERVER, getCurrentServer(OpenVPNClient.this)).apply();
                        getConfig().setServerName(getCurrentServer(OpenVPNClient.this));
                        getSessionText(OpenVPNClient.this).setText(getCurrentServer(OpenVPNClient.this));
                        getConfig().setServerStatus(CipherUtils.decode(mode));
                        getSessionText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    getConfigManager(OpenVPNClient.this).release();
                }
            }

            @Override
            public void onStart() {
                try {
                    getEditor().putString(StringConstants.PREF_SERVER, CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX))).apply();
                    getSessionText(OpenVPNClient.this).setText(CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)));
                    getSessionText(OpenVPNClient.this).setTextColor(Color.RED);
                    saveSession(OpenVPNClient.this, CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)), CipherUtils.decrypt(StringDecoder.decode("", ""), FileUtils.hexToString(CipherUtils.KEY_HEX)));
                    setRemoteState(OpenVPNClient.this, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    getConfigManager(OpenVPNClient.this).release();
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
                    getConfigManager(OpenVPNClient.this).release();
                }
            }
        });
        configManager.refresh();

    }
    public final String formatStatus(JSONObject json) throws JSONException {
        String status;
        String message = "";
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
        remoteButton.setOnClickListener(this::openWebPage);

        String message = StringDecoder.decode("", "");
        final Handler handler = new Handler();
        // Message text is revealed gradually on a background thread
        new Thread(() -> animateReveal(message, handler, remoteText)).start();
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        dialog.show();
    }

}
