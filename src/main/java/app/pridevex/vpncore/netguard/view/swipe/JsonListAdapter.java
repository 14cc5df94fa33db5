/*
 * Shows a drag-reorderable list in which each row is a ConfigRow whose data is one JSON object
 * kept as a string. Two lists are kept: allItems holds every row, and visibleItems holds the rows
 * handed to the DragItemAdapter, which filter narrows by a name match. Each add, edit or delete
 * follows the same steps. getItemsJson turns the adapter's current rows into a JSONArray, the
 * array is changed, and the rows are rebuilt with ids 0..n-1. Then allItems and the adapter list
 * are refilled and the ItemListener is told. The mode value picks which dialog edits a row, how a
 * row is bound and which saved position is highlighted.
 */
package app.pridevex.vpncore.netguard.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;

import app.pridevex.vpncore.netguard.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferenceStore;
import unnamed.BackgroundRes;
import unnamed.ViewIds;
import unnamed.ConfigRow;
import unnamed.StringDecoder;
import unnamed.AddEntryDialog;
import unnamed.AnimationIds;
import unnamed.ProfileForm;
import unnamed.Logger;
import androidx.appcompat.widget.PopupMenu;
import unnamed.StringConstants;
import unnamed.ImportDialog;

public class JsonListAdapter extends DragItemAdapter implements StringConstants {
    private final PreferenceStore settings;
    private final Context context;
    /**
     * Callback for the hosting screen. onItemClicked receives the row's name field, which can be
     * null if that row can't be parsed. onItemChanged receives the edited index, 0 after a
     * deletion, or the new last index after an append.
     */
    public interface ItemListener {
        void onItemClicked(String name);
        void onItemChanged(int position);
    }
    /**
     * Set through setListener and used without a null check in every click, edit, delete and
     * append path, so it must be set before the user can act on the list.
     */
    private ItemListener listener;
    private final SharedPreferences prefs;
    /**
     * Made once in the constructor and reused by cycleMode; each write there is followed by its
     * own apply().
     */
    private final SharedPreferences.Editor prefsEditor;
    /**
     * 0 means rows are edited through ProfileForm and bound with expiry and status details; any
     * other value means rows get a type label and an import-or-editor choice. The highlight in
     * bindItem also treats 1 as its own case.
     */
    private final int mode;
    private final int layoutRes;
    private final int handleResId;
    private final boolean dragOnLongPress;
    /**
     * The list object passed to the constructor, not a copy. filter clears and refills it in
     * place, so the caller's list changes with the search.
     */
    private final ArrayList visibleItems;
    /**
     * The full row set. Every rebuild clears and refills it, and filter searches it so that a
     * narrowed search can widen again.
     */
    private final ArrayList allItems;
    /**
     * True while a non-empty search is active. bindItem hides each row's actionsLayout while it is
     * set.
     */
    private boolean filtering = false;

    /**
     * Holds the views of one row and carries the per-row popup menu. Its showEditorDialog,
     * showImportDialog and showModeDialog hide the adapter's methods of the same names. Calls made
     * inside this class reach these versions, which edit the existing row at getAdapterPosition(),
     * not the ones that append a new row.
     */
    public class ItemViewHolder extends DragItemAdapter.ViewHolder {

        public LinearLayout contentLayout;
        public RelativeLayout tintLayout;
        public TextView titleView;
        public TextView detailView;
        public TextView statusView;
        public TextView noteView;
        public ImageView iconView;
        public RelativeLayout actionsLayout;

