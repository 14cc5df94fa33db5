/*
 * One method, onResult, receives a parsed JSONObject; implementing classes decide its use.
 */
package unnamed;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(JSONObject json);
}
