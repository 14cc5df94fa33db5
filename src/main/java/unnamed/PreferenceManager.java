/*
 * Builds a GET request from the update address plus the mode and connected query values and runs
 * it on the shared OkHttp client. The body, or an error text, reaches the callback through a
 * main-thread Handler. start begins one download, and finish cancels it and forgets the call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Downloads the encrypted profile from the update source; the answer reaches the callback on the main thread.
public class PreferenceManager {

    public interface DownloadCallback {
        void onSuccess(String body);

        void onFailure(String message);
    }

    /**
     * Shared by every instance, so all of them reuse one connection pool; connect and read each
     * time out after 30 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private final String url;
    private final String mode;
    private final boolean connected;
    private final DownloadCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call call;

    public PreferenceManager(String url, String mode, boolean connected, DownloadCallback callback) {
        this.url = url;
        this.mode = mode;
        this.connected = connected;
        this.callback = callback;
    }

    public void start() {
        HttpUrl address = HttpUrl.parse(url);
        if (address == null) {
            // A malformed address never reaches the network. The failure is still posted, so the
            // callback always runs on the main thread.
            mainHandler.post(() -> callback.onFailure("bad address: " + url));
            return;
        }
        Request request = new Request.Builder().url(address.newBuilder()
                .addQueryParameter("mode", mode)
                .addQueryParameter("connected", String.valueOf(connected)).build()).build();
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    // The body is read here on OkHttp's thread, because a response body can be
                    // read only once and is closed when the try block ends.
                    String body = r.body() == null ? "" : r.body().string();
                    if (r.isSuccessful()) {
                        mainHandler.post(() -> callback.onSuccess(body));
                    } else {
                        // A non-2xx answer reports only its status, such as "HTTP 404", and drops
                        // the body.
                        mainHandler.post(() -> callback.onFailure("HTTP " + r.code()));
                    }
                }
            }
        });
    }

    public void finish() {
        if (call != null) {
            // After cancel, OkHttp reports the call through onFailure, so the callback may still
            // receive one failure.
            call.cancel();
            call = null;
        }
    }
}
