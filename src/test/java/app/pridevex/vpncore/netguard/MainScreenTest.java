package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore;
import unnamed.StringConstants;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String SERVERS = "[{\"\":\"Alpha\"},{\"\":\"Beta\"}]";

    @Test
    public void opensWithTheSelectedServerOfTheStoredList() {
        TestSupport.store().edit().putString("servers", SERVERS).putInt(StringConstants.fileName92, 1).apply();
        OpenVPNClient screen = TestSupport.launchMain().get();
        assertEquals("Beta", ((TextView) screen.findViewById(ViewIds.countryLabel)).getText().toString());
    }

    @Test
    public void selectionOutOfRangeFallsBackToTheFirstEntry() {
        TestSupport.store().edit().putString("servers", SERVERS).putInt(StringConstants.fileName92, 7).apply();
        TestSupport.launchMain();
        assertEquals(0, TestSupport.store().getInt(StringConstants.fileName92, -1));
        OpenVPNClient second = TestSupport.launchMain().get();
        assertEquals("Alpha", ((TextView) second.findViewById(ViewIds.countryLabel)).getText().toString());
    }

    @Test
    public void themeColourComesFromTheSettings() {
        PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setAccentColor(0xFF00897B);
        OpenVPNClient screen = TestSupport.launchMain().get();
        assertEquals(0xFF00897B, ((ColorDrawable) screen.findViewById(ViewIds.footerView).getBackground()).getColor());
    }
}
