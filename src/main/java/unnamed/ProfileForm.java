/*
 * Builds, themes and runs a dialog that cannot be cancelled, used to create or edit a profile, and
 * turns its inputs into a JSONObject that it hands to a ResultCallback. A caller constructs it,
 * then fills rootView with either createView for an empty form or loadFromJson for a stored one,
 * then calls bindButtons and showDialog. Both builders inflate the same layout and wire the same
 * category, checkbox and expiry listeners. They share the widget fields, expiryMillis and loaded
 * with the save handler. Sensitive inputs are encrypted through FileUtils on save and decrypted in
 * mirrored order on load, while showDatePicker and formatTimestamp produce the stored expiry value
 * and its on-screen text.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.netguard.PrideVexApplication;
import app.pridevex.vpncore.netguard.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Widget fields stay null until createView or loadFromJson assigns them, so bindButtons and
 * showDatePicker must not run before one of those builders.
 */
public class ProfileForm implements StringConstants {

    public final Context context;
    /**
     * Created once with the theme from settings; its content view is attached only at the end of
     * createView or loadFromJson, so it shows nothing useful before that.
     */
    public final AlertDialog dialog;
    public final PreferenceStore settings;
    public final SharedPreferences prefs;
    /**
     * Fixed at -100, which matches none of 0, 1 or 2 in formatTimestamp, so every call here takes
     * the default branch and yields the system time format for context.
     */
    public final int dateFormatMode = -100;
    /**
     * Replaced by each builder call; the listeners and lookups in this class read it at event
     * time, so they act on whichever layout was inflated last.
     */
    public View rootView;
    public EditText nameField, serverField, domainField, addressField, secondaryField, secretField, pskField;
    public EditText dnsField, routeField, mtuField, sizeField, keyField, certField, tagField, commentField;
    public CheckBox enableCheck, extraCheck, expiryCheck;
    public Spinner fileSpinner, modeSpinner, categorySpinner, levelSpinner;
    public TextInputLayout dateLayout;
    public TextView dateText;
    /**
     * Expiry instant in epoch milliseconds, where 0 means no expiry; every path that clears the
     * expiry (unchecking, the negative button, cancelling, choosing a past date) resets it to 0,
     * and save writes it before the separator in the stored expiry string.
     */
    public long expiryMillis = 0;
    /**
     * createView sets this true and loadFromJson sets it from whether the stored data has the flag
     * key; the save handler writes that key only while this is true.
     */
    public boolean loaded = false;

    public ProfileForm(Context context) {
        this.context = context;
        settings = PreferenceStore.getInstance(context);
        prefs = PrideVexApplication.getAppPreferences();
        dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        // With cancelling off, the back key and outside touches do not close the dialog, so only
        // the cancel and save handlers from bindButtons dismiss it.
        dialog.setCancelable(false);
    }