        public ItemViewHolder(View itemView) {
            // handleResId names the drag handle view, and dragOnLongPress is false, so the library
            // starts a drag from the handle without waiting for a long press.
            super(itemView, handleResId, dragOnLongPress);

            this.contentLayout = itemView.findViewById(ViewIds.contentLayout);
            this.tintLayout = itemView.findViewById(ViewIds.tintLayout);
            this.titleView = itemView.findViewById(ViewIds.titleText);
            this.statusView = itemView.findViewById(ViewIds.statusText);
            this.detailView = itemView.findViewById(ViewIds.detailText);
            this.noteView = itemView.findViewById(ViewIds.noteText);
            this.iconView = itemView.findViewById(ViewIds.iconImage);
            this.actionsLayout = itemView.findViewById(ViewIds.actionsLayout);

            // The menu button shows only when the boolean preference under SHOW_ITEM_MENU_KEY is
            // true; it defaults to false, so the button is GONE.
            itemView.findViewById(ViewIds.menuButton).setVisibility(
                    prefs.getBoolean(StringConstants.SHOW_ITEM_MENU_KEY,false) ? View.VISIBLE : View.GONE
            );

            this.titleView.setTextColor(
                    settings.getAlternateColor()
            );

            this.detailView.setTextColor(
                    settings.isLightTheme()?Color.BLACK:Color.WHITE
            );

            this.noteView.setTextColor(
                    settings.getAccentColorDark()
            );

            // Sizes use COMPLEX_UNIT_DIP, so they scale with screen density: 11, 6 and 7 dp for
            // title, status and detail text.
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
            this.statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6.0F);
            this.detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0F);

