/*
 * An activity shown as a themed dialog that lists configuration entries stored as JSON in shared
 * preferences. The user can reorder entries by vertical drag, filter them by typed text, pick one,
 * and lock or unlock the lists with a four-part code. onCreate reads a mode string from the intent
 * extras. That mode decides which loader buildItems uses, which preference key receives the chosen
 * index, and which saved position every scroll restores. Filter text is stored per mode and
 * reapplied through refreshList, which attaches a fresh layout manager and rebinds the adapter on
 * each call.
 */
package app.pridevex.vpncore.netguard.adapter;

import static unnamed.StringDecoder.decode;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import app.pridevex.vpncore.netguard.PrideVexApplication;
import app.pridevex.vpncore.netguard.view.swipe.JsonListAdapter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AnimationIds;
import unnamed.BackgroundRes;
import unnamed.ColorIds;
import unnamed.ConfigItem;
import unnamed.ConfigRow;
import unnamed.LayoutIds;
import unnamed.Logger;
import androidx.appcompat.widget.PopupMenu;
import unnamed.PreferenceStore;
import unnamed.SaveClickListener;
import unnamed.StringConstants;
import unnamed.StyleIds;
import unnamed.ViewIds;

public class ConfigSpinnerAdapter extends AppCompatActivity implements StringConstants {

