/*
 * Robolectric tests of the connect path and of how service state reaches the main screen: the VPN
 * permission request before the service starts, refusal of short credentials, status and colour
 * from a running tunnel, the label after a shutdown, and the traffic panels. Before each test the
 * store gets a one-server list and two auth file names, so the screen always has something to
 * connect to.
 */
package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;
import app.pridevex.vpncore.netguard.service.PrideVexService;
import app.pridevex.vpncore.netguard.service.VPNTunnelService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.AppUtils;
import unnamed.ColorIds;
import unnamed.StringRes;
import unnamed.TunnelThread;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Before
    public void storedConfig() {
        // apply() updates the in-memory values at once, so a screen launched later in the same
        // test already reads them.
        TestSupport.store().edit().putString("servers", "[{\"\":\"Alpha\"}]")
                .putString("authPrimary", "client.crt").putString("authSecondary", "client.key").apply();
    }

    /**
     * Pops intents off the application's started-service queue until one names the class, so every
     * intent read, matching or not, is gone and a later call sees only services started since;
     * returns null once the queue is empty.
     */
    private static Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static OpenVPNClient launchWithCredentials(String user, String password) {
        OpenVPNClient screen = TestSupport.launchMain().get();
        ((EditText) screen.findViewById(ViewIds.usernameInput)).setText(user);
        ((EditText) screen.findViewById(ViewIds.passwordInput)).setText(password);
        return screen;
    }

    @Test
    public void connectAsksForTheVpnPermissionThenStartsTheService() {
        OpenVPNClient screen = launchWithCredentials("user1", "secret1");
        screen.findViewById(ViewIds.connectBtn).performClick();
        // Without the permission the screen asks for it with request code 1 and holds the service
        // back until the answer comes.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertNull(startedService(PrideVexService.class));

        // A null prepare result means the permission is held, so the answer delivered next lets
        // the screen go on and start the service.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertNotNull(startedService(PrideVexService.class));
    }

    @Test
    public void credentialsTooShortRefuseWithALogLine() {
        // With the permission granted up front, the credentials "u" and "" are all that can stop
        // the start.
        ShadowVpnService.setPrepareResult(null);
        OpenVPNClient screen = launchWithCredentials("u", "");
        // Counted first, so the check below needs a line added by this click, not just any line
        // already logged.
        int lines = AppUtils.getLogLines().size();
        screen.findViewById(ViewIds.connectBtn).performClick();
        assertNull(startedService(PrideVexService.class));
        assertTrue(AppUtils.getLogLines().size() > lines);
    }

    @Test
    public void theTunnelTheServiceRunsReportsItsStateToTheScreen() throws Exception {
        OpenVPNClient screen = TestSupport.launchMain().get();
        // the account check that follows a connection needs the network: offline, the state alone is shown
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        TunnelThread tunnel = new TunnelThread(service, () -> { });
        tunnel.start();
        Intent engine = null;
        // The tunnel thread starts VPNTunnelService from its own thread, so the queue is polled
        // every 20 ms, at most 50 times, about one second in all.
        for (int i = 0; i < 50 && engine == null; i++) {
            Thread.sleep(20);
            engine = startedService(VPNTunnelService.class);
        }
        // Runs the engine with the very intent the thread sent; its updates reach the label only
        // once the main looper is run.
        ServiceController<VPNTunnelService> running = Robolectric.buildService(VPNTunnelService.class, engine).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        TextView ip = screen.findViewById(ViewIds.ipLabel);
        assertEquals("CONNECTED", ip.getText().toString());
        assertEquals(screen.getColor(ColorIds.green), ip.getCurrentTextColor());

        tunnel.shutdown();
        assertEquals(VPNTunnelService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // After the engine is destroyed and the looper run, the label turns gray.
        running.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getColor(ColorIds.gray), ip.getCurrentTextColor());
    }

    @Test
    public void aShutdownBeforeAnyStartShowsDisconnected() {
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().get();
        // Clears the shared status so the shutdown runs as if no state had ever been reported.
        PrideVexService.statusText = null;
        service.shutdownVpn();
        assertEquals(service.getString(StringRes.MSG_DISCONNECTED), AppUtils.getSecondaryLabel().toString());
    }

    /**
     * Joins the text of direct TextView children, each followed by '|'; other children and nested
     * views add nothing.
     */
    private static String texts(ViewGroup panel) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof TextView) {
                all.append(((TextView) panel.getChildAt(i)).getText()).append('|');
            }
        }
        return all.toString();
    }

    @Test
    public void byteCountsLandInTheirOwnPanels() {
        OpenVPNClient screen = TestSupport.launchMain().get();
        // The counters are reset first so bytes from earlier tests do not add to these.
        AppUtils.resetStats();
        // 2048 bytes down read "2.0 KB" beside the raw "2048.0", 1024 up read "1.0 KB"; both
        // speeds stay "0 B/s".
        AppUtils.updateTraffic(2048, 1024);
        ShadowLooper.idleMainLooper();
        assertEquals("Download|0 B/s|2.0 KB|2048.0|", texts(screen.findViewById(ViewIds.sidePanel)));
        assertEquals("Upload|0 B/s|1.0 KB|1024.0|", texts(screen.findViewById(ViewIds.sidePanelAlt)));
        assertEquals("Log|", texts(screen.findViewById(ViewIds.sheetToggleArea)));
    }
}
