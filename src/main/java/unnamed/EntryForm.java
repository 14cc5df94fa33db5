/*
 * Builds a modal form inside an AlertDialog. setupView inflates the layout and adds one text field
 * per label, loadFromJson fills the fields from an entry, and bindButtons wires save and cancel.
 * Calls must run setupView or loadFromJson first, then bindButtons, then showDialog, because
 * bindButtons and the dialog's content use the view that setupView creates. On save the i-th field
 * is stored under the i-th key, so keys must not outnumber labels.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

// The add and edit form of a network entry: one text field a value, in the order of the entry's keys.
abstract class EntryForm {
    private final Context context;
    private final PreferenceStore settings;
    private final AlertDialog dialog;
    private final EditText[] fields;
    private final String[] keys;
    private final int[] labels;
    private View rootView;

    EntryForm(Context context, int[] labels, String[] keys) {
        this.context = context;
        this.settings = PreferenceStore.getInstance(context);
        this.keys = keys;
        this.fields = new EditText[labels.length];
        this.dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        // Back presses and outside taps do not close the form; only the cancel and save buttons
        // dismiss it.
        this.dialog.setCancelable(false);
        this.labels = labels;
    }

    public void setupView() {
        // Each call inflates a fresh view and new fields, dropping any text typed into the old
        // ones.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.dialog_entry, null);
        rootView.findViewById(ViewIds.headerBar).setBackgroundColor(settings.getAccentColorDark());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(settings.getAccentColorDark());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getAccentColorDark()));
        LinearLayout container = rootView.findViewById(ViewIds.formFields);
        for (int i = 0; i < labels.length; i++) {
            fields[i] = new EditText(context);
            fields[i].setHint(labels[i]);
            fields[i].setInputType(InputType.TYPE_CLASS_TEXT);
            container.addView(fields[i]);
        }
        dialog.setView(rootView);
    }

    public void loadFromJson(JSONObject data) {
        setupView();
        for (int i = 0; i < keys.length; i++) {
            // optString gives "" for a missing key, so a partial entry leaves those fields blank.
            fields[i].setText(data.optString(keys[i]));
        }
    }

    public void bindButtons(ResultCallback callback) {
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(v -> dialog.dismiss());
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(v -> {
            JSONObject data = new JSONObject();
            try {
                for (int i = 0; i < keys.length; i++) {
                    data.put(keys[i], fields[i].getText().toString());
                }
                callback.onResult(data);
                // Dismissed only after the callback returns. If building the JSON or the callback
                // throws, the form stays open and the message goes to the error log.
                dialog.dismiss();
            } catch (Exception e) {
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }
}
