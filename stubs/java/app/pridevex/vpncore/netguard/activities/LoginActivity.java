// Stand-in for the login screen of the larger program (opened after logout).
// Plain registered activity with a titled screen; the real screen is outside this part.
package app.pridevex.vpncore.netguard.activities;

import unnamed.StringRes;

public class LoginActivity extends StubScreen {

    public LoginActivity() {
        super(StringRes.stub_login);
    }
}
