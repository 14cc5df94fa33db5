package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.pridevex.vpncore.netguard.service.PrideVexService;
import app.pridevex.vpncore.netguard.service.OpenVPNService;
import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppUtils;
import unnamed.BackgroundRes;
import unnamed.CipherUtils;
import unnamed.ConfigurationView;
import unnamed.ContentController;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.OptionsMenu;
import unnamed.ProfileDownloader;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StyleIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback,
        AppUtils.StatsCallback, StringConstants,
        AppUtils.StatsListener, View.OnClickListener  {

    public static boolean connected;
    public static boolean reconnectPending;
    public static boolean profilesChanged;
    public TextView statusText;
    public TextView infoText;
    public TextView detailText;
    public TextView headerText;
    public ConfigurationView configuration;
    public ImageView arrowIcon;
    public LinearInView linearInView;
    public Runnable pendingRunnable;
    public LinearOutView linearOutView;
    public BottomSheetBehavior mainSheetBehavior;
    public BottomSheetBehavior detailSheetBehavior;
    public ContentController contentController;
    public DrawerLayout drawerLayout;
    public ImageView iconView;
    public NavigationView navigationView;
    public CheckBox checkBox;
    public RelativeLayout rootLayout;
    public int currentPosition = 0;

    public boolean profileLoading = false;

    public final void downloadAndApplyProfile() {
        new Logger(this);
        profileLoading = true;

        String url = getPref().getString(fileName59, "");
        showProgrss();

        new ProfileDownloader(
                url,
                getConfig().getClientId(),
                connected,
                new ProfileDownloader.DownloadCallback() {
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

                                getServerData().put(StringDecoder.decode("", ""), client1.toString());
                                getNetworkData().put(StringDecoder.decode("", ""), server.toString());
                                loadServerArrayDragaPosition();
                                loadNetworkArrayDragaPosition();

                                if (getPref().getBoolean(StringDecoder.decode("", ""), false) &&
                                        getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                                    getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                                } else {
                                    getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                                    getEditor().putInt(fileName92, getPref().getInt(fileName92, 0)).apply();
                                    getEditor().putInt(fileName93, getPref().getInt(fileName93, 0)).apply();
                                }

                                getEditor().putString(StringConstants.fileName77, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName78, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName79, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName80, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName82, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(StringConstants.fileName81, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName83, jsonObject.getString(StringDecoder.decode("", ""))).apply();
                                getEditor().putString(fileName58, FileUtils.decryptValue(jsonObject.getString(StringDecoder.decode("", "")))).apply();

                                getEditor().putString(
                                        StringConstants.fileName57,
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
                                        StringConstants.fileName72,
                                        jsonObject.has(StringDecoder.decode("", "")) ?
                                                FileUtils.decryptValue(jsonObject.getString(StringDecoder.decode("", ""))) :
                                                ""
                                ).apply();

                                if (jsonObject.has(StringDecoder.decode("", ""))) {
                                    applyExtraList(OpenVPNClient.this, jsonObject.getJSONArray(StringDecoder.decode("", "")).toString());
                                }

                                getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                                refreshServers(OpenVPNClient.this);
                                reLoad_Configs();
                                refreshNetworks(OpenVPNClient.this);
                                refreshStatus(OpenVPNClient.this);
                                getCityText(OpenVPNClient.this).setText(
                                        String.format(
                                                StringDecoder.decode("", ""),
                                                jsonObject.getString(StringDecoder.decode("", ""))
                                        )
                                );
                                getTitleText(OpenVPNClient.this).setText(
                                        StringConstants.stringArrayJ[getPref().getInt(StringDecoder.decode("", ""), 0)]
                                );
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
    public final void checkProfileLoaded() {
        try {
            if (!profileLoading) {
                loadProfile();
            }
        } catch (Exception e) {
            AppUtils.log(StringDecoder.decode("", "") + e.getMessage());
        }
    }
    public final void scheduleProfileLoad(Handler handler) {
        try {
            if (!checkingRemote) {
                checkAppUpdate();
            }
        } catch (Exception e) {
            AppUtils.log(StringDecoder.decode("", "") + e.getMessage());
        }
        handler.postDelayed(this::checkProfileLoaded, 2000);
    }

    public void closeDrawer() {
        drawerLayout.H(GravityCompat.START);
    }

    public final void loadProfileIfNeeded() {
        try {
            if (!profileLoading) {
                loadProfile();
            }
        } catch (Exception e) {
            AppUtils.log(StringDecoder.decode("", "") + e.getMessage());
        }
    }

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
        dialogTitle.setTextColor(getConfig().isLightTheme() ? -16777216 : -1);
        TextView saveText = (TextView) view.findViewById(ViewIds.saveText);
        saveText.setTextColor(getConfig().isLightTheme() ? -16777216 : -1);
        hostInput.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        userInput.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        portInput.setText(String.valueOf(getConfig().getPort()));
        saveButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        saveButton.setOnClickListener(clicked -> saveServerSettings(portInput, hostInput, userInput, dialog, clicked));
        view.findViewById(ViewIds.cancelButton).setOnClickListener(clicked -> {
            dismissServerDialog(dialog, clicked);
        });

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        dialog.show();
    }

    public final void scheduleProfileCheck(Handler handler) {
        try {
            if (!checkingRemote) {
                checkAppUpdate();
            }
        } catch (Exception e) {
            AppUtils.log(StringDecoder.decode("", "") + e.getMessage());
        }
        handler.postDelayed(this::loadProfileIfNeeded, 3000);
    }

    public final void scheduleStartupTask() {
        new Handler(Looper.getMainLooper())
                .postDelayed(this::onStorageReady, 1000);

    }

    // Shows the stored password, or a mask when it is hidden again
    public final void togglePasswordVisibility(View view) {
        isRefreshing = !isRefreshing;
        String configPassword = getPref().getString(StringDecoder.decode("", ""), "");

        if (isRefreshing) {
            passwordField.setText(configPassword);
        } else {
            passwordField.setText(configPassword.isEmpty()
                    ? ""
                    : StringDecoder.decode("", ""));
        }
    }

    public EditText passwordField;
    public boolean isRefreshing = false;
    public final void chooseExternalPkiAlias() {
        resolveExternalPkiAlias(getSelectedProfile(),
                OpenVPNClient.this::onExternalPkiAlias);
    }
    public final OpenVPNService.Profile getSelectedProfile() {
        OpenVPNService.ProfileList profileList = profile_list();
        return profileList != null ? profileList.findByName(
                getConfig().getSelectedProfileName()) : null;
    }

    public final boolean onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                configuration.clear();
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
    public final void refreshAfterDelay() {
        stopStatsUpdates();
        handler.postDelayed(updateRunnable, 1000);
    }

    public final void showOverflowMenu(View view) {
        OptionsMenu popup = new OptionsMenu(this, view);
        popup.getMenu().add(1, 1, 1,
                StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2,
                StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::onMenuItemClicked);
        popup.show();
    }
    public float dragStartY = 0.0F;
    public final void toggleBottomSheet(View view) {
        boolean isUp = arrowIcon.getRotation() == 0;
        if (isUp) {
            mainSheetBehavior.S(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mainSheetBehavior.S(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    // Continues start-up only when storage access is granted, otherwise records that it is missing
    public final void checkStoragePermission() {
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
                scheduleStartupTask();
            }
        } catch (Exception ignored) {}
    }
    public final void dismissProgressAndDrawer(View view) {
        hideProgrss();
        closeDrawer();
    }

    public final Handler handler = new Handler();

    public final void setBackgroundSafely(int bgRes) {
        try {
            findViewById(ViewIds.mainLayout).setBackgroundResource(bgRes);
        } catch (OutOfMemoryError e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            findViewById(ViewIds.mainLayout).setBackgroundResource(BackgroundRes.fallbackBackground);
        }
    }
    public boolean checkingRemote = false;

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

    public String cachedText = StringDecoder.decode("", "");

}
