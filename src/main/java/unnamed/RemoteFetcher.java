/*
 * Sends params, mode and the connected flag as form fields to url, then maps the JSON reply to one
 * Callback method per refresh. Every outcome, even a request that could not be built, is posted
 * through mainHandler, so callbacks run one at a time on the main thread. close cancels the latest
 * call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

// Asks the account server about this device's session. The answer is a JSON object whose "status" is "ok" (with
// "value" and "extra"), "expired" or "blocked"; it reaches the callback on the main thread.
public class RemoteFetcher {

    public interface Callback {
        void showError(String message);

        void onResult(String value, String extra);

        // the session is no longer valid
        void onStart();

        // the device is refused
        void onStop();
    }

    /**
     * Shared by all instances; a connect or read taking over 30 s fails and reaches onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private final String url;
    private final String params;
    private final String mode;
    private final boolean connected;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call call;

    public RemoteFetcher(String url, String params, String mode, boolean connected, Callback callback) {
        this.url = url;
        this.params = params;
        this.mode = mode;
        this.connected = connected;
        this.callback = callback;
    }

    public void refresh() {
        Request request;
        try {
            // url() throws IllegalArgumentException for an unparsable URL; it becomes showError
            // and nothing is sent.
            request = new Request.Builder().url(url).post(new FormBody.Builder()
                    .add("data", params).add("mode", mode).add("connected", String.valueOf(connected)).build()).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.showError(e.getMessage()));
            return;
        }
        call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts, network errors and calls cancelled by close all arrive here.
                mainHandler.post(() -> callback.showError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    // A missing body counts as empty text; for a 2xx reply that text fails parsing
                    // and ends in showError.
                    String body = r.body() == null ? "" : r.body().string();
                    if (!r.isSuccessful()) {
                        mainHandler.post(() -> callback.showError("HTTP " + r.code()));
                        return;
                    }
                    JSONObject answer = new JSONObject(body);
                    // optString yields an empty string for a missing key, so a reply without
                    // status falls to the last branch.
                    String status = answer.optString("status");
                    if (status.equals("ok")) {
                        String value = answer.optString("value");
                        String extra = answer.optString("extra");
                        mainHandler.post(() -> callback.onResult(value, extra));
                    } else if (status.equals("expired")) {
                        mainHandler.post(callback::onStart);
                    } else if (status.equals("blocked")) {
                        mainHandler.post(callback::onStop);
                    } else {
                        mainHandler.post(() -> callback.showError("unknown answer: " + status));
                    }
                } catch (Exception e) {
                    // Also catches parse errors, e.g. an HTML page sent with 200; its message may
                    // be null.
                    mainHandler.post(() -> callback.showError(e.getMessage()));
                }
            }
        });
    }

    public void close() {
        if (call != null) {
            // Nulling the field makes a repeated close do nothing.
            call.cancel();
            call = null;
        }
    }
}
