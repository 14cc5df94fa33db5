// Stand-in for the V2Ray helper library's per-app manager screen (opened from the drawer's app manager item).
// Plain registered activity with a titled screen; the real screen is outside this part.
package com.v2ray.ang.util;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LayoutIds;
import unnamed.StringRes;
import unnamed.ViewIds;

public class PrideVexAppManager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_stub_screen);
        ((TextView) findViewById(ViewIds.stub_title)).setText(StringRes.stub_app_manager);
    }
}
