/*
 * Keeps the given SharedPreferences in a final field and exposes nothing else.
 */
package unnamed;

import android.content.SharedPreferences;

public class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
