package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// The spinner of the entry form's bundled files.
public class FileListAdapter extends ArrayAdapter<String> {

    public FileListAdapter(Context context, ArrayList<String> names) {
        super(context, android.R.layout.simple_spinner_item, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
