// Stand-in for the OpenVPN engine's preferences screen (opened from the drawer's settings item).
// Plain registered activity with a titled screen; the real screen is outside this part.
package net.openvpn.openvpn;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LayoutIds;
import unnamed.StringRes;
import unnamed.ViewIds;

public class OpenVPNPrefs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_stub_screen);
        ((TextView) findViewById(ViewIds.stub_title)).setText(StringRes.stub_openvpn_settings);
    }
}
