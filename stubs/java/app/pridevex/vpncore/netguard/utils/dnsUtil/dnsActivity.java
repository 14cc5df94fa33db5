// Stand-in for the DNS screen of the larger program (opened from the drawer's DNS item).
// Plain registered activity with a titled screen; the real screen is outside this part.
package app.pridevex.vpncore.netguard.utils.dnsUtil;

import app.pridevex.vpncore.netguard.activities.StubScreen;

import unnamed.StringRes;

public class dnsActivity extends StubScreen {

    public dnsActivity() {
        super(StringRes.stub_dns);
    }
}