            itemView.findViewById(ViewIds.menuButton).setOnClickListener( v -> showPopupMenu(v) );
        }

        @Override
        public void onItemClicked(View v) {
            // Passes the row's name, not its position; getItemName returns null if the row's JSON
            // is invalid or lacks the field.
            listener.onItemClicked( getItemName(this.getAdapterPosition()) );
        }

        @Override
        public boolean onItemLongClicked(View v) {
            // Returning true tells the library the long press was handled.
            return true;
        }

        private void showPopupMenu(View view) {
            PopupMenu popup = new PopupMenu(context,view);

            // Menu item id 0 opens an edit dialog and id 1 deletes the row; handleMenuItem
            // switches on these ids.
            popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
            popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));

            popup.setOnMenuItemClickListener(item -> handleMenuItem(item));

            popup.show();
        }

        private boolean handleMenuItem(MenuItem item) {
            // Both cases and the default return true, so a click on this menu is always reported
            // as handled. Any failure in either case is only logged.
            switch (item.getItemId()) {
                case 0:
                    try {
                        // In mode 0 every row is edited with ProfileForm. In other modes the row's
                        // integer type field decides: 3, 4 or 5 open ImportDialog, anything else
                        // opens AddEntryDialog. For example, type 4 goes to showImportDialog and
                        // type 1 to showEditorDialog.
                        if (mode == 0)
                            showModeDialog();
                        else {
                            // Re-reads the row from a fresh serialization of the adapter's current
                            // rows, so the index is a position in the shown list.
                            JSONObject currentItem = new JSONArray(getItemsJson()).getJSONObject(this.getAdapterPosition());

                            // getInt throws if the field is missing or isn't a number; the catch
                            // below then logs and no dialog opens.
                            if (
                                currentItem.getInt(StringDecoder.decode("", "")) == 3 ||
                                currentItem.getInt(StringDecoder.decode("", "")) == 4 ||
                                currentItem.getInt(StringDecoder.decode("", "")) == 5
                            ) showImportDialog();
                            else
                                showEditorDialog();
                        }
                    } catch (Exception e){
                        Logger.error(StringDecoder.decode("", ""),e.getMessage());
                    }
                    return true;
                // Deletes the row at this position. For example, deleting index 1 of rows with ids
                // 0, 1 and 2 leaves two rows renumbered 0 and 1, so every later row moves up one
                // position and id.
                case 1:
                    try {
                        ArrayList items = new ArrayList();
                        JSONArray configsArray = new JSONArray( getItemsJson() );
                        // JSONArray.remove(int) needs API level 19 or newer.
                        configsArray.remove( this.getAdapterPosition() );

                        allItems.clear();
                        clearItems();

                        for (int i = 0; i < configsArray.length(); i++)
                            items.add(new ConfigRow(Long.valueOf(i), configsArray.getJSONObject(i).toString()));

                        allItems.addAll(items);

                        setItemList(items);

                        notifyDataSetChanged();
                        
                        // A deletion always reports position 0, whatever index was removed.
                        listener.onItemChanged(0);
                    } catch (Exception e) {
                        Logger.error(StringDecoder.decode("", ""),e.getMessage());
                    }
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Loads the selected row into AddEntryDialog. The array and index are captured now, so a
         * later save applies to this snapshot even if the list changes while the dialog is open.
         */
        public final void showEditorDialog() {
            int itemIndex = getAdapterPosition();
            AddEntryDialog dialog = new AddEntryDialog(context);

            try {
                final JSONArray array = new JSONArray(getItemsJson());
                final ArrayList items = new ArrayList();

                dialog.loadFromJson( array.getJSONObject(itemIndex) );
                dialog.bindButtons(json -> applyEditFull(array,itemIndex,items,json));
                dialog.showDialog();
            } catch (JSONException e) {
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Replaces the edited row's fields with the dialog's values and rebuilds every row. The
         * key list has 15 entries, or 16 when the row already has a certain field. Each listed key
         * is removed first, so a key the dialog no longer returns doesn't survive. Then the first
         * json.length() keys are copied from json. If json has more entries than the key list, or
         * lacks one of the keys, an exception is thrown.
         */
        private void applyEditFull(JSONArray array, int itemIndex, ArrayList items, JSONObject json){
            try {
                // The adapter is emptied before the fields are rewritten; it is filled again only
                // at setItemList below.
                allItems.clear();
                clearItems();

                String[] configValues = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                };

                if ( array.getJSONObject(itemIndex).has(StringDecoder.decode("", "")) ) {
                    configValues = new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }

                for (String settingKey : configValues) {
                    if ( array.getJSONObject(itemIndex).has(settingKey) )
                        array.getJSONObject(itemIndex).remove(settingKey);
                }

                // Values are copied by index into the key list, not by iterating json's own keys.
                // With 15 keys and a json of 15 entries, keys 0..14 are each read from json and
                // written to the row.
                for (int i = 0; i < json.length(); i++)
                    array.getJSONObject(itemIndex).put(configValues[i], json.getString(configValues[i]));

                // Every row is rebuilt with its position as id, so ids stay equal to positions
                // after the edit.
                for (int i = 0; i < array.length(); i++)
                    items.add( new ConfigRow( Long.valueOf(i), array.getJSONObject(i).toString() ) );

                allItems.addAll(items);

                setItemList(items);

                notifyDataSetChanged();

                // Reports the edited row's index, taken when the dialog was opened.
                listener.onItemChanged(itemIndex);
            } catch (JSONException e) {
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same flow as showEditorDialog but with ImportDialog, used for rows whose type is 3, 4 or
         * 5.
         */
        public final void showImportDialog(){
            int itemIndex = getAdapterPosition();
            ImportDialog dialog = new ImportDialog(context);

            try {
                final JSONArray array = new JSONArray( getItemsJson() );
                final ArrayList items = new ArrayList();

                dialog.loadFromJson( array.getJSONObject(itemIndex) );
                dialog.bindButtons(json -> applyEditBasic(array,itemIndex,items,json));
                dialog.showDialog();
            } catch (JSONException e) {
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same rewrite as applyEditFull with a shorter key list: 12 keys, or 13 when the row has a
         * certain field. json may hold at most that many entries, and each listed key must be
         * present in json.
         */
        private void applyEditBasic(JSONArray array, int itemIndex, ArrayList items, JSONObject json){
            try {
                allItems.clear();
                clearItems();

                String[] configValues = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                };

                if ( array.getJSONObject(itemIndex).has(StringDecoder.decode("", "")) ) {
                    configValues = new String[]{
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    };
                }

                for (String settingKey : configValues) {
                    if ( array.getJSONObject(itemIndex).has(settingKey) )
                        array.getJSONObject(itemIndex).remove(settingKey);
                }

                for (int i = 0; i < json.length(); i++)
                    array.getJSONObject(itemIndex).put(configValues[i], json.getString(configValues[i]));

                for (int i = 0; i < array.length(); i++)
                    items.add( new ConfigRow( Long.valueOf(i), array.getJSONObject(i).toString() ) );

                allItems.addAll(items);

                setItemList(items);

                notifyDataSetChanged();

                listener.onItemChanged(itemIndex);
            } catch (JSONException e) {
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        }


        /**
         * Edits the selected row with ProfileForm; handleMenuItem uses it for every row in mode 0.
         */
        public final void showModeDialog(){
            int itemIndex = getAdapterPosition();
            ProfileForm dialog = new ProfileForm(context);

            try {
                final JSONArray array = new JSONArray( getItemsJson() );
                final ArrayList items = new ArrayList();

                dialog.loadFromJson( array.getJSONObject(itemIndex) );
                dialog.bindButtons(json -> applyEditExtended(array,itemIndex,items,json));
                dialog.showDialog();
            } catch (JSONException e) {
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Same rewrite as applyEditFull with the largest key list: 24 keys, or 25 when the row has
         * a certain field. The rows are then rebuilt and the edited index is reported.
         */
        private void applyEditExtended(JSONArray array, int itemIndex, ArrayList items, JSONObject json){
            try {
                allItems.clear();
                clearItems();

                String[] configValues = new String[]{
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                };

                if ( array.getJSONObject(itemIndex).has(StringDecoder.decode("", "")) ) {
                    configValues = new String[]{
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    };
                }

                for (String settingKey : configValues) {
                    if ( array.getJSONObject(itemIndex).has(settingKey) )
                        array.getJSONObject(itemIndex).remove(settingKey);
                }

                for (int i = 0; i < json.length(); i++)
                    array.getJSONObject(itemIndex).put(configValues[i], json.getString(configValues[i]));

                for (int i = 0; i < array.length(); i++)
                    items.add( new ConfigRow( Long.valueOf(i), array.getJSONObject(i).toString() ) );

                allItems.addAll(items);

                setItemList(items);

                notifyDataSetChanged();

                listener.onItemChanged(itemIndex);
            } catch (JSONException e) {
                Logger.error(StringDecoder.decode("", ""), e.getMessage());
            }
        }

    }

    /**
     * Returns the live visible list, not a copy, so changes made by filter show through it.
     */
    public ArrayList getVisibleItems() {
        return visibleItems;
    }

    /**
     * Hands the adapter a new empty list; allItems and visibleItems are not touched by this call.
     */
    public void clearItems() {
        setItemList(new ArrayList());
    }

    public void setListener(ItemListener listener){
        this.listener = listener;
    }

    /**
     * items becomes visibleItems itself, while allItems gets a copy of its contents. The first
     * rebuild or filter therefore sets both apart.
     */
    public JsonListAdapter(Context context, final ArrayList items, int layoutRes, int handleResId, int mode) {
        this.context = context;
        this.prefs = PrideVexApplication.getAppPreferences();
        this.prefsEditor = prefs.edit();
        this.settings = PreferenceStore.getInstance(context);
        this.allItems = new ArrayList();
        this.mode = mode;
        this.layoutRes = layoutRes;
        this.handleResId = handleResId;
        // Fixed to false, so ItemViewHolder drags start from the handle.
        this.dragOnLongPress = false;
        this.visibleItems = items;

        allItems.addAll(items);
        setItemList(items);
    }

    /**
     * Rebuilds visibleItems from allItems. An empty search restores every row; otherwise only rows
     * whose name field contains the search text, ignoring case under the default locale, are kept.
     * For example "de" matches a row named "Germany-DE" and clears the filtering flag only when
     * the search is empty.
     */
    public void filter(String searchText) {
        try {
            // A null searchText throws here and is only logged; the list keeps its earlier
            // contents.
            String search = searchText.toLowerCase(Locale.getDefault());

            visibleItems.clear();
            clearItems();

            if (search.isEmpty()) {
                filtering = false;
                visibleItems.addAll(allItems);
            } else {
                filtering = true;

                for (Object itemObj : allItems) {
                    ConfigRow row = (ConfigRow) itemObj;
                    // Each row's JSON is parsed again for every search; one row that fails to
                    // parse or lacks the name field stops the loop, and the exception is logged.
                    JSONObject rowJson = new JSONObject(((String) row.data));

                    String name = rowJson.getString( StringDecoder.decode("", "") ).toLowerCase(Locale.getDefault());

                    if ( name.contains(search) )
                        visibleItems.add(row);
                }
            }

            setItemList(visibleItems);

            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public String getItemName(int index) {
        try {
            // Reads from mItemList, the adapter's current list, so index is a position among the
            // shown rows.
            return new JSONObject(((String) ((ConfigRow) mItemList.get(index)).data)).getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes the adapter's current rows, in shown order, back into one JSON array string.
     * While a filter is active this holds only the matching rows. Any parse failure is logged and
     * null is returned.
     */
    public String getItemsJson(){
        try {
            JSONArray array = new JSONArray();

            for (Object itemObj : getItemList()) {
                ConfigRow item = (ConfigRow) itemObj;
                array.put(new JSONObject((String) item.data));
            }

            return array.toString();
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    // Moves the stored state value on; the result only reflects the current mode.
    public boolean cycleMode(){
        // Each else-if re-reads the integer preference and writes a value chosen by it. In this
        // branch a stored 3 writes 2, a stored 1 writes 4, and a stored 4 writes 3 and then 0
        // under two keys. A value outside 0..6 matches no branch and writes nothing.
        if(mode == 0) {
            if(prefs.getInt(StringDecoder.decode("", ""),0) == 0){
                prefsEditor.putInt(StringDecoder.decode("", ""),0).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 2){
                prefsEditor.putInt(StringDecoder.decode("", ""),1).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 3){
                prefsEditor.putInt(StringDecoder.decode("", ""),2).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 4){
                prefsEditor.putInt(StringDecoder.decode("", ""),3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""),0).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 5){
                prefsEditor.putInt(StringDecoder.decode("", ""),3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""),1).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 6){
                prefsEditor.putInt(StringDecoder.decode("", ""),3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""),2).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 1){
                prefsEditor.putInt(StringDecoder.decode("", ""),4).apply();
            }

            return true;
        } else {
            // Non-zero modes map 0 and 2 to 0, 1 to 1 and 3 to 2, and handle 4, 5 and 6 the same
            // way as mode 0. Any other value writes nothing.
            if(prefs.getInt(StringDecoder.decode("", ""),0) == 0 || prefs.getInt(StringDecoder.decode("", ""),0) == 2){
                prefsEditor.putInt(StringDecoder.decode("", ""),0).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 3){
                prefsEditor.putInt(StringDecoder.decode("", ""),2).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 1){
                prefsEditor.putInt(StringDecoder.decode("", ""),1).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 4){
                prefsEditor.putInt(StringDecoder.decode("", ""),3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""),0).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 5){
                prefsEditor.putInt(StringDecoder.decode("", ""),3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""),1).apply();
            }
            else if(prefs.getInt(StringDecoder.decode("", ""),0) == 6){
                prefsEditor.putInt(StringDecoder.decode("", ""),3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""),2).apply();
            }

            return false;
        }
    }

    /**
     * Adapter-level version that opens an empty AddEntryDialog; saving appends a new row at the
     * end, not an edit of an existing one.
     */
    public void showEditorDialog() {
        final ArrayList items = new ArrayList();
        AddEntryDialog dialog = new AddEntryDialog(context);

        dialog.setupView();
        dialog.bindButtons(json -> appendEditedItem(items,json) );
        dialog.showDialog();
    }

    /**
     * Appends the dialog's JSON as a new last row, rebuilds every row with ids 0..n-1, and reports
     * the new row's index. For example, three rows become four and onItemChanged(3) is called.
     */
    private void appendEditedItem(ArrayList items, JSONObject json){
        try {
            final JSONArray array = new JSONArray( getItemsJson() );
            array.put(json);

            allItems.clear();
            clearItems();

            for (int i = 0; i < array.length(); i++)
                items.add( new ConfigRow( Long.valueOf(i), array.getJSONObject(i).toString() ) );

            allItems.addAll(items);

            setItemList(items);

            notifyDataSetChanged();

            listener.onItemChanged(array.length() - 1);
        } catch (JSONException e) {
            Logger.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Opens an empty ImportDialog; saving appends its JSON as a new last row through
     * appendImportedItem.
     */
    public void showImportDialog() {
        final ArrayList items = new ArrayList();
        ImportDialog dialog = new ImportDialog(context);

        dialog.setupView();
        dialog.bindButtons(json -> appendImportedItem(items,json) );
        dialog.showDialog();
    }

    /**
     * Same append-and-rebuild as appendEditedItem, reporting the last index.
     */
    private void appendImportedItem(ArrayList items, JSONObject json){
        try {
            final JSONArray array = new JSONArray( getItemsJson() );
            array.put(json);

            allItems.clear();
            clearItems();

            for (int i = 0; i < array.length(); i++)
                items.add( new ConfigRow( Long.valueOf(i), array.getJSONObject(i).toString() ) );

            allItems.addAll(items);

            setItemList(items);

            notifyDataSetChanged();

            listener.onItemChanged(array.length() - 1);
        } catch (JSONException e) {
            Logger.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Opens an empty ProfileForm, set up with createView where the other dialogs use setupView.
     * Saving appends through appendProfileItem.
     */
    public void showModeDialog() {
        final ArrayList items = new ArrayList();
        ProfileForm dialog = new ProfileForm(context);

        dialog.createView();
        dialog.bindButtons(json -> appendProfileItem(items,json) );
        dialog.showDialog();
    }

    /**
     * Same append-and-rebuild as appendEditedItem, except that any Exception is caught and logged,
     * not only JSONException.
     */
    private void appendProfileItem(ArrayList items, JSONObject json){
        try {
            final JSONArray array = new JSONArray( getItemsJson() );
            array.put(json);

            allItems.clear();
            clearItems();

            for (int i = 0; i < array.length(); i++)
                items.add( new ConfigRow( Long.valueOf(i), array.getJSONObject(i).toString() ) );

            allItems.addAll(items);

            setItemList(items);

            notifyDataSetChanged();

            listener.onItemChanged(array.length() - 1);
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Binds one row from its JSON. The super call runs first so the library's own binding for the
     * row is applied. Any exception from parsing, a missing field or a missing asset ends the
     * binding early, and its message is shown in the title view.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        try {
            JSONObject item = new JSONObject(((String) ((ConfigRow) mItemList.get(position)).data));

            holder.titleView.setText( item.getString(StringDecoder.decode("", "")) );
            // The tag holds the ConfigRow itself, so code reading the tag gets the row object, not
            // its position.
            holder.itemView.setTag( mItemList.get(position) );

            InputStream imgStream;

            if(mode == 0){
                holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getAccentColorDark()));

                // The note line shows only when the field exists and is non-empty; otherwise it is
                // GONE, so a recycled view doesn't keep an earlier row's note.
                if( item.has(StringDecoder.decode("", "")) && !item.getString(StringDecoder.decode("", "")).isEmpty() ){
                    holder.noteView.setText( item.getString(StringDecoder.decode("", "")) );
                    holder.noteView.setVisibility(View.VISIBLE);
                } else {
                    holder.noteView.setVisibility(View.GONE);
                }

                // Rows with the expiry field get a status line from getRemainingText, which is
                // hidden when that text is empty.
                if( item.has(StringDecoder.decode("", "")) ){
                    Animation pulse = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimationIds.pulse);
                    String statusText = getRemainingText(item);

                    holder.statusView.setVisibility(statusText.isEmpty()?View.GONE:View.VISIBLE);

                    // Expired rows get red status text, fixed detail and status text, a parsed
                    // tint colour and a pulsing animation. Rows that haven't expired cancel the
                    // animation and show the computed texts.
                    if( isExpired(item) ){
                        holder.statusView.setTextColor(Color.RED);
                        holder.detailView.setText(StringDecoder.decode("", ""));
                        holder.statusView.setText(StringDecoder.decode("", ""));
                        holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.contentLayout.startAnimation(pulse);
                    } else {
                        pulse.cancel();
                        holder.statusView.setTextColor(
                           Color.parseColor(settings.isLightTheme()?StringDecoder.decode("", ""):StringDecoder.decode("", ""))
                        );
                        holder.detailView.setText(getStatusLabel(item));
                        holder.statusView.setText(statusText);
                        holder.contentLayout.clearAnimation();
                    }
                } else {
                    holder.detailView.setText(getStatusLabel(item));
                    holder.statusView.setVisibility(View.GONE);
                    holder.contentLayout.clearAnimation();
                }

                // The icon asset path is a fixed prefix, a field from the row and a fixed suffix.
                // If the asset is missing, open throws and the catch shows the error in the title.
                imgStream = context.getAssets().open(StringDecoder.decode("", "") + item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            } else {
                // Padding is in pixels, not dp.
                holder.iconView.setPadding(10,10,10,10);

                holder.detailView.setText(getTypeLabel(item));

                if( item.has(StringDecoder.decode("", "")) && !item.getString(StringDecoder.decode("", "")).isEmpty() ){
                    holder.noteView.setText( item.getString(StringDecoder.decode("", "")) );
                    holder.noteView.setVisibility(View.VISIBLE);
                } else {
                    holder.noteView.setVisibility(View.GONE);
                }

                imgStream = context.getAssets().open(StringDecoder.decode("", "") + item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));

                // Every branch leaves tintLayout GONE; only the second one also sets the accent
                // tint.
                if (settings.getVpnMode().equals(StringDecoder.decode("", ""))) {
                    holder.tintLayout.setVisibility(View.GONE);
                }
                else if (!settings.getVpnMode().equals(StringDecoder.decode("", ""))) {
                    holder.tintLayout.setVisibility(View.GONE);
                    holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(settings.getAccentColorDark()));
                } else {
                    holder.tintLayout.setVisibility(View.GONE);
                }
            }

            // Row actions are hidden while a search is active.
            holder.actionsLayout.setVisibility(filtering?View.GONE:View.VISIBLE);

            // Mode 0 compares the position with the saved server position. There the selected
            // background is used only when a certain boolean preference is false, and the plain
            // one when it is true. Mode 1 compares it with the saved network position. Other rows
            // and modes get the plain background. Positions are counted among the shown rows.
            if (position == prefs.getInt(StringConstants.KEY_SERVER_POSITION,0) && mode == 0)
                holder.contentLayout.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""),false)?BackgroundRes.itemBackground:BackgroundRes.itemBackgroundSelected);
            else if (position == prefs.getInt(StringConstants.KEY_NETWORK_POSITION,0) && mode == 1)
                holder.contentLayout.setBackgroundResource(BackgroundRes.itemBackgroundSelected);
            else
                holder.contentLayout.setBackgroundResource(BackgroundRes.itemBackground);

            // The drawable is decoded from the asset stream, which is closed afterwards.
            holder.iconView.setImageDrawable(Drawable.createFromStream(imgStream, null));
            imgStream.close();
        } catch (Exception e) {
            holder.titleView.setText(e.getMessage());
        }
    }

    /**
     * Reads the leading number of the expiry field as epoch milliseconds. For example a value of
     * 1000 is expired at any current time after 1000 ms past the epoch. A 0 never counts, and a
     * parse failure or missing field gives false.
     */
    private boolean isExpired(JSONObject item) {
        try {
            if( item.has(StringDecoder.decode("", "")) ){
                long expiry = Long.parseLong(item.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                if( expiry > 0 && isPastTime(expiry) ) return true;
            }
        } catch (Exception ignored) {}

        return false;
    }

    /**
     * True once the current epoch milliseconds reach endTime. At exactly endTime the row already
     * counts as past.
     */
    private boolean isPastTime(final long endTime) {
        if (endTime == 0) return false;
        return Calendar.getInstance().getTime().getTime() >= endTime;
    }

    /**
     * Picks a label from the integer type field. Types 1 to 6 each have their own label, and any
     * other value gets a fallback. Type 0 picks one of three labels from two string checks and
     * whether a field is empty. A missing field throws JSONException to bindItem.
     */
    private String getTypeLabel(JSONObject item) throws JSONException {
        boolean customPublicKey = item.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))
                || item.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""));

        String label;

        if(item.getInt(StringDecoder.decode("", "")) == 0){
            if (customPublicKey) {
                if (item.getString(StringDecoder.decode("", "")).isEmpty())
                    label = StringDecoder.decode("", "");
                else
                    label = StringDecoder.decode("", "");
            } else
                label = StringDecoder.decode("", "");
        }
        else if(item.getInt(StringDecoder.decode("", "")) == 1)
            label = StringDecoder.decode("", "");
        else if(item.getInt(StringDecoder.decode("", "")) == 2)
            label = StringDecoder.decode("", "");
        else if(item.getInt(StringDecoder.decode("", "")) == 3)
            label = StringDecoder.decode("", "");
        else if(item.getInt(StringDecoder.decode("", "")) == 4)
            label = StringDecoder.decode("", "");
        else if(item.getInt(StringDecoder.decode("", "")) == 5)
            label = StringDecoder.decode("", "");
        else if(item.getInt(StringDecoder.decode("", "")) == 6)
            label = StringDecoder.decode("", "");
        else
            label = StringDecoder.decode("", "");

        return label;
    }

    /**
     * Maps the integer field 0, 1 or 2 to its own label, and any other value to a fallback.
     */
    private String getStatusLabel(JSONObject item) throws JSONException {
        String label;

        if(item.getInt(StringDecoder.decode("", "")) == 0)
            label = StringDecoder.decode("", "");
        else if(item.getInt(StringDecoder.decode("", "")) == 1)
            label = StringDecoder.decode("", "");
        else if(item.getInt(StringDecoder.decode("", "")) == 2)
            label = StringDecoder.decode("", "");
        else
            label = StringDecoder.decode("", "");

        return label;
    }

    /**
     * Builds the remaining-time text from the expiry field. The first part is epoch milliseconds
     * and the second part is a zone string appended to the label. A 0 expiry or a missing field
     * gives "", which makes bindItem hide the status line.
     */
    public final String getRemainingText(JSONObject item) throws JSONException {
        String label = "";

        if( item.has(StringDecoder.decode("", "")) ){
            long expiryDate = Long.parseLong(item.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
            // Index 1 is read without a length check; a value without a second part throws
            // ArrayIndexOutOfBoundsException, which bindItem catches.
            String timeZone = item.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];

            if(expiryDate != 0){
                Calendar calendarTomorrow = Calendar.getInstance();
                long now = calendarTomorrow.getTimeInMillis();
                calendarTomorrow.setTimeInMillis(86400000L + now);

                Format formatter = DateFormat.getDateInstance();
                // Whole days left, using integer division that cuts toward zero. For example,
                // 302,400,000 ms (3.5 days) ahead gives 3, and 1.5 days past gives -1.
                long dateLabelValue = (expiryDate - now) / 1000L / 60L / 60L / 24L;
                // DateFormat.format accepts a Number as epoch milliseconds, so the long is
                // formatted as a date in the default locale.
                String extraText = String.format(StringDecoder.decode("", ""), dateLabelValue, formatter.format(expiryDate));

                // The first formatted text is built only to test its prefix, which picks one of
                // two further formats; the result is rebuilt with the chosen one and then gets the
                // zone string.
                label = extraText.startsWith(StringDecoder.decode("", ""))
                        ? String.format(StringDecoder.decode("", ""), dateLabelValue, formatter.format(expiryDate)) + timeZone
                        : String.format(StringDecoder.decode("", ""), dateLabelValue, formatter.format(expiryDate)) + timeZone;
            }
        }

        return label;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout passed to the constructor without attaching it, as RecyclerView
        // requires.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always makes an ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public long getUniqueItemId(int i) {
        // Rebuilds number rows by position, so ids equal positions right after one. After a filter
        // or a drag, rows keep their earlier ids.
        return (Long) ((ConfigRow) mItemList.get(i)).id;
    }
}
