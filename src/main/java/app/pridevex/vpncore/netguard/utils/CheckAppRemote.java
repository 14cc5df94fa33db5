/*
 * Fetches a remote JSON configuration for the running app and hands its fields to a listener.
 * startFetch checks connectivity and launches a coroutine on the IO dispatcher, which calls
 * fetchData. fetchData decrypts a URL obtained from the native library, enqueues an OkHttp request
 * on the client built in the constructor, and posts the response text to a main-looper handler.
 * processResponse parses that text and calls Listener.onData, and each reported failure goes
 * through postError, so Listener.onError also runs on the main looper. Set the listener before
 * startFetch, because results that arrive while no listener is set are dropped.
 */
package app.pridevex.vpncore.netguard.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.CipherUtils;
import unnamed.Logger;
import unnamed.StringDecoder;

public final class CheckAppRemote {
    /**
     * Built once in the constructor by buildClient, so the proxy choice is fixed for the life of
     * this object.
     */
    public final OkHttpClient client;
    public final Context context;
    /**
     * Bound to the main looper; postError and the response path both use it to move work off the
     * OkHttp and IO threads.
     */
    public final Handler handler;
    public Listener listener;
    /**
     * IO dispatcher plus a SupervisorJob, so a failing child coroutine does not cancel the scope
     * or later launches.
     */
    public final CoroutineScope scope;

    public static final String libName = StringDecoder.decode("", "");

    public static final class Companion {
        public Companion() {
        }

        public final String getToken() {
            return CheckAppRemote.readToken();
        }

        /**
         * Decrypts the native token with the key from CipherUtils.KEY_HEX converted by
         * FileUtils.hexToString. A null result makes checkNotNull throw, and that exception, like
         * any decrypt failure, is rethrown wrapped in a RuntimeException whose message is the
         * cause's toString(); FetchTask catches it and reports it as "Error: ...".
         */
        public final String loadToken() {
            try {
                String decryptId = CipherUtils.decrypt(
                        this.getToken(),
                        FileUtils.hexToString(CipherUtils.KEY_HEX)
                );
                Intrinsics.checkNotNull(decryptId);
                return decryptId;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Runs when the class is first loaded, before any call can reach the native
        // getRFixTokenUK; without it that call would fail with an UnsatisfiedLinkError.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public static final Companion companion = new Companion(null);

    public interface Listener {
        /**
         * processResponse fills these by position: the first JSON boolean and the version, then
         * the first three strings, then the second boolean, then the fourth string. Changing the
         * order here means changing that call too.
         */
        void onData(boolean enabled, String version, String encrypted, String changelog, String extractProc, boolean keyIv, String link0);

        void onError(String noData);
    }

    public Job job;

    /**
     * Sets 60-second connect and read timeouts. A SOCKS proxy is used only when proxy is true and
     * host equals one of two decoded names, on port 10808 for the first and 1080 for the second;
     * any other host gets a direct connection.
     */
    public final OkHttpClient buildClient(String host, boolean proxy) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS);

        Proxy proxyObj = null;

        // Route through a local SOCKS proxy whose port depends on the host type
        if (proxy) {
            if (Intrinsics.areEqual(host, StringDecoder.decode("", ""))) {
                proxyObj = new Proxy(
                        Proxy.Type.SOCKS,
                        new InetSocketAddress(StringDecoder.decode("", ""), 10808)
                );
            } else if (Intrinsics.areEqual(host, StringDecoder.decode("", ""))) {
                proxyObj = new Proxy(
                        Proxy.Type.SOCKS,
                        new InetSocketAddress(StringDecoder.decode("", ""), 1080)
                );
            }
        }

        if (proxyObj != null) {
            builder.proxy(proxyObj);
        }

        return builder.build();
    }

