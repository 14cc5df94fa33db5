/*
 * Refreshes the two key/value labels of the settings screen once the preference dialog closes,
 * whether it was confirmed or cancelled, so the labels show what the dialog left stored.
 */
package app.pridevex.vpncore.netguard.activities;

import android.widget.TextView;

import unnamed.StringDecoder;
import unnamed.PrefEditDialog;

public class PrefTextUpdater implements PrefEditDialog.Listener {

    private final advanceSettings settings;
    private final TextView key, val;

    public PrefTextUpdater(advanceSettings settings, TextView key, TextView val){
        this.settings = settings;
        this.key = key;
        this.val = val;
    }

    @Override
    public void onConfirm() {
        // Each label is a decoded prefix joined to a string read through getPref(). Cancel runs
        // this same refresh, so both outcomes leave the labels in step with storage.
        this.key.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        this.val.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    @Override
    public void onCancel() {
        this.key.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        this.val.setText(StringDecoder.decode("", "") + settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }
}
