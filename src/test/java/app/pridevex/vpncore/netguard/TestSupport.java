package app.pridevex.vpncore.netguard;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;
import app.pridevex.vpncore.netguard.service.PrideVexService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppUtils;
import unnamed.VpnState;

// Starts the main screen as Android would: the service it binds is created and hands over its binder.
final class TestSupport {

    private TestSupport() {
    }

    // lets the main looper run until done holds, for at most four seconds
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static SharedPreferences store() {
        return PrideVexApplication.getAppPreferences();
    }

    static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PrideVexService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(PrideVexService.class, bind).create().get().onBind(bind));
    }

    static ActivityController<OpenVPNClient> launchMain() {
        AppUtils.updateState("", "", 0, VpnState.DISCONNECTED);
        bindService();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        ShadowLooper.idleMainLooper();
        while (Shadows.shadowOf(app).getNextStartedService() != null) {
            // the services the screen starts on its own are not what a test looks for
        }
        return controller;
    }
}
