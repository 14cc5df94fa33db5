package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.netguard.utils.FileUtils;
import app.pridevex.vpncore.netguard.view.swipe.DragListView;
import app.pridevex.vpncore.netguard.view.swipe.JsonListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CipherUtils;
import unnamed.ConfigRow;
import unnamed.LayoutIds;
import unnamed.ViewIds;

// The list of the server and network pickers, in a drag list on a plain screen (the picker screen itself opens
// with a hidden list mode that it cannot read).
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private final List<String> clicked = new ArrayList<>();
    private final List<Integer> changed = new ArrayList<>();

    @After
    public void clearKey() {
        System.clearProperty("pridevex.serviceToken");
    }

    private JsonListAdapter showList(Activity screen, String... names) {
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
        screen.setContentView(LayoutIds.dialog_spinner);
        DragListView list = screen.findViewById(ViewIds.spinnerList);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter, true);
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    @Test
    public void tappingARowReportsItsName() {
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        showList(screen, "Alpha", "Beta");
        View row = ((DragListView) screen.findViewById(ViewIds.spinnerList)).getRecyclerView().getChildAt(1);
        row.performClick();
        assertEquals(List.of("Beta"), clicked);
    }

    @Test
    public void filteringShowsOnlyTheMatchingRows() {
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        JsonListAdapter adapter = showList(screen, "Alpha", "Beta", "Alphorn");
        adapter.filter("alp");
        assertEquals(2, adapter.getVisibleItems().size());
        adapter.filter("");
        assertEquals(3, adapter.getVisibleItems().size());
    }

    @Test
    public void anEntrySavedInTheFormIsAppended() throws Exception {
        System.setProperty("pridevex.serviceToken", CipherUtils.encrypt("12345678-master", FileUtils.hexToString(CipherUtils.ENCRYPTED_KEY)));
        Activity screen = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        FileUtils.init(screen);
        JsonListAdapter adapter = showList(screen, "Alpha");
        adapter.showModeDialog();
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(ViewIds.nameInput)).setText("Omega");
        form.findViewById(ViewIds.saveButton).performClick();
        assertEquals(2, new JSONArray(adapter.getItemsJson()).length());
        assertEquals(List.of(1), changed);
    }
}
