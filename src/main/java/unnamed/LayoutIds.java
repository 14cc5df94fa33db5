/*
 * Gives the app's layout resource ids fixed names copied from the generated resource class, so
 * views are inflated through these constants. Renaming a layout resource means changing its line
 * here as well.
 */
package unnamed;

import app.pridevex.vpncore.netguard.R;

/** The app's layouts (R.layout) under the names the code uses. */
public final class LayoutIds {
    public static final int activity_advance_settings = R.layout.activity_advance_settings;
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_stub_screen = R.layout.activity_stub_screen;
    public static final int activity_web = R.layout.activity_web;
    public static final int activity_wifi_tethering = R.layout.activity_wifi_tethering;
    public static final int dialog_confirm = R.layout.dialog_confirm;
    public static final int dialog_custom = R.layout.dialog_custom;
    /**
     * EntryForm expects this layout to hold headerBar, titleText, saveButton, cancelButton and the
     * formFields LinearLayout.
     */
    public static final int dialog_entry = R.layout.dialog_entry;
    public static final int dialog_exit = R.layout.dialog_exit;
    public static final int dialog_info = R.layout.dialog_info;
    public static final int dialog_list_warn = R.layout.dialog_list_warn;
    public static final int dialog_message = R.layout.dialog_message;
    /**
     * PrefEditDialog expects this layout to hold the pref_key_input and pref_value_input fields.
     */
    public static final int dialog_pref_edit = R.layout.dialog_pref_edit;
    public static final int dialog_spinner = R.layout.dialog_spinner;
    public static final int holder_spinner = R.layout.holder_spinner;
    public static final int messageDialog = R.layout.messageDialog;
    public static final int profileDialog = R.layout.profileDialog;
    public static final int serverDialog = R.layout.serverDialog;
}
