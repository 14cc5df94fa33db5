// Stand-in for the OpenVPN engine's preferences screen (opened from the drawer's settings item).
// Plain registered activity with a titled screen; the real screen is outside this part.
package net.openvpn.openvpn;

import app.pridevex.vpncore.netguard.activities.StubScreen;

import unnamed.StringRes;

public class OpenVPNPrefs extends StubScreen {

    public OpenVPNPrefs() {
        super(StringRes.stub_openvpn_settings);
    }
}