    /**
     * Builds an empty form: inflates the layout, applies accent and theme colours, fills the asset
     * spinner, wires listeners, marks loaded and attaches the view to the dialog.
     */
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.profileDialog, null);
        rootView.findViewById(ViewIds.headerBar).setBackgroundColor(settings.getAccentColorDark());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(settings.getAccentColorDark());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getAccentColorDark()));

        nameField = rootView.findViewById(ViewIds.nameInput);
        serverField = rootView.findViewById(ViewIds.serverInput);
        fileSpinner = rootView.findViewById(ViewIds.fileSpinner);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        levelSpinner = rootView.findViewById(ViewIds.levelSpinner);
        addressField = rootView.findViewById(ViewIds.addressInput);
        secondaryField = rootView.findViewById(ViewIds.secondaryInput);
        secretField = rootView.findViewById(ViewIds.secretInput);
        dnsField = rootView.findViewById(ViewIds.dnsInput);
        routeField = rootView.findViewById(ViewIds.routeInput);
        mtuField = rootView.findViewById(ViewIds.mtuInput);
        sizeField = rootView.findViewById(ViewIds.sizeInput);
        certField = rootView.findViewById(ViewIds.certInput);
        tagField = rootView.findViewById(ViewIds.tagInput);
        commentField = rootView.findViewById(ViewIds.commentInput);
        pskField = rootView.findViewById(ViewIds.pskInput);
        keyField = rootView.findViewById(ViewIds.keyInput);
        extraCheck = rootView.findViewById(ViewIds.extraCheck);
        enableCheck = rootView.findViewById(ViewIds.enableCheck);
        expiryCheck = rootView.findViewById(ViewIds.expiryCheck);
        domainField = rootView.findViewById(ViewIds.domainInput);
        dateLayout = rootView.findViewById(ViewIds.dateLayout);
        dateText = rootView.findViewById(ViewIds.dateText);
        dateLayout.setBoxStrokeColor(settings.getAccentColorDark());
        extraCheck.setTextColor(settings.getAccentColorDark());
        enableCheck.setTextColor(settings.getAccentColorDark());
        expiryCheck.setTextColor(settings.getAccentColorDark());
        extraCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        enableCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        // A light theme gets opaque black text and any other theme opaque white; the same choice
        // repeats for the labels and section titles below.
        dateText.setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        ((TextView) rootView.findViewById(ViewIds.infoLabel)).setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        ((TextView) rootView.findViewById(ViewIds.noteLabel)).setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        extraCheck.setButtonTintList(ColorStateList.valueOf(settings.getAccentColorDark()));
        enableCheck.setButtonTintList(ColorStateList.valueOf(settings.getAccentColorDark()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getAccentColorDark()));

        // Each section title gets theme-dependent text colour on an accent background.
        int[] textIds = {ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle,
                ViewIds.fourthSectionTitle, ViewIds.fifthSectionTitle};
        for (int id : textIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
            rootView.findViewById(id).setBackgroundColor(settings.getAccentColorDark());
        }

        // Every id here is cast to TextInputLayout, so adding an id of any other view type would
        // throw ClassCastException at this loop.
        int[] inputIds = {ViewIds.fileBox, ViewIds.modeBox, ViewIds.categoryBox, ViewIds.levelBox,
                ViewIds.secretLayout, ViewIds.dnsLayout,
                ViewIds.mtuLayout, ViewIds.sizeLayout, ViewIds.tagLayout, ViewIds.commentLayout, ViewIds.certLayout,
                ViewIds.secondaryLayout, ViewIds.addressLayout, ViewIds.serverLayout};
        for (int id : inputIds) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(settings.getAccentColorDark());
        }

        // The asset listing becomes the file spinner's items; if listing fails the error is only
        // logged and the spinner is left without this adapter.
        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> fileList = new ArrayList<>();
            // The array is copied into a list because the adapter takes a list.
            Collections.addAll(fileList, files);
            fileSpinner.setAdapter(new FileListAdapter(context, fileList));
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", ""), e.getMessage());
        }

        categorySpinner = rootView.findViewById(ViewIds.categorySpinner);
        // The user cannot change the category here; it starts at the position stored in
        // preferences, or 0 when none is stored.
        categorySpinner.setEnabled(false);
        categorySpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Same rule as the category spinner: disabled, and preset from preferences with 0 as the
        // fallback.
        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // shows and hides the inputs that belong to the selected category
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rootView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.mtuLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.sizeInput).setVisibility(View.VISIBLE);
                enableCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.secretLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.certLayout).setVisibility(View.GONE);

                // Positions 0 and 1 share one layout, and positions above 4 get only the baseline.
                switch (position) {
                    case 0:
                    case 1:
                        ((TextInputLayout) rootView.findViewById(ViewIds.mtuLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.secretLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.mtuLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.sizeLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.advancedGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        // Only position 0 shows enableCheck, and the cert input follows its
                        // current checked state, so selecting 0 again keeps the cert visibility in
                        // step with the checkbox.
                        if (position == 0) {
                            enableCheck.setVisibility(View.VISIBLE);
                            rootView.findViewById(ViewIds.certLayout).setVisibility(
                                    enableCheck.isChecked() ? View.VISIBLE : View.GONE);
                        }
                        break;
                    // Shows the secret input with its own hint but hides options, level, address
                    // and server.
                    case 2:
                        ((TextInputLayout) rootView.findViewById(ViewIds.secretLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        break;
                    // Hides the secret input entirely, after the baseline had shown it.
                    case 3:
                        rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        break;
                    // Hides the whole third section, including the mtu and size layouts the
                    // baseline had shown.
                    case 4:
                        ((TextInputLayout) rootView.findViewById(ViewIds.secretLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.mtuLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.sizeLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Click listeners run only on user clicks, not on setChecked, so code that sets the box
        // programmatically must update the cert layout itself, as loadFromJson does.
        enableCheck.setOnClickListener(v -> {
            if (enableCheck.isChecked()) {
                rootView.findViewById(ViewIds.certLayout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ViewIds.certLayout).setVisibility(View.GONE);
            }
        });

        // Toggles the extra group; the save handler also reads this box to decide whether psk and
        // key are stored.
        extraCheck.setOnClickListener(v -> {
            if (extraCheck.isChecked()) {
                rootView.findViewById(ViewIds.extraGroup).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ViewIds.extraGroup).setVisibility(View.GONE);
            }
        });

        // Checking opens the date picker at once; unchecking drops any chosen expiry.
        expiryCheck.setOnClickListener(v -> {
            if (expiryCheck.isChecked()) {
                dateLayout.setVisibility(View.VISIBLE);
                // The picker may undo this right away by unchecking and hiding again if the user
                // cancels, presses the negative button or picks a past date.
                showDatePicker(context);
            } else {
                dateLayout.setVisibility(View.GONE);
                // With expiryMillis at 0 the saved expiry string starts with 0, which loadFromJson
                // reads as no date to display.
                expiryMillis = 0;
            }
        });

        // A form built from scratch always marks loaded, so saving it always writes the flag key
        // as true.
        loaded = true;
        // Attaching here is what makes showDialog display this layout; calling showDialog before a
        // builder shows an empty dialog.
        dialog.setView(rootView);
    }

    /**
     * Wires cancel and save on the current rootView, so it must run after createView or
     * loadFromJson; the save handler reads the widget fields when clicked, not when bound.
     */
    public void bindButtons(ResultCallback callback) {
        // Cancel closes the dialog without calling the callback, so nothing is saved.
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(v -> dialog.dismiss());
        // Save collects every input into one JSONObject, encrypting the sensitive ones, passes it
        // to the callback and then closes the dialog.
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(v -> {
            JSONObject data = new JSONObject();
            try {
                String path = StringDecoder.decode("", "");
                // The spinner position indexes a fresh asset listing, so that listing must keep
                // the same order as the one given to the adapter.
                int selected = fileSpinner.getSelectedItemPosition();
                String[] files = context.getAssets().list(path);
                // Two substrings are stripped from the asset name; loadFromJson strips the same
                // two before comparing, which is how the saved value finds its spinner entry
                // again.
                String filePath = files[selected].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "");
                // True only when the category is 0 and enableCheck is checked; for example,
                // category 1 with the box checked gives false and the cert is saved as an empty
                // string.
                boolean isAnyConnect = categorySpinner.getSelectedItemPosition() == 0 && enableCheck.isChecked();
                data.put(StringDecoder.decode("", ""), nameField.getText().toString());
                data.put(StringDecoder.decode("", ""), categorySpinner.getSelectedItemPosition());
                data.put(StringDecoder.decode("", ""), filePath);
                data.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
                data.put(StringDecoder.decode("", ""), levelSpinner.getSelectedItemPosition());
                // Address, secondary and server each pass through encodeIdSafely, then
                // unscrambleText, then encryptValue; loadFromJson undoes them as decryptValue,
                // scrambleText, decodeIdSafely, so changing either chain needs the mirror change
                // in the other.
                data.put(StringDecoder.decode("", ""), FileUtils.encryptValue(FileUtils.unscrambleText(FileUtils.encodeIdSafely(addressField.getText().toString()))));
                data.put(StringDecoder.decode("", ""), FileUtils.encryptValue(FileUtils.unscrambleText(FileUtils.encodeIdSafely(secondaryField.getText().toString()))));
                // A fixed empty string, independent of any input.
                data.put(StringDecoder.decode("", ""), "");
                // Secret, dns, route and tag are only passed through encryptValue, and
                // loadFromJson reverses them with decryptValue alone.
                data.put(StringDecoder.decode("", ""), FileUtils.encryptValue(secretField.getText().toString()));
                data.put(StringDecoder.decode("", ""), FileUtils.encryptValue(FileUtils.unscrambleText(FileUtils.encodeIdSafely(serverField.getText().toString()))));
                data.put(StringDecoder.decode("", ""), FileUtils.encryptValue(dnsField.getText().toString()));
                data.put(StringDecoder.decode("", ""), FileUtils.encryptValue(routeField.getText().toString()));
                // Mtu and size are stored as raw text with no numeric check.
                data.put(StringDecoder.decode("", ""), mtuField.getText().toString());
                data.put(StringDecoder.decode("", ""), sizeField.getText().toString());
                data.put(StringDecoder.decode("", ""), FileUtils.encryptValue(tagField.getText().toString()));
                data.put(StringDecoder.decode("", ""), commentField.getText().toString());
                data.put(StringDecoder.decode("", ""), extraCheck.isChecked());
                // A fixed false, independent of any input.
                data.put(StringDecoder.decode("", ""), false);
                // Psk and key are stored only while extraCheck is checked; otherwise empty strings
                // replace them, so unchecking the box discards what was typed.
                data.put(StringDecoder.decode("", ""), extraCheck.isChecked() ? FileUtils.encryptValue(pskField.getText().toString()) : "");
                data.put(StringDecoder.decode("", ""), extraCheck.isChecked() ? FileUtils.encryptValue(keyField.getText().toString()) : "");
                data.put(StringDecoder.decode("", ""), isAnyConnect);
                data.put(StringDecoder.decode("", ""), isAnyConnect ? FileUtils.encryptValue(certField.getText().toString()) : "");
                data.put(StringDecoder.decode("", ""), expiryCheck.isChecked());
                // Stored as expiryMillis, a separator, then the current time from
                // formatTimestamp(-100); loadFromJson splits on that separator, parses the first
                // part as the expiry and shows the second part as the save time.
                data.put(StringDecoder.decode("", ""), expiryMillis + StringDecoder.decode("", "") + formatTimestamp(dateFormatMode));
                data.put(StringDecoder.decode("", ""), domainField.getText().toString());
                // The key is either written as true or left out, never written as false;
                // loadFromJson tests only whether it is present.
                if (loaded) data.put(StringDecoder.decode("", ""), true);
                // The callback receives the object before dismissal, so a failure inside it skips
                // dismiss and lands in the catch below.
                callback.onResult(data);
                dialog.dismiss();
            } catch (Exception e) {
                // Any exception while building the object is only logged; the callback is not
                // called and the dialog stays open.
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        });
    }

    /**
     * Opens a date picker preset to one day ahead and, depending on the button used, either stores
     * the chosen expiry and shows its text or clears the expiry and unchecks expiryCheck.
     */
    public final void showDatePicker(Context context) {
        // dateText is shown only when it already holds text from an earlier pick or a load.
        dateText.setVisibility(dateText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        Calendar c = Calendar.getInstance();
        final long now = c.getTimeInMillis();
        // 86,400,000 ms is 24 hours, so opening at 23:00 on the 5th presets the 6th at 23:00;
        // expiryMillis is set to that instant before the picker appears.
        c.setTimeInMillis(now + 86_400_000L);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        expiryMillis = c.getTimeInMillis();

        // The picker receives the date-set listener, but the positive button below reads the
        // picker itself and does its own range check.
        DatePickerDialog dp = new DatePickerDialog(context,
                (pv, y, m, d) -> {
                    Calendar chosen = Calendar.getInstance();
                    // Calendar.set with only a date keeps the current time of day, so the stored
                    // instant falls on the chosen day at the moment of the choice.
                    chosen.set(y, m, d);
                    expiryMillis = chosen.getTimeInMillis();
                }, year, month, day);

// positive button: accepts the picked date unless it lies in the past
        dp.setButton(DialogInterface.BUTTON_POSITIVE,
                StringDecoder.decode("", ""),
                (dialog, which) -> {
                    // Default date format of the current locale, used for the visible date text.
                    java.text.DateFormat df = java.text.DateFormat.getDateInstance();
                    DatePicker picker = dp.getDatePicker();
                    Calendar sel = Calendar.getInstance();
                    // sel keeps the time of day of the click, which is always later than now
                    // captured at opening.
                    sel.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    expiryMillis = sel.getTimeInMillis();

                    // Choosing today therefore gives an instant after now and is accepted with 0
                    // days, while choosing yesterday falls below now and clears the expiry.
                    if (expiryMillis < now) {
                        expiryMillis = 0;
                        // setChecked does not fire the checkbox's click listener, so this handler
                        // hides dateLayout and resets expiryMillis itself.
                        expiryCheck.setChecked(false);
                        dateLayout.setVisibility(View.GONE);
                        Toast.makeText(context,
                                StringDecoder.decode("", ""),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // whole days until the chosen date
                        long days = (expiryMillis - now) / 1000 / 60 / 60 / 24;
                        dateText.setVisibility(View.VISIBLE);
                        // Days are truncated by integer division, so a date 3 days and 20 hours
                        // ahead shows 3; the prefix of this first formatted text chooses between
                        // two patterns, and the current time from formatTimestamp is appended.
                        String text = String.format(
                                StringDecoder.decode("", ""), days,
                                df.format(expiryMillis));
                        // Both branches format the same day count and date and differ only in the
                        // pattern used.
                        if (text.startsWith(StringDecoder.decode("", "")))
                            dateText.setText(String.format(
                                    StringDecoder.decode("", ""), days,
                                    df.format(expiryMillis)) + formatTimestamp(dateFormatMode));
                        else
                            dateText.setText(String.format(
                                    StringDecoder.decode("", ""), days,
                                    df.format(expiryMillis)) + formatTimestamp(dateFormatMode));
                    }
                });

// negative button: clears the expiry
        dp.setButton(DialogInterface.BUTTON_NEGATIVE,
                StringDecoder.decode("", ""),
                (dialog, which) -> {
                    // The negative button clears everything the positive button could have set and
                    // unchecks the box without firing its click listener.
                    dateText.setVisibility(View.GONE);
                    expiryMillis = 0;
                    expiryCheck.setChecked(false);
                    dateLayout.setVisibility(View.GONE);
                });

// user cancelled the picker
        dp.setOnCancelListener(dialog -> {
            // Cancelling, by back key or an outside touch on the picker, clears the expiry the
            // same way as the negative button.
            dateText.setVisibility(View.GONE);
            expiryMillis = 0;
            dateLayout.setVisibility(View.GONE);
            expiryCheck.setChecked(false);
        });

        // The dialog appears without blocking; expiryMillis keeps the preset tomorrow value until
        // a button or cancel changes it.
        dp.show();
    }

    /**
     * Rebuilds the same form as createView, then fills it from a stored profile object, reversing
     * the encryption done on save and restoring spinner positions, checkboxes and expiry text.
     */
    public void loadFromJson(JSONObject data) {
        // Everything from here through the listeners matches createView, so a change to the shared
        // layout or theming must be made in both places.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.profileDialog, null);
        rootView.findViewById(ViewIds.headerBar).setBackgroundColor(settings.getAccentColorDark());
        ((TextView) rootView.findViewById(ViewIds.titleText)).setTextColor(settings.getAccentColorDark());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(settings.getAccentColorDark()));

        nameField = rootView.findViewById(ViewIds.nameInput);
        serverField = rootView.findViewById(ViewIds.serverInput);
        fileSpinner = rootView.findViewById(ViewIds.fileSpinner);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        levelSpinner = rootView.findViewById(ViewIds.levelSpinner);
        addressField = rootView.findViewById(ViewIds.addressInput);
        secondaryField = rootView.findViewById(ViewIds.secondaryInput);
        secretField = rootView.findViewById(ViewIds.secretInput);
        dnsField = rootView.findViewById(ViewIds.dnsInput);
        routeField = rootView.findViewById(ViewIds.routeInput);
        mtuField = rootView.findViewById(ViewIds.mtuInput);
        sizeField = rootView.findViewById(ViewIds.sizeInput);
        certField = rootView.findViewById(ViewIds.certInput);
        tagField = rootView.findViewById(ViewIds.tagInput);
        commentField = rootView.findViewById(ViewIds.commentInput);
        pskField = rootView.findViewById(ViewIds.pskInput);
        keyField = rootView.findViewById(ViewIds.keyInput);
        extraCheck = rootView.findViewById(ViewIds.extraCheck);
        enableCheck = rootView.findViewById(ViewIds.enableCheck);
        expiryCheck = rootView.findViewById(ViewIds.expiryCheck);
        dateLayout = rootView.findViewById(ViewIds.dateLayout);
        domainField = rootView.findViewById(ViewIds.domainInput);
        dateText = rootView.findViewById(ViewIds.dateText);
        dateLayout.setBoxStrokeColor(settings.getAccentColorDark());
        extraCheck.setTextColor(settings.getAccentColorDark());
        enableCheck.setTextColor(settings.getAccentColorDark());
        expiryCheck.setTextColor(settings.getAccentColorDark());
        extraCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        enableCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        expiryCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        ((TextView) rootView.findViewById(ViewIds.noteLabel)).setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        ((TextView) rootView.findViewById(ViewIds.infoLabel)).setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        dateText.setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        extraCheck.setButtonTintList(ColorStateList.valueOf(settings.getAccentColorDark()));
        enableCheck.setButtonTintList(ColorStateList.valueOf(settings.getAccentColorDark()));
        expiryCheck.setButtonTintList(ColorStateList.valueOf(settings.getAccentColorDark()));

        int[] textIds = {ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle,
                ViewIds.fourthSectionTitle, ViewIds.fifthSectionTitle};
        for (int id : textIds) {
            ((TextView) rootView.findViewById(id)).setTextColor(settings.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
            rootView.findViewById(id).setBackgroundColor(settings.getAccentColorDark());
        }

        int[] inputIds = {ViewIds.fileBox, ViewIds.modeBox, ViewIds.categoryBox, ViewIds.levelBox,
                ViewIds.secretLayout, ViewIds.dnsLayout,
                ViewIds.mtuLayout, ViewIds.sizeLayout, ViewIds.tagLayout, ViewIds.commentLayout, ViewIds.certLayout,
                ViewIds.secondaryLayout, ViewIds.addressLayout, ViewIds.serverLayout};
        for (int id : inputIds) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(settings.getAccentColorDark());
        }

        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> fileList = new ArrayList<>();
            // Copies the array into the adapter's list, the same as createView.
            for (String file : files) fileList.add(file);
            fileSpinner.setAdapter(new FileListAdapter(context, fileList));
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", ""), e.getMessage());
        }

        categorySpinner = rootView.findViewById(ViewIds.categorySpinner);
        categorySpinner.setEnabled(false);
        // This preference value is only a start; the stored category replaces it further down.
        categorySpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        levelSpinner.setEnabled(false);
        levelSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // shows and hides the inputs that belong to the selected category
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rootView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.mtuLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.sizeInput).setVisibility(View.VISIBLE);
                enableCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.secretLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.certLayout).setVisibility(View.GONE);

                switch (position) {
                    case 0:
                    case 1:
                        ((TextInputLayout) rootView.findViewById(ViewIds.mtuLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.secretLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.mtuLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.sizeLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.advancedGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        if (position == 0) {
                            enableCheck.setVisibility(View.VISIBLE);
                            rootView.findViewById(ViewIds.certLayout).setVisibility(
                                    enableCheck.isChecked() ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case 2:
                        ((TextInputLayout) rootView.findViewById(ViewIds.secretLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        break;
                    case 3:
                        rootView.findViewById(ViewIds.secretLayout).setVisibility(View.GONE);
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.addressLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        break;
                    case 4:
                        ((TextInputLayout) rootView.findViewById(ViewIds.secretLayout))
                                .setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) rootView.findViewById(ViewIds.dnsLayout))
                                .setHint(StringDecoder.decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.mtuLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.sizeLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.advancedGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.levelGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.addressLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        enableCheck.setOnClickListener(v -> {
            if (enableCheck.isChecked()) {
                rootView.findViewById(ViewIds.certLayout).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ViewIds.certLayout).setVisibility(View.GONE);
            }
        });

        extraCheck.setOnClickListener(v -> {
            if (extraCheck.isChecked()) {
                rootView.findViewById(ViewIds.extraGroup).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ViewIds.extraGroup).setVisibility(View.GONE);
            }
        });

        expiryCheck.setOnClickListener(v -> {
            if (expiryCheck.isChecked()) {
                dateLayout.setVisibility(View.VISIBLE);
                showDatePicker(context);
            } else {
                // Unlike the createView version, unchecking here also hides dateText, which a
                // loaded profile may have filled.
                dateText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
                expiryMillis = 0;
            }
        });

        // Keys are read in this order, and a missing required key or a bad value throws and skips
        // every later assignment; the exception is swallowed, so a partly filled form is still
        // attached at the end.
        try {
            nameField.setText(data.getString(StringDecoder.decode("", "")));
            // Secret only needs decryptValue, the reverse of its encryptValue on save.
            secretField.setText(FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))));
            // Server, address and secondary reverse the save chain in mirrored order:
            // decryptValue, then scrambleText, then decodeIdSafely.
            serverField.setText(FileUtils.decodeIdSafely(FileUtils.scrambleText(FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))))));
            addressField.setText(FileUtils.decodeIdSafely(FileUtils.scrambleText(FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))))));
            secondaryField.setText(FileUtils.decodeIdSafely(FileUtils.scrambleText(FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))))));
            dnsField.setText(FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))));
            routeField.setText(FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))));
            mtuField.setText(data.getString(StringDecoder.decode("", "")));
            sizeField.setText(data.getString(StringDecoder.decode("", "")));

            // Tag, comment and cert are optional: an absent key leaves the field empty instead of
            // throwing.
            tagField.setText(data.has(StringDecoder.decode("", "")) ? FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))) : "");
            commentField.setText(data.has(StringDecoder.decode("", "")) ? data.getString(StringDecoder.decode("", "")) : "");

            certField.setText(data.has(StringDecoder.decode("", "")) ? FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))) : "");

            // enableCheck is checked only when its key exists and holds true, so older data
            // without it loads unchecked.
            enableCheck.setChecked(data.has(StringDecoder.decode("", "")) && data.getBoolean(StringDecoder.decode("", "")));
            // This key is required; getBoolean throws when it is absent, which stops the rest of
            // the load.
            extraCheck.setChecked(data.getBoolean(StringDecoder.decode("", "")));
            // Carrying this presence flag into loaded makes a later save write the key again only
            // if the loaded data had it.
            loaded = data.has(StringDecoder.decode("", ""));

            // Psk and key are decrypted only when the stored boolean is true; otherwise they are
            // left empty, matching the empty strings written on save.
            pskField.setText(data.getBoolean(StringDecoder.decode("", "")) ? FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))) : "");
            keyField.setText(data.getBoolean(StringDecoder.decode("", "")) ? FileUtils.decryptValue(data.getString(StringDecoder.decode("", ""))) : "");

            // If no asset name matches, the spinner keeps its default position; if several match,
            // the last match wins because the loop does not stop early.
            String[] fileList = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < fileList.length; i++) {
                String compare = fileList[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "");
                if (compare.equals(data.getString(StringDecoder.decode("", ""))))
                    fileSpinner.setSelection(i);
            }

            domainField.setText(data.has(StringDecoder.decode("", "")) ? data.getString(StringDecoder.decode("", "")) : "");
            // Setting the category lets the listener lay out the inputs for the stored category
            // rather than the preference value.
            categorySpinner.setSelection(data.getInt(StringDecoder.decode("", "")));
            modeSpinner.setSelection(data.getInt(StringDecoder.decode("", "")));
            levelSpinner.setSelection(data.getInt(StringDecoder.decode("", "")));
            // setChecked above does not fire the click listener, so the extra group's visibility
            // is set here from the stored flag.
            rootView.findViewById(ViewIds.extraGroup).setVisibility(data.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);
            // The cert layout is restored only for category 0 with the key present, the same
            // condition under which the save handler can store true.
            if (data.getInt(StringDecoder.decode("", "")) == 0 && data.has(StringDecoder.decode("", ""))) {
                rootView.findViewById(ViewIds.certLayout).setVisibility(data.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);
            }

            // Without this key the expiry is fully cleared; with it, the box state is restored and
            // the date text is rebuilt from the stored string.
            if (data.has(StringDecoder.decode("", ""))) {
                expiryCheck.setChecked(data.getBoolean(StringDecoder.decode("", "")));
                // stored value holds the expiry millis and a timestamp
                if (Long.parseLong(data.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]) != 0) {
                    expiryMillis = Long.parseLong(data.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                    // The second part is the time recorded at save, not the time of this load.
                    String timestamp = data.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];

                    Calendar calendar = Calendar.getInstance();
                    long today = calendar.getTimeInMillis();
                    DateFormat formatter = DateFormat.getDateInstance();

                    // Days are counted from now, so a date already passed gives 0 or less; a date
                    // 1.5 days ago truncates toward zero to -1.
                    long daysLeft = (expiryMillis - today) / 1000 / 60 / 60 / 24;
                    dateText.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.VISIBLE);

                    if (String.format(StringDecoder.decode("", ""), daysLeft, formatter.format(expiryMillis))
                            .startsWith(StringDecoder.decode("", ""))) {
                        dateText.setText(String.format(StringDecoder.decode("", ""), daysLeft, formatter.format(expiryMillis)) + timestamp);
                    } else {
                        dateText.setText(String.format(StringDecoder.decode("", ""), daysLeft, formatter.format(expiryMillis)) + timestamp);
                    }
                }
            } else {
                // Profiles without expiry data load with no expiry and the date views hidden.
                expiryMillis = 0;
                expiryCheck.setChecked(false);
                dateText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {
        }
        // Runs even after a swallowed exception, so the dialog always gets the newly inflated
        // layout.
        dialog.setView(rootView);
    }

    /**
     * Formats the current time, not the expiry, as extra text for the expiry string and date
     * label.
     */
    public final String formatTimestamp(int dateFormatMode) {
        // Mode 0 adds nothing, so the expiry text ends right after the date.
        if (dateFormatMode == 0) return "";
        Date date = new Date(System.currentTimeMillis());
        java.text.DateFormat format;

        switch (dateFormatMode) {
            case 2:
                // Mode 2 uses a fixed pattern with the default locale passed explicitly.
                format = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
                break;
            case 1:
                // Mode 1 uses a fixed pattern with the default formatting locale.
                format = new SimpleDateFormat(StringDecoder.decode("", ""));
                break;
            default:
                // Every other value, including the -100 used in this class, gives the system time
                // format, which follows the user's 12 or 24 hour setting.
                format = android.text.format.DateFormat.getTimeFormat(context);
                break;
        }

        // The date is taken at call time, so repeated calls return different text as the clock
        // moves.
        return format.format(date);
    }

    /**
     * Shows whichever layout the last builder attached, so createView or loadFromJson, and
     * normally bindButtons, must run first.
     */
    public void showDialog() {
        dialog.show();
    }

}
