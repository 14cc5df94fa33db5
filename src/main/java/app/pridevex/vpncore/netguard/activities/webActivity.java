/*
 * Sets the web layout, keeps navigation inside the WebView and loads the URL from the intent
 * extra; when that extra is absent getStringExtra returns null.
 */
package app.pridevex.vpncore.netguard.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LayoutIds;
import unnamed.StringDecoder;
import unnamed.ViewIds;

// Shows the web page whose URL the drawer and the info dialog hand over as the String extra.
public class webActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web);
        WebView webView = findViewById(ViewIds.web_view);
        // Without a WebViewClient, tapped links would leave for an outside browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(StringDecoder.decode("", "")));
    }
}
