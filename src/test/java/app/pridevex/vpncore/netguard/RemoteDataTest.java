/*
 * Tests of data the app fetches or imports: the update check against a local MockWebServer, its
 * error and thread behaviour, the update dialog, profile download from the drawer, import of a
 * picked file, and the round trips of the stored-value codings. The service token is set before
 * every test and the update token only where the check should reach the mock server; both are
 * cleared afterwards so they do not leak between tests. payload builds a profile body the way the
 * download reads it, and TestSupport.await waits for the background work.
 */
package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;
import app.pridevex.vpncore.netguard.utils.CheckAppRemote;
import app.pridevex.vpncore.netguard.utils.FileUtils;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CipherUtils;
import unnamed.StringConstants;
import unnamed.TransformHandler;
import unnamed.Transformer;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {
    private static final String MASTER_KEY = "12345678-master";
    /**
     * A fresh server per test instance, started before each test and shut down after it.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void settings() throws Exception {
        server.start();
        System.setProperty("pridevex.serviceToken", CipherUtils.encrypt(MASTER_KEY, FileUtils.hexToString(CipherUtils.ENCRYPTED_KEY)));
    }

    private void pointTheUpdateCheckHere() throws Exception {
        // The update check's address is the mock server's /check, stored encrypted in the form the
        // app reads.
        System.setProperty("pridevex.updateToken", CipherUtils.encrypt(server.url("/check").toString(), FileUtils.hexToString(CipherUtils.KEY_HEX)));
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        System.clearProperty("pridevex.serviceToken");
        System.clearProperty("pridevex.updateToken");
    }

    // the profile as the server sends it: the JSON turned twice, encrypted with the key prefix, then encoded
    private static String payload(String json) throws Exception {
        String prefix = FileUtils.getKeyPrefix();
        // The key prefix doubles as the shift, so it must be a decimal number or parseInt throws.
        int shift = Integer.parseInt(prefix);
        Transformer transformer = new Transformer();
        transformer.setHandler(new TransformHandler());
        String turned = transformer.transform(transformer.transform(json, -shift), -shift);
        return FileUtils.encodeIdSafely(CipherUtils.encrypt(turned, prefix));
    }

    @Test
    public void updateCheckSavesTheServedAccountData() throws Exception {
        pointTheUpdateCheckHere();
        // The body maps the package name to an object holding the URL that the app is expected to
        // store.
        server.enqueue(new MockResponse().setBody("{\"app.pridevex.vpncore.netguard\":{\"\":\"https://example.test/\"}}"));
        TestSupport.launchMain();
        // Waits for the background check to store the URL; the same value is then expected under
        // the server-name key.
        TestSupport.await(() -> "https://example.test/".equals(TestSupport.store().getString(StringConstants.KEY_REMOTE_URL, "")));
        assertEquals("https://example.test/", TestSupport.store().getString(StringConstants.KEY_SERVER_NAME, ""));
    }

    @Test
    public void updateCheckReportsAnHttpErrorThenHandsItsDataOverOnTheMainThread() throws Exception {
        pointTheUpdateCheckHere();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"app.pridevex.vpncore.netguard\":{\"\":\"https://example.test/\"}}"));
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<Boolean> dataOnMainThread = new AtomicReference<>();
        // Used directly, without a screen, so the listener's calls can be checked one fetch at a
        // time.
        CheckAppRemote remote = new CheckAppRemote(RuntimeEnvironment.getApplication(), "", false);
        remote.setListener(new CheckAppRemote.Listener() {
            @Override
            public void onData(boolean enabled, String version, String encrypted, String changelog, String extractProc, boolean keyIv, String link0) {
                dataOnMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        // The first fetch takes the queued 500: onError gets "HTTP error: 500" and onData is never
        // called.
        remote.startFetch();
        TestSupport.await(() -> error.get() != null);
        assertEquals("HTTP error: 500", error.get());
        assertNull(dataOnMainThread.get());
        // The second fetch takes the good body, and onData runs on the main looper's thread.
        remote.startFetch();
        TestSupport.await(() -> dataOnMainThread.get() != null);
        assertTrue(dataOnMainThread.get());
    }

    @Test
    public void aNewerVersionShowsItsMessageAndAnErrorShowsNothing() throws Exception {
        pointTheUpdateCheckHere();
        server.enqueue(new MockResponse().setResponseCode(500));
        TestSupport.launchMain();
        // After the request arrives, 200 ms lets the failed answer be handled and idling the main
        // looper runs anything it posted, so a dialog would exist by now.
        TestSupport.await(() -> server.getRequestCount() == 1);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());

        // A version of "9.9" with the package's flag set to "true" makes the next launch show the
        // update dialog titled with that version.
        server.enqueue(new MockResponse().setBody("{\"\":\"9.9\",\"app.pridevex.vpncore.netguard\":{\"\":\"true\"}}"));
        TestSupport.launchMain();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                && "9.9".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.text_title)).getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // the update check's answer names the profile's address, then the drawer's Update asks for the profile
    private OpenVPNClient downloadFromTheDrawer(String profile) throws Exception {
        pointTheUpdateCheckHere();
        String address = server.url("/profile").toString();
        // The check answers with /profile as the profile's address; the download then takes the
        // next queued body.
        server.enqueue(new MockResponse().setBody("{\"app.pridevex.vpncore.netguard\":{\"\":\"" + address + "\"}}"));
        TestSupport.store().edit().putString("servers", "[{\"\":\"Alpha\"}]").apply();
        OpenVPNClient screen = TestSupport.launchMain().get();
        // Waits until the address is stored, so the profile body queued next is what Update
        // fetches.
        TestSupport.await(() -> address.equals(TestSupport.store().getString(StringConstants.KEY_REMOTE_URL, "")));
        server.enqueue(new MockResponse().setBody(payload(profile)));
        NavigationView drawer = screen.findViewById(ViewIds.navView);
        MenuItem update = drawer.getMenu().findItem(ViewIds.nav_update);
        screen.onNavigationItemSelected(update);
        return screen;
    }

    @Test
    public void aNewerProfileIsMergedAndSaved() throws Exception {
        OpenVPNClient screen = downloadFromTheDrawer("{\"\":[{\"\":\"Gamma\"}]}");
        // Once the merged list is saved, the label shows Gamma and the list is also kept under
        // fileName77.
        TestSupport.await(() -> TestSupport.store().getString("servers", "").contains("Gamma"));
        assertEquals("Gamma", ((TextView) screen.findViewById(ViewIds.countryLabel)).getText().toString());
        assertEquals("[{\"\":\"Gamma\"}]", TestSupport.store().getString(StringConstants.fileName77, ""));
    }

    @Test
    public void anOlderProfileChangesNothing() throws Exception {
        // With a list already stored under fileName77, the same download leaves the servers
        // unchanged.
        TestSupport.store().edit().putString(StringConstants.fileName77, "[{\"\":\"Zeta\"}]").apply();
        downloadFromTheDrawer("{\"\":[{\"\":\"Gamma\"}]}");
        // Both requests done, plus 200 ms and a looper run, so any save would have happened before
        // the check.
        TestSupport.await(() -> server.getRequestCount() == 2);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("[{\"\":\"Alpha\"}]", TestSupport.store().getString("servers", ""));
    }

    @Test
    public void aPickedFileIsImported() throws Exception {
        File picked = File.createTempFile("config", ".json");
        Files.write(picked.toPath(), "{\"\":[{\"\":\"Delta\"}]}".getBytes());
        TestSupport.store().edit().putString("servers", "[{\"\":\"Alpha\"}]").apply();
        OpenVPNClient screen = TestSupport.launchMain().get();
        // Request code 2 with a file URI, delivered as the file picker's result.
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.store().getString("servers", "").contains("Delta"));
    }

    @Test
    public void storedValuesRoundTripThroughTheirCodings() throws Exception {
        FileUtils.init(RuntimeEnvironment.getApplication());
        // An empty value survives the round trip, and a real one is encrypted to something
        // different and back.
        assertEquals("", FileUtils.decryptValue(FileUtils.encryptValue("")));
        String secret = FileUtils.encryptValue("host.example:443");
        assertNotEquals("host.example:443", secret);
        assertEquals("host.example:443", FileUtils.decryptValue(secret));
        assertEquals("tunnel-Key_9", FileUtils.hexToString(FileUtils.stringToHex("tunnel-Key_9")));
        assertEquals("Mixed text 42", FileUtils.unscrambleText(FileUtils.scrambleText("Mixed text 42")));
        assertEquals("abcXYZ-019", FileUtils.getDecodedId(FileUtils.encodeIdSafely("abcXYZ-019")));
    }
}
