/*
 * Screen for sharing the device's connection over Wi-Fi through a local proxy: the user enters a
 * port, the code checks that the port can be bound and that the device has a suitable IPv4
 * address, then starts ProxyService with that port and shows the address and port to connect to.
 * onCreate themes the toolbar, then calls findViews and then bindListeners; that order matters
 * because the listeners use fields that findViews assigns. The static flag ProxyService.running
 * decides the first button state, and the port last used is kept in shared preferences so it
 * appears again when the screen is rebuilt.
 */
package app.pridevex.vpncore.netguard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.netguard.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.BackgroundRes;
import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StyleIds;
import unnamed.ViewIds;

public class wifiTethering extends OpenVPNClientBase {

    /**
     * Assigned in onCreate before findViews runs, because findViews reads the saved port from it.
     */
    public SharedPreferences preferences;
    public EditText
            portInput;
    public Button
            startButton,
            stopButton,
            refreshButton,
            infoButton;
    public ImageView
            settingsImage;
    public TextView
            statusText,
            addressText;

    /**
     * Rebuilding the activity reruns onCreate, so the button state is read again from
     * ProxyService.running and the saved port is loaded again.
     */
    public void recreateActivity() {
        recreate();
    }

    // Checks whether the given port can be bound locally.
    public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Opening and closing a ServerSocket succeeds only if the port is free and allowed. Any
         * exception, such as a port already in use or a value outside 0 to 65535, gives false.
         * Port 0 asks for any free port, so it returns true.
         */
        @Override
        public Boolean doInBackground(Integer... params) {
            try {
                ServerSocket socket = new ServerSocket(params[0]);
                socket.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().setStatusBarColor(getConfig().getAccentColor());
        preferences = getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);

        setContentView(LayoutIds.activity_wifi_tethering);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringRes.tethering_title));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getAccentColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? BackgroundRes.ic_back_dark : BackgroundRes.ic_back_light);
        setSupportActionBar(toolbar);
        // The back arrow stops the proxy service before closing the screen, so leaving through it
        // does not keep tethering running.
        toolbar.setNavigationOnClickListener(view -> {
            stopTethering();
            finish();
        });

        // findViews must come first; bindListeners would otherwise call setOnClickListener on null
        // fields.
        findViews();
        bindListeners();
    }

    /**
     * The clicked view is not used; the signature only fits the click lambda in showInfoDialog.
     */
    public static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Inflates the themed info layout into an AlertDialog. The dialog is not cancelable, so the
     * action area is the only way to close it.
     */
    private void showInfoDialog(String title, String text) {
        View view = LayoutInflater.from(this).inflate(LayoutIds.dialog_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();

        RelativeLayout background = view.findViewById(ViewIds.dialog_action);
        TextView titleText = view.findViewById(ViewIds.dialog_title);
        TextView contentText = view.findViewById(ViewIds.dialog_message);
        TextView actionText = view.findViewById(ViewIds.dialog_action_text);
        contentText.setTextColor(getConfig().getTextColor());

        view.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getAccentColor());
        background.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        titleText.setText(title);
        actionText.setText(StringDecoder.decode("", ""));
        view.findViewById(ViewIds.dialog_extra_view).setVisibility(View.GONE);
        background.setOnClickListener(viewClicked -> dismissDialog(dialog, viewClicked));
        // Newlines are replaced before parsing as HTML, because Html.fromHtml treats raw newlines
        // as ordinary whitespace.
        contentText.setText(Html.fromHtml(text.replace("\n", StringDecoder.decode("", ""))));

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.show();
    }

    /**
     * Validation happens in a fixed order: port text format, then the address prefix, then whether
     * the port can be bound. Only when all three pass is the service started and the UI switched
     * to the running state.
     */
    private void startTethering() {
        // Integer.parseInt is reached only after the text matches the pattern. Text that does not
        // match sets a status message and clears the address.
        if(portInput.getText().toString().matches(StringDecoder.decode("", ""))) {
            int port = Integer.parseInt(portInput.getText().toString());
            // If the IPv4 address does not start with the required prefix, the code opens the
            // settings screen instead of starting the proxy.
            if(getLocalIpAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
                try {
                    // get() waits on the calling thread for the background bind check. A false
                    // result hides the refresh button and stops before the service is started.
                    if(!new PortCheckTask().execute(port).get()) {
                        refreshButton.setVisibility(View.GONE);
                        statusText.setText(StringDecoder.decode("", ""));
                        addressText.setText("");
                        return;
                    }
                } catch(ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    statusText.setText(StringDecoder.decode("", ""));
                    addressText.setText("");
                    return;
                }

                Intent intent = new Intent(this, ProxyService.class);
                // The port is passed to the service as an extra. The raw text is saved so
                // findViews can fill it in next time.
                intent.putExtra(StringDecoder.decode("", ""), port);
                preferences.edit().putString(StringDecoder.decode("", ""), portInput.getText().toString()).apply();
                startService(intent);

                statusText.setText(StringDecoder.decode("", ""));
                // Formats the shown address from the current IPv4 address and the chosen port.
                addressText.setText(String.format(StringDecoder.decode("", ""), getLocalIpAddress(true), port));
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                portInput.setEnabled(false);
            } else {
                openSettings();
            }
        } else {
            statusText.setText(StringDecoder.decode("", ""));
            addressText.setText("");
        }
    }

    private void stopTethering() {
        stopService(new Intent(this, ProxyService.class));
        statusText.setText(StringDecoder.decode("", ""));
        addressText.setText("");
        // Both branches show the start button and hide the stop button, and the last line enables
        // the port input again in either case.
        if(ProxyService.running) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        portInput.setEnabled(true);
    }

    /**
     * Walks the interfaces in the order they are listed and returns the first non-loopback address
     * of the requested family. A colon in the address marks IPv6. For IPv6 the zone suffix after
     * '%' is removed and the text is uppercased, so "fe80::1%wlan0" becomes "FE80::1". If nothing
     * matches or any exception is thrown, it returns "".
     */
    public String getLocalIpAddress(boolean perferIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for(InetAddress addr : addrs) {
                    if(!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean iv4 = sAddr.indexOf(':') < 0;
                        if(perferIPv4) {
                            if(iv4) return sAddr;
                        } else {
                            if(!iv4) {
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch(Exception ignored) { }
        return "";
    }

    /**
     * Starts an activity through an explicit component built from a decoded package name and class
     * name.
     */
    public final void openSettings() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }

    /**
     * Needs findViews to have run first, since every target view comes from it.
     */
    public final void bindListeners() {
        settingsImage.setOnClickListener(this::onSettingsClicked);
        refreshButton.setOnClickListener(this::onRefreshClicked);
        infoButton.setOnClickListener(this::onInfoClicked);
        startButton.setOnClickListener(this::onStartClicked);
        stopButton.setOnClickListener(this::onStopClicked);
    }

    public final void onSettingsClicked(View view) {
        openSettings();
    }

    public final void onRefreshClicked(View view) {
        recreateActivity();
    }

    /**
     * Passing each decoded string through Html.fromHtml and then String.valueOf strips the markup
     * to plain text before showInfoDialog parses the content again.
     */
    public final void onInfoClicked(View view) {
        showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))), String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))));
    }

    public final void onStartClicked(View view) {
        startTethering();
    }

    public final void onStopClicked(View view) {
        stopTethering();
    }

    /**
     * Looks up the views and sets the first start/stop state from ProxyService.running. The port
     * input is disabled only while the service is running.
     */
    public final void findViews() {
        portInput = findViewById(ViewIds.port_input);
        startButton = findViewById(ViewIds.start_button);
        stopButton = findViewById(ViewIds.stop_button);
        settingsImage = findViewById(ViewIds.settings_image);
        statusText = findViewById(ViewIds.status_text);
        addressText = findViewById(ViewIds.address_text);
        infoButton = findViewById(ViewIds.info_button);
        refreshButton = findViewById(ViewIds.refresh_button);

        // The settings icon gets the color opposite to the theme, white on a light theme and black
        // on a dark one.
        settingsImage.setColorFilter(getConfig().isLightTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);

        if(ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        // Restores the saved port, or a decoded default when nothing has been stored yet.
        portInput.setText(preferences.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        findViewById(ViewIds.start_button_layout).setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        findViewById(ViewIds.stop_button_layout).setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        infoButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
    }
}
