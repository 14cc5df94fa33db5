package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.pridevex.vpncore.netguard.view.LinearInView;
import app.pridevex.vpncore.netguard.view.LinearOutView;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AppUtils;
import unnamed.BackgroundRes;
import unnamed.ConfigAdapter;
import unnamed.LayoutIds;
import unnamed.PreferenceManager;
import unnamed.ServerDataStore;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StyleIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, AppUtils.StatsCallback, StringConstants, AppUtils.StatsListener, View.OnClickListener {

    public boolean checkScheduled = false;
    public boolean flagTwo = false;
    public static boolean autoConnect = false;
    public PreferenceManager preferenceManager;
    public AlertDialog dialog;
    public ConfigAdapter appSettings;
    public boolean checkingRemote = false;
    public ServerDataStore serverStore;
    public boolean profileLoading = false;

    public LinearOutView mLinearOutView;
    public LinearInView mLinearInView;

    public TextView mTVCountry, mTVConnectionType, mTVDown;

    public RadioGroup radioGroup;

    public Runnable pendingRunnable;
    public NavigationView navigationView;
    public ImageView menuIcon;
    public LinearLayout headerLayout, llBottom;

    public int retryCount = 0;
    public int maxRetries = 0;


    public final void refreshSelectedItem() {
        try {
            llBottom.setVisibility(headerLayout.getVisibility() == View.GONE ? 8 : View.VISIBLE);

            if (mTVCountry.getVisibility() == View.GONE) {
                llBottom.setVisibility(View.GONE);
                return;
            }

            JSONObject selectedServer = networkArrayDragaPosition().getJSONObject(getPref().getInt(StringConstants.KEY_NETWORK_POSITION, 0));
            mTVConnectionType.setText(selectedServer.getString(StringDecoder.decode("", "")));
            TextView mTVConnectionTime = findViewById(ViewIds.network_type_text);
            TextView serverDomain = findViewById(ViewIds.network_host_text);
            if (selectedServer.has(StringDecoder.decode("", "")) && !selectedServer.getString(StringDecoder.decode("", "")).isEmpty()) {
                serverDomain.setText(selectedServer.getString(StringDecoder.decode("", "")));
            } else {
                serverDomain.setText(StringRes.not_available);
            }

            String connType = getServerKey(selectedServer);
            if (connType.contains(StringDecoder.decode("", ""))) {
                mTVConnectionTime.setText(StringDecoder.decode("", ""));
            } else mTVConnectionTime.setText(connType);


            try (InputStream ims = getAssets().open(StringDecoder.decode("", "") + selectedServer.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                Drawable d = Drawable.createFromStream(ims, null);
                ((ImageView) findViewById(ViewIds.network_icon)).setImageDrawable(d);
            } catch (IOException ex) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
            mTVConnectionType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            mTVConnectionTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);

            getPref().getBoolean(StringDecoder.decode("", ""), false);
            findViewById(ViewIds.network_badge).setVisibility(View.GONE);
            findViewById(ViewIds.network_label).setVisibility(View.GONE);

            if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_ssl_payload_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_proxy_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_payload_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_ssl_mode);
            } else if (connType.equals(StringDecoder.decode("", ""))) {
                radioGroup.check(ViewIds.radio_tunnel_mode);
            } else {
                if (selectedServer.getInt(StringDecoder.decode("", "")) == 2) {
                    radioGroup.check(ViewIds.radio_custom_mode);
                    ((TextView) findViewById(ViewIds.network_label)).setText(StringDecoder.decode("", ""));
                } else {
                    radioGroup.check(ViewIds.radio_default_mode);
                    ((TextView) findViewById(ViewIds.network_label)).setText(StringDecoder.decode("", ""));
                }

                findViewById(ViewIds.network_badge).setVisibility(View.GONE);
                findViewById(ViewIds.network_label).setVisibility(View.GONE);
                findViewById(ViewIds.network_options).setVisibility(View.VISIBLE);
            }

            llBottom.setVisibility(View.VISIBLE);
            reLoad_Configs();
            updateServerInfo();
            loadServerList();
        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(StringConstants.KEY_NETWORK_POSITION, 0).apply();
        }
        llBottom.setVisibility(View.VISIBLE);
    }


    // Probes the connection through the HTTP proxy; on success the dialog is closed and setup goes on.
    public final void checkConnection(AlertDialog dialog, TextView loading, TextView button) {
        URL url;
        String installedAt;
        try {
            url = new URL(StringDecoder.decode("", ""));
            installedAt = StringDecoder.decode("", "");
        } catch (MalformedURLException ignored) {
            return;
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
            urlConnection.setRequestMethod(StringDecoder.decode("", ""));
            urlConnection.connect();
            urlConnection.getContentLength();
            urlConnection.setConnectTimeout(3000);
            InputStream js = urlConnection.getInputStream();
            int countLen = 0;
            byte[] byBuffer = new byte[4096];
            int readLen;
            while ((readLen = js.read(byBuffer)) != -1) {
                countLen += readLen;
            }
            js.markSupported();
            if (countLen == 333 || urlConnection.getResponseCode() == 200) {
                dialog.dismiss();
                finishSetup();
                return;
            }
            js.close();

            loading.setText(installedAt);
            button.setText(StringDecoder.decode("", ""));
            button.setEnabled(true);

        } catch (IOException i) {
            button.setText(StringDecoder.decode("", ""));
            button.setEnabled(true);
            loading.setText(installedAt);
        }
    }

    public final void loadServerList() {
        try {
            JSONObject selectedServer = serverArrayDragaPosition().getJSONObject(getPref().getInt(StringConstants.KEY_SERVER_POSITION, 0));
            mTVCountry.setText(selectedServer.getString(StringDecoder.decode("", "")));
            TextView mTVConnectionTime = findViewById(ViewIds.server_host_text);
            if (getPref().getString(StringDecoder.decode("", ""), "").isEmpty() || getPref().getBoolean(StringDecoder.decode("", ""), false))
                mTVConnectionTime.setText(StringRes.not_available);
            else
                mTVConnectionTime.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            TextView speed = findViewById(ViewIds.server_status_text);
            View layConnStatus = findViewById(ViewIds.server_status_layout);
            speed.setText(buildStatusText(selectedServer));
            InputStream ims = getAssets().open(StringDecoder.decode("", "") + selectedServer.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            // load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            // set image to ImageView
            ((ImageView) findViewById(ViewIds.server_flag)).setImageDrawable(d);
            mTVCountry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            speed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            if (selectedServer.getInt(StringDecoder.decode("", "")) == 0) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_regular);
            } else if (selectedServer.getInt(StringDecoder.decode("", "")) == 1) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_premium);
            } else if (selectedServer.getInt(StringDecoder.decode("", "")) == 2) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_recommended);
            }


            boolean isVip = getPref().getBoolean(StringDecoder.decode("", ""), false);
            boolean showVip = getPref().getBoolean(StringDecoder.decode("", ""), false);
            if (isVip && showVip) {
                mTVCountry.setText(StringDecoder.decode("", ""));
                speed.setText(StringDecoder.decode("", ""));
                ((ImageView) findViewById(ViewIds.server_flag)).setImageResource(BackgroundRes.ic_custom_server);
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_custom);

            }
            headerLayout.setVisibility(View.VISIBLE);
            if (getPref().getBoolean(StringConstants.KEY_CUSTOM_STATUS, false)) {
                layConnStatus.setBackgroundResource(BackgroundRes.bg_status_custom);
                speed.setText(StringDecoder.decode("", ""));
            }
            updateServerInfo();
            ims.close();
        } catch (Exception ignored) {
            headerLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(StringConstants.KEY_SERVER_POSITION, 0);
            updateServerInfo();
        }
    }

    public final void retryCheck(TextView loading, TextView button, AlertDialog dialog, View view) {
        loading.setText(StringDecoder.decode("", ""));
        button.setEnabled(false);
        button.setText(StringDecoder.decode("", ""));
        new Handler().postDelayed(() -> checkConnection(dialog, loading, button), 1000);
    }


    public final void showInfoDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        dialog = new
                AlertDialog.Builder(this).create();
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);
        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);
        TextView dialogCancel = warningView.findViewById(ViewIds.dialog_cancel);
        dialogDescription.setTextColor(getConfig().getTextColor());
        dialogCancel.setTextColor(getConfig().getAccentColor());
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogInstruction.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogDescription.setText(StringDecoder.decode("", ""));
        dialogInstruction.setText(StringDecoder.decode("", ""));
        dialogCancel.setText(StringDecoder.decode("", ""));

        dialogAccept.setOnClickListener(this::acceptDialog);
        warningView.findViewById(ViewIds.dialog_cancel_button).setOnClickListener(this::cancelDialog);

        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();
    }


    public final void dismissAndRefresh(AlertDialog dialog, View v) {
        dialog.dismiss();
        finishSetup();
    }


    public final void showMessageDialog(String message) {

        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        AlertDialog dialog = new
                AlertDialog.Builder(this).create();

        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);

        dialogDescription.setTextColor(getConfig().getTextColor());
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogInstruction.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogDescription.setText(message);
        dialogInstruction.setText(StringDecoder.decode("", ""));

        warningView.findViewById(ViewIds.dialog_cancel).setVisibility(View.GONE);
        dialogAccept.setOnClickListener(v -> dismissOnClick(dialog, v));

        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();
    }

    public final void loadNativeLibrary() {
        try {
            if (!autoConnect) {
                c();
            }
        } catch (Exception ignored) {
        }
    }

    public final void showConfirmDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        dialog = new
                AlertDialog.Builder(this).create();
        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);
        TextView dialogCancel = warningView.findViewById(ViewIds.dialog_cancel);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);

        dialogDescription.setTextColor(getConfig().getTextColor());
        dialogCancel.setTextColor(getConfig().getAccentColor());
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogInstruction.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogDescription.setText(StringDecoder.decode("", ""));

        dialogInstruction.setText(StringDecoder.decode("", ""));
        dialogCancel.setText(StringDecoder.decode("", ""));
        dialogAccept.setOnClickListener(v -> refreshStatus(dialogDescription, dialogInstruction, v));
        dialogCancel.setOnClickListener(this::dismissDialog);

        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();
    }


    public final void runDeferredInit() {
        try {
            if (!profileLoading) loadProfile();
        } catch (Exception ignored) {
        }
    }

    public final void showDownloadDialog() {
        View warningView = LayoutInflater.from(this).inflate(LayoutIds.dialog_custom, null);
        AlertDialog dialog = new
                AlertDialog.Builder(this).create();

        TextView dialogTitle = warningView.findViewById(ViewIds.dialog_title);
        TextView dialogDescription = warningView.findViewById(ViewIds.dialog_description);
        TextView dialogInstruction = warningView.findViewById(ViewIds.dialog_instruction);
        RelativeLayout dialogAccept = warningView.findViewById(ViewIds.dialog_accept);
        warningView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        dialogAccept.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        dialogDescription.setTextColor(getConfig().getTextColor());

        dialogInstruction.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);

        dialogTitle.setText(StringDecoder.decode("", ""));
        dialogInstruction.setText(StringDecoder.decode("", ""));

        warningView.findViewById(ViewIds.dialog_cancel).setVisibility(View.GONE);
        dialogAccept.setOnClickListener(v -> closeOnClick(dialog, v));

        String url = getPref().getString(StringConstants.KEY_REMOTE_URL, "");

        new Thread(() -> fetchRemoteStatus(url, dialogDescription)).start();
        dialog.setView(warningView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();

    }

    public final void scheduleStartup(Handler handler) {
        try {
            if (!checkingRemote) checkAppUpdate();
        } catch (Exception ignored) {
        }
        handler.postDelayed(() -> runDeferredInit(), 2000);
    }
}
