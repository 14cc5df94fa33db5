/*
 * Builds the advanced settings screen of the VPN client. It colors the toolbar with the configured
 * accent, binds nine text fields, nine checkboxes and eleven clickable rows by position from
 * parallel id arrays, and wires each one to write straight into getConfig() as the user edits.
 * Stored values are loaded into the widgets after the listeners are attached. A lock flag from
 * AppUtils disables editing across fields, checkboxes, rows and the key/value dialog. The
 * key/value row opens a PrefEditDialog whose PrefTextUpdater listener refreshes the two labels
 * when it closes.
 */
package app.pridevex.vpncore.netguard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.BackgroundRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringRes;
import unnamed.StringDecoder;
import unnamed.PrefEditDialog;
import unnamed.AppUtils;
import unnamed.Logger;

public class advanceSettings extends OpenVPNClientBase {

    /**
     * Loop counters kept as fields and used only as indices while onCreate binds the views; the
     * click lambdas made in those loops read the clicked view, not these counters.
     */
    public int linearLayoutIndex = 0, index = 0, editTextIndex = 0, textInputLayoutIndex = 0;
    /**
     * Widget arrays are filled by position in onCreate, each at least as long as its id array
     * there: 9 edit texts, 9 input layouts, 9 of 10 checkbox slots and 11 of 13 row slots.
     */
    public final CheckBox[]   checkBoxes = new CheckBox[10];
    public final View[]       linearLayouts = new View[13];
    public final EditText[]   editTexts = new EditText[9];
    public final TextInputLayout[] textInputLayouts = new TextInputLayout[9];

    /**
     * Row linearLayoutN for N from 4 to 10 drives checkBoxes[N-3], so linearLayout6 flips
     * checkBoxes[3] and stores it through setCheckbox3Checked. When locked, the box is not flipped
     * but its current state is still written to the config. A row with no branch here does
     * nothing.
     */
    private void onOptionToggle(boolean readOnly, View view) {
        /* Rows only flip their checkbox when editing is allowed */
        if(view.getId() == ViewIds.linearLayout4){
            if(!readOnly) checkBoxes[1].setChecked(!checkBoxes[1].isChecked());
            getConfig().setCheckbox1Checked(checkBoxes[1].isChecked());
        }
        else if(view.getId() == ViewIds.linearLayout5){
            if(!readOnly) checkBoxes[2].setChecked(!checkBoxes[2].isChecked());
            getConfig().setCheckbox2Checked(checkBoxes[2].isChecked());
        }
        else if(view.getId() == ViewIds.linearLayout6){
            if(!readOnly) checkBoxes[3].setChecked(!checkBoxes[3].isChecked());
            getConfig().setCheckbox3Checked(checkBoxes[3].isChecked());
        }
        else if(view.getId() == ViewIds.linearLayout7){
            if(!readOnly) checkBoxes[4].setChecked(!checkBoxes[4].isChecked());
            getConfig().setCheckbox4Checked(checkBoxes[4].isChecked());
        }
        else if(view.getId() == ViewIds.linearLayout8){
            if(!readOnly) checkBoxes[5].setChecked(!checkBoxes[5].isChecked());
            getConfig().setCheckbox5Checked(checkBoxes[5].isChecked());
        }
        else if(view.getId() == ViewIds.linearLayout9){
            if(!readOnly) checkBoxes[6].setChecked(!checkBoxes[6].isChecked());
            getConfig().setCheckbox6Checked(checkBoxes[6].isChecked());
        }
        else if(view.getId() == ViewIds.linearLayout10){
            if(!readOnly) checkBoxes[7].setChecked(!checkBoxes[7].isChecked());
            getConfig().setCheckbox7Checked(checkBoxes[7].isChecked());
        }
    }

    /**
     * The checkbox has already toggled itself by the time its click listener runs, so this only
     * copies the new state of checkbox1 to checkbox7 into the matching config setter; checkbox0
     * and checkbox8 have no branch.
     */
    private void onOptionClick(View view) {
        if(view.getId() == ViewIds.checkbox1){
            getConfig().setCheckbox1Checked(checkBoxes[1].isChecked());
        }
        else if(view.getId() == ViewIds.checkbox2){
            getConfig().setCheckbox2Checked(checkBoxes[2].isChecked());
        }
        else if(view.getId() == ViewIds.checkbox3){
            getConfig().setCheckbox3Checked(checkBoxes[3].isChecked());
        }
        else if(view.getId() == ViewIds.checkbox4){
            getConfig().setCheckbox4Checked(checkBoxes[4].isChecked());
        }
        else if(view.getId() == ViewIds.checkbox5){
            getConfig().setCheckbox5Checked(checkBoxes[5].isChecked());
        }
        else if(view.getId() == ViewIds.checkbox6){
            getConfig().setCheckbox6Checked(checkBoxes[6].isChecked());
        }
        else if(view.getId() == ViewIds.checkbox7){
            getConfig().setCheckbox7Checked(checkBoxes[7].isChecked());
        }
    }

