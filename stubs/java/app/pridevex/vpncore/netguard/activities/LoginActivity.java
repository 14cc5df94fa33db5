// Stand-in for the login screen of the larger program (opened after logout).
// Plain registered activity with a titled screen; the real screen is outside this part.
package app.pridevex.vpncore.netguard.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LayoutIds;
import unnamed.StringRes;
import unnamed.ViewIds;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_stub_screen);
        ((TextView) findViewById(ViewIds.stub_title)).setText(StringRes.stub_login);
    }
}
