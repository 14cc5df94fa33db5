// Stand-in for the V2Ray settings screen of the larger program (opened from the drawer's settings item).
// Plain registered activity with a titled screen; the real screen is outside this part.
package app.pridevex.vpncore.netguard.activities;

import unnamed.StringRes;

public class v2raySettingsActivity extends StubScreen {

    public v2raySettingsActivity() {
        super(StringRes.stub_v2ray_settings);
    }
}