    /**
     * Creates a new dialog on each tap and attaches a PrefTextUpdater bound to the two labels;
     * when locked the dialog is built but not shown, so the labels stay as they were.
     */
    private void showPrefDialog(TextView key, TextView val, boolean readOnly, View view){
        PrefEditDialog prefDialog = new PrefEditDialog(advanceSettings.this);
        prefDialog.setListener(new PrefTextUpdater(advanceSettings.this, key, val));
        if(!readOnly) prefDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back returns to OpenVPNClient by starting it with no transition animation and then
        // closing this screen.
        Intent intent = new Intent(advanceSettings.this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar and toolbar share the configured accent color so the screen matches the
        // rest of the app's theme.
        getWindow().setStatusBarColor(getConfig().getAccentColor());
        setContentView(LayoutIds.activity_advance_settings);

        /* Create and Design Toolbar */
        final Toolbar settingsToolbar = findViewById(ViewIds.settingsToolbar);
        settingsToolbar.setTitle(resString(StringRes.advance_settings_transl));
        settingsToolbar.setSubtitle(StringDecoder.decode("", ""));
        settingsToolbar.setBackgroundColor(getConfig().getAccentColor());
        // On a light theme the title, subtitle and back arrow are black, and otherwise white, so
        // they stay readable on the accent background.
        settingsToolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        settingsToolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        settingsToolbar.setNavigationIcon(getConfig().isLightTheme() ? BackgroundRes.ic_arrow_back_black_24dp : BackgroundRes.ic_arrow_back_white_24dp);
        setSupportActionBar(settingsToolbar);
        // The toolbar arrow only finishes this activity and, unlike onBackPressed, starts no other
        // screen.
        settingsToolbar.setNavigationOnClickListener(clicked->finish());

        /* Create UI Listeners */
        try{
            // These four id arrays are read by position: editTextIds[i] and inputLayouts[i]
            // describe the same field. For example, index 5 is etCRTLReg inside etCRTLRenegLayout
            // and index 8 is etMTU. Reordering one array without the others, or without the
            // watcher indices below, wires a field to the wrong config setter.
            final int[] options =      { ViewIds.linearLayout1, ViewIds.linearLayout4, ViewIds.linearLayout5, ViewIds.linearLayout6, ViewIds.linearLayout7, ViewIds.linearLayout8, ViewIds.linearLayout9, ViewIds.linearLayout10, ViewIds.linearLayout11, ViewIds.linearLayout2, ViewIds.linearLayout3 };
            final int[] checkboxes =   { ViewIds.checkbox0, ViewIds.checkbox1, ViewIds.checkbox2, ViewIds.checkbox3, ViewIds.checkbox4, ViewIds.checkbox5, ViewIds.checkbox6, ViewIds.checkbox7, ViewIds.checkbox8 };
            final int[] inputLayouts = { ViewIds.etIdentifierLayout, ViewIds.etUSRLayout, ViewIds.etPWDLayout, ViewIds.etHDRLayout, ViewIds.etCRTRLayout, ViewIds.etCRTLRenegLayout, ViewIds.etDNSLayout, ViewIds.etTNLLayout, ViewIds.etMTULayout };
            final int[] editTextIds =  { ViewIds.identifier, ViewIds.etUSR, ViewIds.etPWD, ViewIds.etHDR, ViewIds.etCRTR, ViewIds.etCRTLReg, ViewIds.etDNS, ViewIds.etTNL, ViewIds.etMTU };
            // The lock state is read once and captured by the row and key/value click lambdas, so
            // a lock change only takes effect when this screen is created again.
            final boolean readOnly = AppUtils.isLocked();

            /* UI EditText Elements */
            for(editTextIndex=0; editTextIndex < this.editTexts.length; editTextIndex++) {
                // The loop runs to editTexts.length (9), so editTextIds must hold at least nine
                // ids; a view missing from the layout throws here and the outer catch skips the
                // rest of the setup.
                this.editTexts[editTextIndex] = findViewById(editTextIds[editTextIndex]);
                this.editTexts[editTextIndex].setEnabled(!readOnly);
                this.editTexts[editTextIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
            }
            /* UI TextInputLayout Elements */
            for(textInputLayoutIndex=0; textInputLayoutIndex < textInputLayouts.length; textInputLayoutIndex++) {
                this.textInputLayouts[textInputLayoutIndex] = findViewById(inputLayouts[textInputLayoutIndex]);
                // The outlined box uses the accent color so the fields match the toolbar.
                this.textInputLayouts[textInputLayoutIndex].setBoxStrokeColor(getConfig().getAccentColor());
            }

            /* UI EditText Listeners */
            this.editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every text change writes the trimmed text straight to the config. There is
                    // no separate save step, so leaving the screen keeps whatever was typed.
                    final String buffer = editTexts[0].getText().toString().trim();
                    getConfig().setIdentifier(buffer);
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Username and password are stored as one string, the two trimmed fields
                    // joined by a decoded separator. Both watchers rebuild the whole pair, so
                    // editing either field keeps the other half.
                    final String buffer = editTexts[1].getText().toString().trim();
                    final String buffer2 = editTexts[2].getText().toString().trim();
                    getConfig().setCredentials(buffer + StringDecoder.decode("", "") + buffer2);
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same join as the username watcher, so the stored pair is right whichever
                    // field changed last.
                    final String buffer = editTexts[1].getText().toString().trim();
                    final String buffer2 = editTexts[2].getText().toString().trim();
                    getConfig().setCredentials(buffer + StringDecoder.decode("", "") + buffer2);
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[3].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String buffer = editTexts[3].getText().toString().trim();
                    getConfig().setHeader(buffer);
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String buffer = editTexts[4].getText().toString().trim();
                    getConfig().setCrtr(buffer);
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String buffer = editTexts[5].getText().toString().trim();
                    // An empty field is parsed as a decoded default instead of an empty string.
                    // Text that is not an int, such as 12a or 99999999999 (beyond int range),
                    // throws and is ignored, so the config keeps its previous value.
                    try {
                        getConfig().setCrtlReneg(Integer.parseInt(buffer.isEmpty() ? StringDecoder.decode("", "") : buffer));
                    } catch (NumberFormatException ignored) {}
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String buffer = editTexts[6].getText().toString().trim();
                    getConfig().setDns(buffer);
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String buffer = editTexts[7].getText().toString().trim();
                    getConfig().setTunnel(buffer);
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
            this.editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String buffer = editTexts[8].getText().toString().trim();
                    // The MTU follows the same rule: an empty field uses the decoded default, and
                    // text that cannot be parsed or is out of range leaves the stored MTU
                    // unchanged.
                    try {
                        getConfig().setMtu(Integer.parseInt(buffer.isEmpty() ? StringDecoder.decode("", "") : buffer));
                    } catch (NumberFormatException ignored) {}
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });

            /* UI Listeners */
            for(linearLayoutIndex=0; linearLayoutIndex < options.length; linearLayoutIndex++) {
                // Rows are bound from options in order, so linearLayouts[1] to [7] hold
                // linearLayout4 to linearLayout10; the handler dispatches on the clicked view's
                // id, not on this index.
                linearLayouts[linearLayoutIndex] = findViewById(options[linearLayoutIndex]);
                linearLayouts[linearLayoutIndex].setOnClickListener(clicked -> onOptionToggle(readOnly, clicked));
            }

            for(index=0; index < checkboxes.length; index++) {
                checkBoxes[index] = findViewById(checkboxes[index]);
                checkBoxes[index].setOnClickListener(clicked -> onOptionClick(clicked));
                // Disabling a checkbox in locked mode stops its own clicks, but its row stays
                // clickable and goes through onOptionToggle.
                checkBoxes[index].setEnabled(!readOnly);
                checkBoxes[index].setButtonTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
            }

            /* KeyPair UI Listeners */
            final TextView key = findViewById(ViewIds.tvKey);
            final TextView val = findViewById(ViewIds.tvValue);
            // PrefTextUpdater repeats this same prefix-plus-preference read after the dialog
            // closes, so both places must use the same keys and defaults or the label changes
            // after the first dialog.
            key.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            val.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            // The row click goes through showPrefDialog, which shows nothing when locked.
            findViewById(ViewIds.keyPairLayout).setOnClickListener(clicked -> showPrefDialog(key, val, readOnly, clicked));

            /* UI Loads Data */
            final String[] dataSplit = getConfig().getCredentials();
            this.editTexts[0].setText(getConfig().getIdentifier());
            this.editTexts[1].setText(dataSplit[0]);
            this.editTexts[2].setText(dataSplit[1]);
            this.editTexts[3].setText(getConfig().getHeader());
            this.editTexts[4].setText(getConfig().getCrtr());
            // Numbers are shown through String.valueOf, so the watcher parses them back to the
            // same value.
            this.editTexts[5].setText(String.valueOf(getConfig().getCrtlReneg()));
            this.editTexts[6].setText(getConfig().getDns());
            this.editTexts[7].setText(getConfig().getTunnel());
            this.editTexts[8].setText(String.valueOf(getConfig().getMtu()));

            // setChecked does not fire click listeners, so loading the boxes writes nothing back;
            // only checkBoxes[1] to [7] have stored states.
            this.checkBoxes[1].setChecked(getConfig().isCheckbox1Checked());
            this.checkBoxes[2].setChecked(getConfig().isCheckbox2Checked());
            this.checkBoxes[3].setChecked(getConfig().isCheckbox3Checked());
            this.checkBoxes[4].setChecked(getConfig().isCheckbox4Checked());
            this.checkBoxes[5].setChecked(getConfig().isCheckbox5Checked());
            this.checkBoxes[6].setChecked(getConfig().isCheckbox6Checked());
            this.checkBoxes[7].setChecked(getConfig().isCheckbox7Checked());

            /* UI Label Customs */
            ((TextView) findViewById(ViewIds.tvTNL)).setTextColor(getConfig().getAccentColor());
        }catch (Exception e){
            // Any failure during setup, such as a view id missing from the layout, lands here.
            // Only the exception's message is logged, and widgets after the failing step stay
            // unbound or unloaded.
            Logger.log(StringDecoder.decode("", ""),e.getMessage());
        }
    }
}
