/*
 * Shows a dialog with two fields filled from the activity's stored key and value. OK saves both
 * values trimmed and then calls the listener's onConfirm. Cancel, or dismissing the dialog, calls
 * onCancel.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.netguard.activities.advanceSettings;

// Edits the key/value pair of the advanced settings (tvKey / tvValue) in the app's settings.
public class PrefEditDialog {

    public interface Listener {
        void onConfirm();
        void onCancel();
    }

    private final advanceSettings settings;
    /**
     * Must be set before the dialog's buttons are used, because every button and the cancel path
     * call it without a null check.
     */
    private Listener listener;

    public PrefEditDialog(advanceSettings settings) {
        this.settings = settings;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(settings).inflate(LayoutIds.dialog_pref_edit, null);
        EditText keyInput = view.findViewById(ViewIds.pref_key_input);
        EditText valueInput = view.findViewById(ViewIds.pref_value_input);
        keyInput.setText(settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        valueInput.setText(settings.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        new AlertDialog.Builder(settings)
                .setTitle(StringRes.pref_edit_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Both values are trimmed before saving, so leading and trailing spaces never
                    // reach the settings; apply() writes them asynchronously.
                    settings.getEditor().putString(StringDecoder.decode("", ""), keyInput.getText().toString().trim())
                            .putString(StringDecoder.decode("", ""), valueInput.getText().toString().trim()).apply();
                    // Runs after apply(), which updates the in-memory settings at once, so the
                    // listener already reads the new values.
                    listener.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
