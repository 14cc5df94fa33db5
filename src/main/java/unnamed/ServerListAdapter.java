/*
 * Shows a snapshot of AppUtils.getLogLines; refresh takes a new snapshot, redraws every row and
 * scrolls to the newest line.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;

import java.util.List;

// The log list of the main screen's bottom sheet: one row a line of the VPN log.
public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LinearLayoutManager layoutManager;
    private final OpenVPNClient activity;
    /**
     * Replaced, never edited, so positions stay valid between refresh calls.
     */
    private List<String> lines;

    public ServerListAdapter(LinearLayoutManager layoutManager, OpenVPNClient activity) {
        this.layoutManager = layoutManager;
        this.activity = activity;
        this.lines = AppUtils.getLogLines();
    }

    public void refresh() {
        lines = AppUtils.getLogLines();
        notifyDataSetChanged();
        // Skipped on an empty list, where the last position would be -1.
        if (!lines.isEmpty()) {
            layoutManager.scrollToPosition(lines.size() - 1);
        }
    }

    // a new connection starts with an empty log
    public void reset() {
        // Clears first so the following refresh sees the empty log.
        AppUtils.clearLog();
        refresh();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        row.setTextSize(11);
        row.setPadding(16, 4, 16, 4);
        row.setTextColor(activity.getConfig().getTextColor());
        // ViewHolder is abstract, hence the empty anonymous subclass; rows get the config's text
        // colour at creation only.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }
}
