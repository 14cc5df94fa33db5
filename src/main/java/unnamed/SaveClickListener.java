/*
 * Stores the four fields, the error view, the lock code and the dialog when built, and on each
 * click passes them, with the clicked view, unchanged to ConfigSpinnerAdapter.confirmEntries; the
 * listener does no checking of its own.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.netguard.adapter.ConfigSpinnerAdapter;

// The confirm button of the list's code dialog: hands the four parts to the list screen's check.
public class SaveClickListener implements View.OnClickListener {
    private final ConfigSpinnerAdapter screen;
    private final EditText first;
    private final EditText second;
    private final EditText third;
    private final EditText fourth;
    private final TextView errorView;
    private final String lockCode;
    private final AlertDialog dialog;

    public SaveClickListener(ConfigSpinnerAdapter screen, EditText first, EditText second, EditText third, EditText fourth,
                             TextView errorView, String lockCode, AlertDialog dialog) {
        this.screen = screen;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.errorView = errorView;
        this.lockCode = lockCode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Passes references, not texts, so the callee sees the fields as they are at the click.
        screen.confirmEntries(first, second, third, fourth, errorView, lockCode, dialog, view);
    }
}
