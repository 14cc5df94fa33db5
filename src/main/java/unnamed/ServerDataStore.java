/*
 * load and save share one key; save with a name writes beside it.
 */
package unnamed;

import android.content.SharedPreferences;

// One JSON list of the app's store (the servers or the networks), kept under its own key.
public class ServerDataStore {
    private final SharedPreferences prefs;
    private final String key;

    public ServerDataStore(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public String load() {
        // Returns an empty string, not null, when nothing was saved.
        return prefs.getString(key, "");
    }

    public void save(String json) {
        prefs.edit().putString(key, json).apply();
    }

    // a named list of the store; the unnamed one is the store's own
    public void save(String name, String json) {
        // Key and name are joined directly: key "list" and name "A" give "listA", which load never
        // reads.
        prefs.edit().putString(key + name, json).apply();
    }
}
