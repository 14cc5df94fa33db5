/*
 * Covers taps, filtering, the add and edit form and rebinding of rows, plus the picker screen's
 * theme. showList builds the adapter and lays out its rows; the two lists gather the listener's
 * callbacks, fresh for each test since JUnit makes a new instance per test method.
 */
package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import app.pridevex.vpncore.netguard.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.swipe.JsonListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CipherUtils;
import unnamed.ConfigRow;
import unnamed.LayoutIds;
import unnamed.PreferenceStore;
import unnamed.ViewIds;

// The list of the server and network pickers, in a drag list on a plain screen (the picker screen itself opens
// with a hidden list mode that it cannot read).
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private final List<String> clicked = new ArrayList<>();
    private final List<Integer> changed = new ArrayList<>();

    @After
    public void clearKey() {
        // The two form tests set this token; clearing it keeps it from reaching later tests in the
        // same JVM.
        System.clearProperty("pridevex.serviceToken");
    }

    private JsonListAdapter showList(Activity screen, String... names) {
        // Rows get ids 0, 1, 2 and so on in the order given, each holding its name as a one-field
        // JSON object.
        ArrayList<ConfigRow<Long, String>> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            rows.add(new ConfigRow<>((long) i, "{\"\":\"" + names[i] + "\"}"));
        }
        JsonListAdapter adapter = new JsonListAdapter(screen, rows, LayoutIds.holder_spinner, ViewIds.textViewSpinner, 0);
        adapter.setListener(new JsonListAdapter.ItemListener() {
            @Override
            public void onItemClicked(String name) {
                clicked.add(name);
            }

            @Override
            public void onItemChanged(int position) {
                changed.add(position);
            }
        });
        // The dialog layout supplies the drag list, here placed on the plain activity.
        screen.setContentView(LayoutIds.dialog_spinner);
        DragListView list = screen.findViewById(ViewIds.spinnerList);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter, true);
        // Runs the pending layout so the rows exist as children when a test looks them up.
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    @Test
    public void tappingARowReportsItsName() {
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        showList(screen, "Alpha", "Beta");
        // Child 1 is the second laid-out row, Beta; the click reaches the listener with that row's
        // name.
        View row = ((DragListView) screen.findViewById(ViewIds.spinnerList)).getRecyclerView().getChildAt(1);
        row.performClick();
        assertEquals(List.of("Beta"), clicked);
    }

    @Test
    public void filteringShowsOnlyTheMatchingRows() {
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        JsonListAdapter adapter = showList(screen, "Alpha", "Beta", "Alphorn");
        // "alp" matches Alpha and Alphorn but not Beta, despite the capital letters, so 2 of 3
        // stay; an empty filter brings all 3 back.
        adapter.filter("alp");
        assertEquals(2, adapter.getVisibleItems().size());
        adapter.filter("");
        assertEquals(3, adapter.getVisibleItems().size());
    }

    @Test
    public void anEntrySavedInTheFormIsAppended() throws Exception {
        // The service token is set before FileUtils.init runs, so init sees it.
        System.setProperty("pridevex.serviceToken", CipherUtils.encrypt("12345678-master", FileUtils.hexToString(CipherUtils.ENCRYPTED_KEY)));
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        FileUtils.init(screen);
        JsonListAdapter adapter = showList(screen, "Alpha");
        // Called on the adapter rather than on a row, the form adds a new entry instead of editing
        // one.
        adapter.showModeDialog();
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(ViewIds.nameInput)).setText("Omega");
        form.findViewById(ViewIds.saveButton).performClick();
        // Saving appends: one stored row becomes two, and onItemChanged reports 1, the index of
        // the new last row.
        assertEquals(2, new JSONArray(adapter.getItemsJson()).length());
        assertEquals(List.of(1), changed);
    }

    @Test
    public void anEntryOpenedForEditingShowsItsStoredServerAndAddresses() throws Exception {
        System.setProperty("pridevex.serviceToken", CipherUtils.encrypt("12345678-master", FileUtils.hexToString(CipherUtils.ENCRYPTED_KEY)));
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        FileUtils.init(screen);
        // stored as the form stores it; its keys are hidden text, so one value stands under all of them
        showList(screen, FileUtils.encryptValue(FileUtils.unscrambleText(FileUtils.encodeIdSafely("vpn.example.org"))));
        RecyclerView rows = ((DragListView) screen.findViewById(ViewIds.spinnerList)).getRecyclerView();
        ((JsonListAdapter.ItemViewHolder) rows.getChildViewHolder(rows.getChildAt(0))).showModeDialog();
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("vpn.example.org", ((EditText) form.findViewById(ViewIds.serverInput)).getText().toString());
        assertEquals("vpn.example.org", ((EditText) form.findViewById(ViewIds.addressInput)).getText().toString());
        assertEquals("vpn.example.org", ((EditText) form.findViewById(ViewIds.secondaryInput)).getText().toString());
    }

    @Test
    public void aRowShownAgainForAnItemWithoutNoteHidesTheNote() {
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // The second item's name is empty, which is what leaves its row without a note.
        JsonListAdapter adapter = showList(screen, "Alpha", "");
        RecyclerView rows = ((DragListView) screen.findViewById(ViewIds.spinnerList)).getRecyclerView();
        RecyclerView.ViewHolder first = rows.getChildViewHolder(rows.getChildAt(0));
        assertEquals(View.VISIBLE, first.itemView.findViewById(ViewIds.noteText).getVisibility());
        // Rebinding the first row's holder to position 1 must hide the note it showed for Alpha,
        // or a reused row would keep a stale note.
        adapter.onBindViewHolder(first, 1);
        assertEquals(View.GONE, first.itemView.findViewById(ViewIds.noteText).getVisibility());
    }

    @Test
    public void thePickerScreenTakesTheLightThemeBeforeItsViews() {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setAccentColor(0xFFFFEB3B);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConfigSpinnerAdapter.class).putExtra("", "");
        ActivityController<ConfigSpinnerAdapter> picker = Robolectric.buildActivity(ConfigSpinnerAdapter.class, open);
        // the list mode the main screen hands over is hidden text, so the screen stops where it reads it as a number
        assertThrows(NumberFormatException.class, picker::create);
        // create throws, yet the window background has already been set to 0, fully transparent,
        // so the theme took hold before the views were read.
        assertEquals(0, ((ColorDrawable) picker.get().getWindow().getDecorView().getBackground()).getColor());
    }
}
