/*
 * Robolectric tests of the main screen's start-up: which stored server it shows, how an
 * out-of-range selection is repaired, that the accent colour survives a restart, and that the menu
 * icon opens the drawer. Every test writes what it needs to the shared store first, then launches
 * through TestSupport.
 */
package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PreferenceStore;
import unnamed.StringConstants;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Two entries, so only positions 0 and 1 are valid.
     */
    private static final String SERVERS = "[{\"\":\"Alpha\"},{\"\":\"Beta\"}]";

    @Test
    public void opensWithTheSelectedServerOfTheStoredList() {
        TestSupport.store().edit().putString("servers", SERVERS).putInt(StringConstants.KEY_SERVER_POSITION, 1).apply();
        OpenVPNClient screen = TestSupport.launchMain().get();
        assertEquals("Beta", ((TextView) screen.findViewById(ViewIds.countryLabel)).getText().toString());
    }

    @Test
    public void selectionOutOfRangeFallsBackToTheFirstEntry() {
        // Position 7 is past the two entries; the launch writes 0 back, and -1 as the default
        // tells a rewritten key from a missing one.
        TestSupport.store().edit().putString("servers", SERVERS).putInt(StringConstants.KEY_SERVER_POSITION, 7).apply();
        TestSupport.launchMain();
        assertEquals(0, TestSupport.store().getInt(StringConstants.KEY_SERVER_POSITION, -1));
        // A second launch reads the repaired position and shows the first entry.
        OpenVPNClient second = TestSupport.launchMain().get();
        assertEquals("Alpha", ((TextView) second.findViewById(ViewIds.countryLabel)).getText().toString());
    }

    @Test
    public void themeColourComesFromTheSettingsAndOutlastsARestart() {
        PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setAccentColor(0xFF00897B);
        // closed with no connection started, the screen ends without an exception
        TestSupport.launchMain().pause().stop().destroy();
        OpenVPNClient screen = TestSupport.launchMain().get();
        // The new screen paints the footer from the stored colour, not from the screen that was
        // destroyed.
        assertEquals(0xFF00897B, ((ColorDrawable) screen.findViewById(ViewIds.footerView).getBackground()).getColor());
    }

    @Test
    public void theMenuIconOpensTheDrawer() {
        OpenVPNClient screen = TestSupport.launchMain().get();
        DrawerLayout drawer = screen.findViewById(ViewIds.drawerView);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        screen.findViewById(ViewIds.menuIconView).performClick();
        // no frames are drawn here: each step lets the clock run and slides the drawer as a frame would
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
