// Stand-in for the V2Ray helper library's per-app manager screen (opened from the drawer's app manager item).
// Plain registered activity with a titled screen; the real screen is outside this part.
package com.v2ray.ang.util;

import app.pridevex.vpncore.netguard.activities.StubScreen;

import unnamed.StringRes;

public class PrideVexAppManager extends StubScreen {

    public PrideVexAppManager() {
        super(StringRes.stub_app_manager);
    }
}
