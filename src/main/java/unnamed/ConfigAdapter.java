/*
 * Reads and writes string values in the given SharedPreferences. A missing key reads as "", and
 * writes go out asynchronously through apply().
 */
package unnamed;

import android.content.SharedPreferences;

public class ConfigAdapter {
    private final SharedPreferences prefs;

    public ConfigAdapter(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
