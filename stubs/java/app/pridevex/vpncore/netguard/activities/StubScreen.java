// Base of the stand-ins for the screens of the larger program: a plain registered screen that shows its title.
package app.pridevex.vpncore.netguard.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LayoutIds;
import unnamed.ViewIds;

public abstract class StubScreen extends AppCompatActivity {
    private final int title;

    protected StubScreen(int title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_stub_screen);
        ((TextView) findViewById(ViewIds.stub_title)).setText(title);
    }
}