    public JsonListAdapter listAdapter;
    /**
     * Raw list of ConfigItem name/index pairs. buildItems clears and refills it, and row clicks
     * search it to turn a clicked name back into an index.
     */
    public final ArrayList items = new ArrayList();
    public EditText inputField;
    public DragListView listView;
    public View bannerView;
    public ImageView clearButton, confirmButton;
    public PreferenceStore theme;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Mode string from the intent extras. It is compared against two values throughout, and it is
     * also parsed as an integer when the adapter is built.
     */
    public String mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.theme = PreferenceStore.getInstance(this);
        this.prefs = PrideVexApplication.getAppPreferences();
        // A single editor is shared by every write in this class, and each write is committed with
        // apply() right after it is put.
        this.prefsEditor = this.prefs.edit();
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // picks up the light or dark style.
        this.setTheme(theme.isLightTheme() ? StyleIds.AppThemeTranslucent : StyleIds.AppThemeOverlay);
        setContentView(LayoutIds.dialog_spinner);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no mode, so the activity closes before any view is looked up or
        // any listener is wired.
        if (extras == null) {
            finish();
            return;
        }
        // Set the toolbar text and visibility
        this.inputField = (EditText) findViewById(ViewIds.inputEditText);
        this.listView = (DragListView) findViewById(ViewIds.spinnerList);
        TextView title = (TextView) findViewById(ViewIds.textTitle);
        final View doneButton = findViewById(ViewIds.doneButton);
        this.bannerView = findViewById(ViewIds.imageView9);
        this.inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9F);
        title.setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
        LinearLayoutManager llm = new LinearLayoutManager(this);

        // Read the list mode passed in the extras
        this.mode = extras.getString(decode("", ""));
        // Only two mode values are recognised here; any other value leaves the title and the done
        // button as the layout defines them. The done button visibility chosen here is overwritten
        // at the end of onCreate.
        if (Objects.equals(this.mode, decode("", ""))) {
            title.setText(decode("", ""));
            doneButton.setVisibility(View.VISIBLE);
        } else if (Objects.equals(this.mode, decode("", ""))) {
            title.setText(decode("", ""));
            doneButton.setVisibility(View.GONE);
        }

        this.listView.setBackgroundColor(Color.TRANSPARENT);
        // Set the input fields default color to white or black based on Theme
        ((TextView) findViewById(ViewIds.toolText)).setTextColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);

        // Set the warning color to the defined color
        ((TextView) findViewById(ViewIds.warningView)).setTextColor(theme.getAlternateColor());
        ((TextView) findViewById(ViewIds.inputWarn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7F);
        ((TextView) findViewById(ViewIds.hideWarn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7F);
        findViewById(ViewIds.toolBar).setBackgroundColor(theme.getAccentColorDark());
        findViewById(ViewIds.strut1).setBackgroundColor(theme.isLightTheme() ? getResources().getColor(ColorIds.light_gray) : Color.WHITE);
        // The banner follows the lock flag: it shows while the lists are locked and is hidden
        // otherwise.
        this.bannerView.setVisibility(this.prefs.getBoolean(KEY_LISTS_LOCKED, false) ? View.VISIBLE : View.GONE);

        this.listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        this.listView.setLayoutManager(llm);
        // mode must be a decimal integer string here, or Integer.parseInt throws
        // NumberFormatException. buildItems also refills items as a side effect, and for the first
        // mode its loader writes a boolean preference.
        this.listAdapter = new JsonListAdapter(ConfigSpinnerAdapter.this, this.buildItems(this.mode), LayoutIds.holder_spinner, ViewIds.textViewSpinner, Integer.parseInt(this.mode));
        this.listView.setAdapter(this.listAdapter, true);
        this.listView.setCanDragHorizontally(false);
        this.listView.setCanDragVertically(true);

        this.listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int start, int end) {
                // After a drag, the adapter's whole current order is saved as JSON, and the drop
                // position becomes the stored selected position for this mode.
                ConfigSpinnerAdapter.this.saveSelection(ConfigSpinnerAdapter.this.listAdapter.getItemsJson(), end);
            }
        });
        this.clearButton = (ImageView) findViewById(ViewIds.clearButton);
        this.confirmButton = (ImageView) findViewById(ViewIds.confirmButton);
        final RelativeLayout backButton = (RelativeLayout) findViewById(ViewIds.backButton);
        // The stored filter text is restored before the TextWatcher below is attached, so it does
        // not filter here; refreshInputState near the end of onCreate applies it instead.
        this.inputField.setText(this.prefs.getString(decode("", "") + this.mode, ""));
        this.listAdapter.setListener(new JsonListAdapter.ItemListener() {
            @Override
            public void onItemClicked(String id) {
                // The index lives in a one-element array and defaults to 0 when no name matches
                // the clicked id. With duplicate names, the last match in the loop wins.
                final int[] value = {0};
                // Rebuilds the name/index pairs for the current mode
                ConfigSpinnerAdapter.this.buildItems(ConfigSpinnerAdapter.this.mode);
                for (Object o : ConfigSpinnerAdapter.this.items) {
                    final String name = ((ConfigItem) o).getName();
                    int index = ((ConfigItem) o).getIndex();
                    if (name.equals(id)) {
                        value[0] = index;
                    }
                }
                // The chosen index goes under the server-position key in the first mode and the
                // network-position key in the second. A second boolean is cleared only in the
                // first mode, and the screen closes either way.
                if (Objects.equals(ConfigSpinnerAdapter.this.mode, decode("", ""))) {
                    ConfigSpinnerAdapter.this.prefsEditor.putInt(KEY_SERVER_POSITION, value[0]).apply();
                    ConfigSpinnerAdapter.this.prefsEditor.putBoolean(decode("", ""), false).apply();
                } else if (Objects.equals(ConfigSpinnerAdapter.this.mode, decode("", "")))
                    ConfigSpinnerAdapter.this.prefsEditor.putInt(KEY_NETWORK_POSITION, value[0]).apply();
                ConfigSpinnerAdapter.this.finish();
            }

            @Override
            public void onItemChanged(int pos) {
                // When an item changes, the adapter order is saved with pos as the selection, and
                // the list scrolls so the changed row stays in view.
                ConfigSpinnerAdapter.this.saveSelection(ConfigSpinnerAdapter.this.listAdapter.getItemsJson(), pos);
                llm.scrollToPosition(pos);
                ConfigSpinnerAdapter.this.applyFilter(Objects.equals(mode, decode("", "")), ConfigSpinnerAdapter.this.prefs.getString(decode("", ""), decode("", "")));
            }
        });
        this.inputField.setOnEditorActionListener((text, id, event) -> this.handleEditorAction(doneButton, text, id, event));
        this.inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stores the trimmed text under the per-mode key and refilters.
                // The buttons test the untrimmed length, so input of only spaces shows both
                // buttons while the filter receives "".
                final String value = ConfigSpinnerAdapter.this.inputField.getText().toString().trim();
                ConfigSpinnerAdapter.this.prefsEditor.putString(decode("", "") + ConfigSpinnerAdapter.this.mode, value).apply();
                ConfigSpinnerAdapter.this.clearButton.setVisibility(ConfigSpinnerAdapter.this.inputField.length() > 0 ? View.VISIBLE : View.GONE);
                ConfigSpinnerAdapter.this.confirmButton.setVisibility(ConfigSpinnerAdapter.this.inputField.length() > 0 ? View.VISIBLE : View.GONE);
                // An empty trimmed value passes "" to the adapter, which the rest of this class
                // uses to mean no filter.
                if (TextUtils.isEmpty(value)) {
                    ConfigSpinnerAdapter.this.listAdapter.filter("");
                } else {
                    ConfigSpinnerAdapter.this.listAdapter.filter(value);
                }
                // The list is rebound after filtering, which also scrolls back to the saved
                // position for this mode.
                ConfigSpinnerAdapter.this.refreshList(ConfigSpinnerAdapter.this.listView, ConfigSpinnerAdapter.this.listAdapter);
                // Done shows only when a stored flag is true, the mode matches, and at least two
                // rows remain visible after filtering. For example, a filter leaving one row hides
                // it.
                doneButton.setVisibility(ConfigSpinnerAdapter.this.prefs.getBoolean(decode("", ""), false)
                        && Objects.equals(ConfigSpinnerAdapter.this.mode, decode("", ""))
                        && ConfigSpinnerAdapter.this.listAdapter.getVisibleItems().size() >= 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clear button resets the filter and restores the saved scroll position
        this.clearButton.setOnClickListener(v -> this.onClearClicked(llm, v));
        // Confirm button applies the entered filter
        this.confirmButton.setOnClickListener(v -> this.onConfirmClicked(v));
        // Done button stores its flag in preferences and closes the screen
        doneButton.setBackgroundResource(prefs.getBoolean(decode("", ""), false) ? BackgroundRes.spinner_done_white : BackgroundRes.spinner_done);
        // Pressing done sets a stored flag to true and closes the screen. The same flag chooses
        // the button background above.
        doneButton.setOnClickListener(v -> this.onDoneClicked(v));
        // Back button to close dialog
        backButton.setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColorDark()));
        // Back closes without saving a selection; drags and edits were already saved when they
        // happened.
        backButton.setOnClickListener(v -> this.onBackClicked(v));
        // Create an options menu for further functions and options
        findViewById(ViewIds.button3).setOnClickListener(v -> this.showOptionsMenu(v));
        // refreshInputState returns true only when the input is empty. In that case nothing was
        // refiltered, so the saved position is scrolled to here; otherwise refreshList already
        // scrolled.
        if (ConfigSpinnerAdapter.this.refreshInputState()) {
            llm.scrollToPosition(Objects.equals(this.mode, decode("", "")) ? prefs.getInt(KEY_SERVER_POSITION, 0) : prefs.getInt(KEY_NETWORK_POSITION, 0));
        }
        // show Done
        doneButton.setVisibility(ConfigSpinnerAdapter.this.prefs.getBoolean(decode("", ""), false)
                && Objects.equals(ConfigSpinnerAdapter.this.mode, decode("", "")) && ConfigSpinnerAdapter.this.listAdapter.getVisibleItems().size() >= 2 ? View.VISIBLE : View.GONE);
    }

    // Applies the filter from the keyboard action and hides the keyboard
    public final boolean handleEditorAction(View doneButton, TextView text, int id, KeyEvent event) {
        // Runs for any editor action. It stores and applies the filter exactly like a keystroke
        // does, then hides the soft keyboard using the text view's window token.
        final String value = this.inputField.getText().toString().trim();
        this.prefsEditor.putString(decode("", "") + this.mode, value).apply();
        if (TextUtils.isEmpty(value)) {
            this.listAdapter.filter("");
        } else {
            this.listAdapter.filter(value);
        }
        this.refreshList(this.listView, this.listAdapter);
        doneButton.setVisibility(this.prefs.getBoolean(decode("", ""), false)
                && Objects.equals(this.mode, decode("", ""))
                && this.listAdapter.getVisibleItems().size() >= 2 ? View.VISIBLE : View.GONE);
        ((InputMethodManager) this.getSystemService(decode("", ""))).hideSoftInputFromWindow(text.getWindowToken(), 0);
        // Returning false tells Android the action was not consumed, so the default handling for
        // the action still runs.
        return false;
    }

    /**
     * Clearing the text already fires the TextWatcher, which stores "" and unfilters. The explicit
     * empty write keeps the stored filter empty however the watcher behaves, and the then-empty
     * input makes refreshInputState return true so the saved position is restored.
     */
    public final void onClearClicked(LinearLayoutManager llm, View v) {
        this.inputField.getText().clear();
        this.prefsEditor.putString(decode("", "") + this.mode, "").apply();
        if (this.refreshInputState()) {
            llm.scrollToPosition(Objects.equals(this.mode, decode("", "")) ? prefs.getInt(KEY_SERVER_POSITION, 0) : prefs.getInt(KEY_NETWORK_POSITION, 0));
        }
    }

    /**
     * Applies the typed filter like the editor action does, but leaves the done button's
     * visibility unchanged, then hides the keyboard from the pressed view's window.
     */
    private void onConfirmClicked(View v) {
        final String value = this.inputField.getText().toString().trim();
        this.prefsEditor.putString(decode("", "") + this.mode, value).apply();
        if (TextUtils.isEmpty(value)) {
            this.listAdapter.filter("");
        } else {
            this.listAdapter.filter(value);
        }
        this.refreshList(this.listView, this.listAdapter);
        ((InputMethodManager) this.getSystemService(decode("", ""))).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public final void onDoneClicked(View v) {
        this.prefsEditor.putBoolean(decode("", ""), true).apply();
        finish();
    }

    public final void onBackClicked(View v) {
        finish();
    }

    // Builds the list rows for the given mode and refreshes the name/index pairs
    public final ArrayList buildItems(String mode) {
        // Rows get ids 0, 1, 2… in array order, and each ConfigItem index equals the entry's
        // position in the loaded array. For example, three loaded objects give rows 0 to 2 and
        // pairs with indexes 0 to 2. Any failure returns null.
        ArrayList array = new ArrayList();
        // items is cleared before parsing, so a failure part-way leaves only the pairs added
        // before it.
        this.items.clear();
        JSONArray modeArr;
        try {
            if (Objects.equals(mode, decode("", ""))) {
                // The first mode reads a subset chosen by a stored integer setting; the second
                // reads the whole network list.
                modeArr = this.loadFilteredItems();
            } else if (Objects.equals(mode, decode("", ""))) {
                modeArr = this.loadAllItems();
            } else {
                // An unrecognised mode yields null rather than an empty list.
                return null;
            }
            for (int i = 0; i < modeArr.length(); i++) {
                // Each entry must be a JSON object with a string name field. A missing field or a
                // null array from a loader throws, and the catch below turns that into null.
                final String name = modeArr.getJSONObject(i).getString(decode("", ""));
                final int index = i;
                final ConfigItem tmp = new ConfigItem(name, index);
                this.items.add(tmp);
                array.add(new ConfigRow(Long.valueOf(i), modeArr.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            return null;
        }
        return array;
    }

    /**
     * Copies each element of the stored network list into a new array. The string default applies
     * when the key is absent; a non-object element or malformed JSON is logged and makes this
     * return null.
     */
    public JSONArray loadAllItems() {
        final JSONArray jsonArray;
        final JSONArray allArray;
        try {
            jsonArray = new JSONArray();
            allArray = new JSONArray(prefs.getString(KEY_NETWORK_LIST, decode("", "")));
            for (int j = 0; j < allArray.length(); j++) {
                jsonArray.put(allArray.getJSONObject(j));
            }
        } catch (JSONException e) {
            Logger.log(decode("", ""), e.getMessage());
            return null;
        }
        return jsonArray;
    }

    /**
     * The branch is chosen by an integer preference read with default 0. Settings 0, 2, 3 and 1
     * keep entries whose integer field equals 0, 1, 2 and 4. Settings 4 to 6 keep entries passing
     * two checks: first equal to 3, then equal to 0, 1 or 2. Any other setting leaves the result
     * empty.
     */
    public JSONArray loadFilteredItems() {
        final JSONArray jsonArray;
        final JSONArray allArray;
        try {
            jsonArray = new JSONArray();
            if (prefs.getInt(decode("", ""), 0) == 0) {
                allArray = new JSONArray(prefs.getString(decode("", ""), decode("", "")));
                for (int j = 0; j < allArray.length(); j++) {
                    if (allArray.getJSONObject(j).getInt(decode("", "")) == 0) {
                        jsonArray.put(allArray.getJSONObject(j));
                    }
                }
            } else if (prefs.getInt(decode("", ""), 0) == 2) {
                allArray = new JSONArray(prefs.getString(decode("", ""), decode("", "")));
                for (int j = 0; j < allArray.length(); j++) {
                    if (allArray.getJSONObject(j).getInt(decode("", "")) == 1) {
                        jsonArray.put(allArray.getJSONObject(j));
                    }
                }
            } else if (prefs.getInt(decode("", ""), 0) == 3) {
                allArray = new JSONArray(prefs.getString(decode("", ""), decode("", "")));
                for (int j = 0; j < allArray.length(); j++) {
                    if (allArray.getJSONObject(j).getInt(decode("", "")) == 2) {
                        jsonArray.put(allArray.getJSONObject(j));
                    }
                }
            } else if (prefs.getInt(decode("", ""), 0) == 1) {
                allArray = new JSONArray(prefs.getString(decode("", ""), decode("", "")));
                for (int j = 0; j < allArray.length(); j++) {
                    if (allArray.getJSONObject(j).getInt(decode("", "")) == 4) {
                        jsonArray.put(allArray.getJSONObject(j));
                    }
                }
            } else if (prefs.getInt(decode("", ""), 0) == 4) {
                allArray = new JSONArray(prefs.getString(decode("", ""), decode("", "")));
                for (int j = 0; j < allArray.length(); j++) {
                    if (allArray.getJSONObject(j).getInt(decode("", "")) == 3 && allArray.getJSONObject(j).getInt(decode("", "")) == 0) {
                        jsonArray.put(allArray.getJSONObject(j));
                    }
                }
            } else if (prefs.getInt(decode("", ""), 0) == 5) {
                allArray = new JSONArray(prefs.getString(decode("", ""), decode("", "")));
                for (int j = 0; j < allArray.length(); j++) {
                    if (allArray.getJSONObject(j).getInt(decode("", "")) == 3 && allArray.getJSONObject(j).getInt(decode("", "")) == 1) {
                        jsonArray.put(allArray.getJSONObject(j));
                    }
                }
            } else if (prefs.getInt(decode("", ""), 0) == 6) {
                allArray = new JSONArray(prefs.getString(decode("", ""), decode("", "")));
                for (int j = 0; j < allArray.length(); j++) {
                    if (allArray.getJSONObject(j).getInt(decode("", "")) == 3 && allArray.getJSONObject(j).getInt(decode("", "")) == 2) {
                        jsonArray.put(allArray.getJSONObject(j));
                    }
                }
            }
            // A boolean preference records whether at least two entries passed. For example,
            // setting 2 over field values [1, 0, 1] keeps two entries, so it is set true.
            if (jsonArray.length() < 2) {
                this.prefsEditor.putBoolean(decode("", ""), false).apply();
            } else {
                this.prefsEditor.putBoolean(decode("", ""), true).apply();
            }
        } catch (JSONException e) {
            // On a parse failure two boolean preferences are cleared before logging, and null
            // propagates to buildItems.
            this.prefsEditor.putBoolean(decode("", ""), false).apply();
            this.prefsEditor.putBoolean(decode("", ""), false).apply();
            Logger.log(decode("", ""), e.getMessage());
            return null;
        }
        return jsonArray;
    }

    public final void applyFilter(boolean doCycle, String value) {
    }

    public final void refreshList(DragListView listView, JsonListAdapter adapter) {
        // A new layout manager is created and attached on every refresh. Scrolling therefore has
        // to go through this new manager, done at the end of the method.
        LinearLayoutManager llm = new LinearLayoutManager(ConfigSpinnerAdapter.this);
        // The banner is re-synced on every refresh, so lock-flag changes from the menu or the code
        // dialog show up here.
        this.bannerView.setVisibility(this.prefs.getBoolean(KEY_LISTS_LOCKED, false) ? View.VISIBLE : View.GONE);
        listView.setLayoutManager(llm);
        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);
        listView.setCanDragVertically(true);
        // Scrolls to the saved position of the current mode: the server position for the first
        // mode, the network position otherwise, each defaulting to 0.
        llm.scrollToPosition(Objects.equals(mode, decode("", "")) ? prefs.getInt(KEY_SERVER_POSITION, 0) : prefs.getInt(KEY_NETWORK_POSITION, 0));
    }

    // Updates the button visibility and applies the current input as filter; true when the input is empty
    public final boolean refreshInputState() {
        // The buttons use the untrimmed length, while the emptiness test uses the trimmed value.
        final String value = this.inputField.getText().toString().trim();
        this.clearButton.setVisibility(this.inputField.length() > 0 ? View.VISIBLE : View.GONE);
        this.confirmButton.setVisibility(this.inputField.length() > 0 ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        // A non-empty value is applied and the list rebound, which also scrolls. The false return
        // tells callers not to scroll again.
        this.listAdapter.filter(value);
        this.refreshList(this.listView, this.listAdapter);
        return false;
    }

    // Close button of the code dialog
    public final void onDialogCancel(AlertDialog dialog, View view) {
        // The list is rebound before closing, so the banner reflects the lock flag as it stands
        // now.
        this.refreshList(ConfigSpinnerAdapter.this.listView, ConfigSpinnerAdapter.this.listAdapter);
        dialog.dismiss();
    }

    // Checks the four entered parts against the stored code and turns the lock on when they match
    public final void confirmEntries(EditText editTextOne, EditText editTextTwo,
                                EditText editTextThree, EditText editTextFour, TextView errorView,
                                String lockCode, AlertDialog dialog, View view) {
        // The lock flag is cleared first, so every attempt that is not an exact match leaves the
        // lists unlocked.
        final Editable edt1, edt2, edt3, edt4;
        this.prefsEditor.putBoolean(KEY_LISTS_LOCKED, false).apply();
        Animation shake = AnimationUtils.loadAnimation(ConfigSpinnerAdapter.this, AnimationIds.shake);
        edt1 = editTextOne.getText();
        String strOne = edt1.toString().trim();
        edt2 = editTextTwo.getText();
        String strTwo = edt2.toString().trim();
        edt3 = editTextThree.getText();
        String strThree = edt3.toString().trim();
        edt4 = editTextFour.getText();
        String strFour = edt4.toString().trim();
        // The four trimmed parts are joined with separator strings and compared exactly against
        // the stored code. Empty parts are reported in order from one to four, and the first empty
        // part ends the check.
        String enteredCode = strOne + decode("", "") + strTwo + decode("", "") + strThree + decode("", "") + strFour;

        if (strOne.isEmpty()) {
            errorView.setText(decode("", ""));
            errorView.startAnimation(shake);
            Logger.log(decode("", ""), decode("", ""));
        } else if (strTwo.isEmpty()) {
            errorView.setText(decode("", ""));
            errorView.startAnimation(shake);
            Logger.log(decode("", ""), decode("", ""));
        } else if (strThree.isEmpty()) {
            errorView.setText(decode("", ""));
            errorView.startAnimation(shake);
            Logger.log(decode("", ""), decode("", ""));
        } else if (strFour.isEmpty()) {
            errorView.setText(decode("", ""));
            errorView.startAnimation(shake);
            Logger.log(decode("", ""), decode("", ""));
        } else if (!enteredCode.equals(lockCode)) {
            // On a mismatch the list is rebound (the flag is now false, so the banner hides), and
            // the error text shakes.
            this.refreshList(ConfigSpinnerAdapter.this.listView, ConfigSpinnerAdapter.this.listAdapter);
            errorView.setText(decode("", ""));
            errorView.startAnimation(shake);
            Logger.log(decode("", ""), decode("", ""));
        } else {
            // On a match the lock is set and the shake is stopped. The list is rebound so the
            // banner appears, and the dialog closes.
            this.prefsEditor.putBoolean(KEY_LISTS_LOCKED, true).apply();
            errorView.clearAnimation();
            shake.cancel();
            this.refreshList(ConfigSpinnerAdapter.this.listView, ConfigSpinnerAdapter.this.listAdapter);
            Logger.log(decode("", ""), decode("", ""));
            dialog.dismiss();
        }
    }
    // Save the selection to settings
    public final void saveSelection(String json, int position) {
        // The local mode below shadows the field; the field picks the branch, while the local
        // holds the preference key the JSON is written to.
        try {
            String mode;
            if (Objects.equals(this.mode, decode("", ""))) {
                mode = decode("", "");
                // The first mode stores the position, then picks the target key from the integer
                // setting's values 0 to 6. Any other value keeps the initial key set just above.
                this.prefsEditor.putInt(KEY_SERVER_POSITION, position).apply();
                if (this.prefs.getInt(decode("", ""), 0) == 0) {
                    mode = decode("", "");
                } else if (this.prefs.getInt(decode("", ""), 0) == 1) {
                    mode = decode("", "");
                } else if (this.prefs.getInt(decode("", ""), 0) == 2) {
                    mode = decode("", "");
                } else if (this.prefs.getInt(decode("", ""), 0) == 3) {
                    mode = decode("", "");
                } else if (this.prefs.getInt(decode("", ""), 0) == 4) {
                    mode = decode("", "");
                } else if (this.prefs.getInt(decode("", ""), 0) == 5) {
                    mode = decode("", "");
                } else if (this.prefs.getInt(decode("", ""), 0) == 6) {
                    mode = decode("", "");
                }
                this.prefsEditor.putString(mode, json).apply();
            } else if (Objects.equals(this.mode, decode("", ""))) {
                mode = decode("", "");
                // In the second mode the JSON goes to KEY_NETWORK_LIST when the setting is 0 to 6,
                // and to the initial key otherwise.
                this.prefsEditor.putInt(KEY_NETWORK_POSITION, position).apply();
                if (this.prefs.getInt(decode("", ""), 0) == 0
                        || this.prefs.getInt(decode("", ""), 0) == 2
                        || this.prefs.getInt(decode("", ""), 0) == 1
                        || this.prefs.getInt(decode("", ""), 0) == 3
                        || this.prefs.getInt(decode("", ""), 0) == 4
                        || this.prefs.getInt(decode("", ""), 0) == 5
                        || this.prefs.getInt(decode("", ""), 0) == 6) {
                    mode = KEY_NETWORK_LIST;
                }
                this.prefsEditor.putString(mode, json).apply();
            }
        } catch (Exception e) {
        }
    }

    // View drop down menu options click listener
    public final boolean onMenuItemSelected(boolean remember, PopupMenu popupMenu, MenuItem item) {
        // Item ids 0, 1 and 2 match the ids added in showOptionsMenu.
        if (item.getItemId() == 0) {
            // remember holds the lock flag as it was when the menu opened. If locked, the lists
            // unlock without a code; otherwise the code dialog opens.
            if (remember) {
                this.prefsEditor.putBoolean(KEY_LISTS_LOCKED, false).apply();
                this.refreshList(this.listView, this.listAdapter);
            } else {
                this.showEditDialog();
            }
        } else if (item.getItemId() == 1) {
            if (this.listAdapter != null) {
                // The adapter decides which dialog to open: cycleMode() returning true opens the
                // mode dialog, otherwise the editor dialog opens.
                if (this.listAdapter.cycleMode()) {
                    this.listAdapter.showModeDialog();
                } else {
                    this.listAdapter.showEditorDialog();
                }
            }
        } else if (item.getItemId() == 2) {
            if (this.listAdapter != null) {
                this.listAdapter.showImportDialog();
            }
        }
        // The menu is dismissed on every selection, and false is returned after that.
        popupMenu.dismiss();
        return false;
    }

    // Shows the popup menu of options
    public final void showOptionsMenu(View view) {
        // The lock flag is read once when the menu opens, and both the first item's title and the
        // click handling use this captured value.
        final boolean remember = this.prefs.getBoolean(KEY_LISTS_LOCKED, false);
        final PopupMenu popupMenu = new PopupMenu(this, view);
        // Every menu has items 0 and 1; item 2 is added only in the middle branch, and only for
        // one mode value.
        popupMenu.getMenu().add(0, 0, 0, remember ? decode("", "") : decode("", ""));
        // Which branch builds item 1 depends on the VPN mode string from the theme store and, in
        // the middle branch, on an integer setting equal to 0.
        if (this.theme.getVpnMode().equals(decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(this.mode, decode("", "")) ? decode("", "") : decode("", ""));
        } else if (this.prefs.getInt(decode("", ""), 0) == 0 || this.theme.getVpnMode().equals(decode("", ""))) {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(this.mode, decode("", "")) ? decode("", "") : decode("", ""));
            if (Objects.equals(this.mode, decode("", ""))) {
                popupMenu.getMenu().add(2, 2, 2, decode("", ""));
            }
        } else {
            popupMenu.getMenu().add(1, 1, 1, Objects.equals(this.mode, decode("", "")) ? decode("", "") : decode("", ""));
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            return onMenuItemSelected(remember, popupMenu, item);
        });
        popupMenu.show();
    }
    // Shows the dialog for entering the four-part code
    public final void showEditDialog() {
        final EditText editTextOne;
        final EditText editTextTwo;
        final EditText editTextThree;
        final EditText editTextFour;
        final TextView errorView;
        // An empty stored code opens no dialog; the attempt is only logged.
        final String lockCode = this.prefs.getString(KEY_LOCK_CODE, "");

        if (lockCode.isEmpty()) {
            Logger.log(decode("", ""),
                    decode("", ""));
        } else {
            // The banner is hidden while the dialog is open; refreshList shows it again if the
            // code later locks the lists.
            this.bannerView.setVisibility(View.GONE);
            LayoutInflater li = LayoutInflater.from(ConfigSpinnerAdapter.this);
            final View dialogView = li.inflate(LayoutIds.dialog_list_warn, null);
            final AlertDialog dialog = new AlertDialog.Builder(ConfigSpinnerAdapter.this, theme.getDialogTheme()).create();

            editTextOne = (EditText) dialogView.findViewById(ViewIds.editTextOne);
            editTextTwo = (EditText) dialogView.findViewById(ViewIds.editTextTwo);
            editTextThree = (EditText) dialogView.findViewById(ViewIds.editTextThree);
            editTextFour = (EditText) dialogView.findViewById(ViewIds.editTextFour);
            errorView = (TextView) dialogView.findViewById(ViewIds.errorView);
            dialogView.findViewById(ViewIds.deleteAfter).setBackgroundColor(this.theme.getAccentColorDark());
            ((TextView) dialogView.findViewById(ViewIds.toolText1)).setTextColor(this.theme.getAccentColorDark());
            ((TextView) dialogView.findViewById(ViewIds.viewHeader)).setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            errorView.setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(ViewIds.confirmButton1).setBackgroundTintList(ColorStateList.valueOf(this.theme.getAccentColorDark()));

            // Each part is pre-filled from its own stored preference, which the watchers below
            // keep up to date as the user types.
            editTextOne.setText(prefs.getString(decode("", ""), ""));
            editTextTwo.setText(prefs.getString(decode("", ""), ""));
            editTextThree.setText(prefs.getString(decode("", ""), ""));
            editTextFour.setText(prefs.getString(decode("", ""), ""));
            // The error view is reset so each opening of the dialog starts with the same message.
            errorView.setText(decode("", ""));

            // Confirm button of the dialog
            dialogView.findViewById(ViewIds.confirmButton1).setOnClickListener(new SaveClickListener(this, editTextOne, editTextTwo, editTextThree, editTextFour,
                    errorView, lockCode, dialog));
            // Close button of the dialog
            dialogView.findViewById(ViewIds.closeAfter).setOnClickListener( v -> {
                // Cancelling dismisses the dialog after a rebind that restores the banner state.
                ConfigSpinnerAdapter.this.onDialogCancel(dialog, v);
            });

            editTextOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each character typed is stored trimmed, and focus moves on once the field
                    // holds exactly one character, so a single-character part advances
                    // automatically.
                    prefsEditor.putString(decode("", ""), editTextOne.getText().toString().trim()).apply();
                    if (editTextOne.getText().toString().length() == 1) {
                        editTextTwo.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTextTwo.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    prefsEditor.putString(decode("", ""), editTextTwo.getText().toString().trim()).apply();
                    if (editTextTwo.getText().toString().length() == 1) {
                        editTextThree.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTextThree.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    prefsEditor.putString(decode("", ""), editTextThree.getText().toString().trim()).apply();
                    if (editTextThree.getText().toString().length() == 1) {
                        editTextFour.requestFocus();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTextFour.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The last part only stores its text and has no field to move focus to.
                    prefsEditor.putString(decode("", ""), editTextFour.getText().toString().trim()).apply();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dialog.setView(dialogView);
            // Not cancelable, so the back key and touches outside do not close it; only the
            // dialog's own buttons do.
            dialog.setCancelable(false);
            // The window animation is set after create() and before show(), because the dialog
            // window exists only once create() has run.
            dialog.getWindow().getAttributes().windowAnimations = StyleIds.PauseDialogAnimation;
            dialog.show();
        }
    }
}
