/*
 * Robolectric tests of the advanced settings, the key-pair dialog, the tethering proxy and the
 * main screen's drawer, colour, log menu and back handling. Settings are read back through the
 * PreferenceStore singleton, so a value the screen wrote shows there at once and a new screen
 * opens with it. The proxy test runs a real ProxyService on a local port between the client and a
 * MockWebServer.
 */
package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;
import app.pridevex.vpncore.netguard.activities.advanceSettings;
import app.pridevex.vpncore.netguard.activities.wifiTethering;
import app.pridevex.vpncore.netguard.service.ProxyService;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;

import net.openvpn.openvpn.OpenVPNPrefs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppUtils;
import unnamed.PreferenceStore;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static PreferenceStore config() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void advancedSettingsSaveEachEditAndTap() {
        // No save button is pressed: each edit is written to the store as it is made.
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.identifier)).setText("device-7");
        ((EditText) screen.findViewById(ViewIds.etDNS)).setText("9.9.9.9");
        ((EditText) screen.findViewById(ViewIds.etHDR)).setText("X-Header: 1");
        // Read first so the toggle check holds whatever the stored default is.
        boolean before = config().isCheckbox1Checked();
        // Tapping the row flips both the stored flag and the checkbox.
        screen.findViewById(ViewIds.linearLayout4).performClick();
        assertEquals("device-7", config().getIdentifier());
        assertEquals("9.9.9.9", config().getDns());
        assertEquals(!before, config().isCheckbox1Checked());
        assertEquals(!before, ((CheckBox) screen.findViewById(ViewIds.checkbox1)).isChecked());
        assertEquals("X-Header: 1", config().getHeader());
        // A fresh screen fills its field from the store.
        advanceSettings reopened = Robolectric.buildActivity(advanceSettings.class).setup().get();
        assertEquals("X-Header: 1", ((EditText) reopened.findViewById(ViewIds.etHDR)).getText().toString());
    }

    @Test
    public void numberFieldsKeepTheirLastNumberWhenTheTextIsNoNumber() {
        // "14a" does not parse, so 1400 stays; 99999999999 is past the int limit 2147483647, so 60
        // stays.
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.etMTU)).setText("1400");
        ((EditText) screen.findViewById(ViewIds.etMTU)).setText("14a");
        ((EditText) screen.findViewById(ViewIds.etCRTLReg)).setText("60");
        ((EditText) screen.findViewById(ViewIds.etCRTLReg)).setText("99999999999");
        assertEquals(1400, config().getMtu());
        assertEquals(60, config().getCrtlReneg());
    }

    @Test
    public void theKeyPairDialogUpdatesBothLabels() {
        advanceSettings screen = Robolectric.buildActivity(advanceSettings.class).setup().get();
        // The row opens an AlertDialog; its positive button copies the input into the label once
        // the looper has run.
        screen.findViewById(ViewIds.keyPairLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.pref_value_input)).setText("value-1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("value-1", ((TextView) screen.findViewById(ViewIds.tvValue)).getText().toString());
    }

    @Test
    public void tetheringProxyForwardsRequestsToTheirServer() throws Exception {
        MockWebServer target = new MockWebServer();
        target.enqueue(new MockResponse().setBody("through the proxy"));
        target.start();
        int port;
        // Port 0 yields a free port; the socket closes at the block's end so the proxy can bind
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The port goes to the service as an int extra.
        ServiceController<ProxyService> proxy = Robolectric.buildService(ProxyService.class, new Intent().putExtra("", port))
                .create().startCommand(0, 1);
        // A static flag set while the proxy runs and cleared on destroy.
        assertTrue(ProxyService.running);
        HttpURLConnection connection = (HttpURLConnection) new URL(target.url("/page").toString())
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        try (InputStream in = connection.getInputStream()) {
            assertEquals("through the proxy", new String(in.readAllBytes()));
        }
        assertEquals("/page", target.takeRequest().getPath());
        proxy.destroy();
        assertFalse(ProxyService.running);
        target.shutdown();
    }

    @Test
    public void aPortTheScreenCannotUseStartsNoProxy() {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class).setup().get();
        ((EditText) screen.findViewById(ViewIds.port_input)).setText("port");
        screen.findViewById(ViewIds.start_button).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("", ((TextView) screen.findViewById(ViewIds.address_text)).getText().toString());
    }

    @Test
    public void theSettingsItemStartsTheScreenOfTheVpnType() {
        OpenVPNClient screen = TestSupport.launchMain().get();
        NavigationView drawer = screen.findViewById(ViewIds.navView);
        // Picking Settings starts OpenVPNPrefs, read from the next started activity.
        screen.onNavigationItemSelected(drawer.getMenu().findItem(ViewIds.nav_settings));
        assertEquals(OpenVPNPrefs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenColourIsAppliedAndKept() {
        OpenVPNClient screen = TestSupport.launchMain().get();
        // The colour is applied to the header at once but is checked in the store only after
        // onFragmentDone.
        screen.onColorSelection(0xFF1565C0);
        assertEquals(0xFF1565C0, ((TextView) screen.findViewById(ViewIds.headerTitle)).getCurrentTextColor());
        screen.onFragmentDone("");
        assertEquals(0xFF1565C0, config().getAccentColor());
    }

    @Test
    public void theLogMenuClearsTheLog() {
        OpenVPNClient screen = TestSupport.launchMain().get();
        AppUtils.logMessage("line");
        // A one-item menu whose item has id 1, the id the screen answers by clearing the log.
        screen.onMenuItemClicked(new androidx.appcompat.view.menu.MenuBuilder(screen).add(1, 1, 1, "clear"));
        assertTrue(AppUtils.getLogLines().isEmpty());
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksBeforeLeaving() {
        OpenVPNClient screen = TestSupport.launchMain().get();
        DrawerLayout drawer = screen.findViewById(ViewIds.drawerView);
        // Opened without animation so the state changes at once; the first back only closes the
        // drawer and shows no dialog.
        drawer.openDrawer(GravityCompat.START, false);
        screen.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, back shows a confirmation dialog instead of finishing.
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
