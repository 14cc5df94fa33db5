// Stand-in for the DNS screen of the larger program (opened from the drawer's DNS item).
// Plain registered activity with a titled screen; the real screen is outside this part.
package app.pridevex.vpncore.netguard.utils.dnsUtil;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LayoutIds;
import unnamed.StringRes;
import unnamed.ViewIds;

public class dnsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_stub_screen);
        ((TextView) findViewById(ViewIds.stub_title)).setText(StringRes.stub_dns);
    }
}
