/*
 * Copies the names into an array for OptionSpinnerAdapter, so later changes to the list do not
 * reach the spinner.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

// The spinner of the entry form's bundled files.
public class FileListAdapter extends OptionSpinnerAdapter {

    public FileListAdapter(Context context, ArrayList<String> names) {
        super(context, names.toArray(new String[0]));
    }
}