    /**
     * The decrypted token is used as the request URL. Request.Builder.url throws
     * IllegalArgumentException for a malformed URL, and that exception reaches FetchTask's catch
     * because it happens before the asynchronous enqueue.
     */
    public final void fetchData() {
        String token = CheckAppRemote.companion.loadToken();

        Request request = new Request.Builder()
                .url(token)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(exception, StringDecoder.decode("", ""));
                // Network-level failures such as timeouts or refused connections land here on an
                // OkHttp thread, and postError moves them to the main looper.
                reportError(CheckAppRemote.this, "Failed to fetch data: " + exception.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
                // Closing the Response when the block ends frees the connection on the
                // early-return path as well.
                try (Response closingResponse = response) {
                    if (!closingResponse.isSuccessful() || closingResponse.body() == null) {
                        // An unsuccessful status such as 404 is reported as "HTTP error: 404", and
                        // the body is not read.
                        reportError(CheckAppRemote.this, "HTTP error: " + closingResponse.code());
                        return;
                    }

                    String json;
                    // The body is closed before its text is processed
                    try (ResponseBody body = closingResponse.body()) {
                        json = body != null
                                ? body.string()
                                : null;
                    }
                    if (json == null) {
                        json = StringDecoder.decode("", "");
                    }
                    final String answer = json;
                    // Copied into an effectively final local so the lambda can capture it; parsing
                    // then happens on the main thread.
                    handler.post(() -> handleResponse(CheckAppRemote.this, answer));
                }
            }
        });
    }

    // Token supplied by the native library
    private static final native String getRFixTokenUK();

    /**
     * Expects a JSON object with a top-level version string and a nested object keyed by this
     * app's package name. A missing package key, a null response and any JSON exception all go to
     * postError. When the listener is null the parsed values are discarded silently.
     */
    public final void processResponse(String response) {
        if (response == null) {
            postError(StringDecoder.decode("", ""));
            return;
        }

        String packageName = context.getPackageName();

        try {
            JSONObject root = new JSONObject(response);
            // optString returns the supplied default when the key is absent, so version is missing
            // only if that default is null. In that case checkNotNull below throws, and the catch
            // turns it into a "Failed to parse data" error.
            String version = root.optString(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );

            if (root.has(packageName)) {
                JSONObject prodObj = root.getJSONObject(packageName);

                // Absent or non-boolean values fall back to false rather than failing the parse.
                boolean aBoolean = prodObj.optBoolean(
                        StringDecoder.decode("", ""),
                        false
                );
                boolean bBoolean = prodObj.optBoolean(
                        StringDecoder.decode("", ""),
                        false
                );
                String link = prodObj.optString(
                        StringDecoder.decode("", ""),
                        ""
                );
                if (link == null) {
                    link = "";
                }
                String link2 = prodObj.optString(
                        StringDecoder.decode("", ""),
                        ""
                );
                if (link2 == null) {
                    link2 = "";
                }
                String link3 = prodObj.optString(
                        StringDecoder.decode("", ""),
                        ""
                );
                if (link3 == null) {
                    link3 = "";
                }
                String link4 = prodObj.optString(
                        StringDecoder.decode("", ""),
                        ""
                );
                if (link4 == null) {
                    link4 = "";
                }

                Listener current = listener;
                if (current != null) {
                    Intrinsics.checkNotNull(version);
                    current.onData(
                            aBoolean,
                            version,
                            link,
                            link2,
                            link3,
                            bBoolean,
                            link4
                    );
                }
            } else {
                postError(StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            StringDecoder.decode("", "");
            // Because processResponse already runs on the main looper, this error is queued again
            // and delivered on a later loop turn, not inline.
            postError("Failed to parse data: " + e.getMessage());
        }
    }

    /**
     * Callable from any thread; the listener is read only when the posted Runnable runs, so a
     * listener set in the meantime still receives the message.
     */
    public final void postError(String message) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                notifyError(CheckAppRemote.this, message);
            }
        });
    }

    /**
     * Throws if either argument is null, and does nothing if no listener is set.
     */
    public static final void notifyError(CheckAppRemote remote, String message) {
        Intrinsics.checkNotNullParameter(remote, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(message, StringDecoder.decode("", ""));
        Listener listener = remote.listener;
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Cancels the coroutine launched by the most recent startFetch, if there was one.
     */
    public final void cancelJob() {
        Job job = this.job;
        if (job != null) {
            job.cancel(null);
        }
    }

    public final void setListener(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    /**
     * Each call overwrites job, so cancelJob can only reach the latest launch. When no network is
     * available, an error is posted and nothing is launched.
     */
    public final void startFetch() {
        if (Logger.isNetworkAvailable(context)) {
            job = BuildersKt.launch(
                    scope,
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    new CheckAppRemote.FetchTask(null)
            );
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    /**
     * vpnType and proxy are passed straight to buildClient to choose the proxy route.
     */
    public CheckAppRemote(Context context, String vpnType, boolean proxy) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(vpnType, StringDecoder.decode("", ""));

        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());

        this.scope =
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));

        this.client = buildClient(vpnType, proxy);
    }

    public static final String readToken() {
        return getRFixTokenUK();
    }

    public static final void runFetch(CheckAppRemote appUpdate) {
        appUpdate.fetchData();
    }

    public static final void handleResponse(CheckAppRemote appUpdate,
                                            String response) {
        appUpdate.processResponse(response);
    }

    public static final void reportError(CheckAppRemote appUpdate, String message) {
        appUpdate.postError(message);
    }

    /**
     * Coroutine body for startFetch. It runs fetchData once on the IO dispatcher and turns any
     * synchronous exception, such as token decryption or URL errors, into an "Error: " message.
     */
    private final class FetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
        int label;

        FetchTask(Continuation completion) {
            super(2, completion);
        }

        @Override
        public final Continuation create(Object value,
                                       Continuation completion) {
            return new CheckAppRemote.FetchTask(completion);
        }

        public final Object invoke(CoroutineScope scope, Continuation completion) {
            return ((CheckAppRemote.FetchTask) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public Object invoke(Object value, Object completion) {
            return invoke((CoroutineScope) value, (Continuation) completion);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // label is 0 on the first resume. Any other value throws, so one instance cannot run
            // its body twice.
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            } else {
                ResultKt.throwOnFailure(result);

                try {
                    runFetch(CheckAppRemote.this);
                } catch (Exception e) {
                    reportError(CheckAppRemote.this,
                            "Error: "
                                    + e.getMessage());
                }

                return Unit.INSTANCE;
            }
        }
    }
}
