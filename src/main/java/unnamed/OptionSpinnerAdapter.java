/*
 * Shows a fixed array of strings in a spinner, using the platform's simple item layout when closed
 * and its dropdown layout when open.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

public class OptionSpinnerAdapter extends ArrayAdapter<String> {

    public OptionSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
