package app.pridevex.vpncore.netguard;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import app.pridevex.vpncore.netguard.activities.OpenVPNClient;
import app.pridevex.vpncore.netguard.service.PrideVexService;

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

    static SharedPreferences store() {
        return PrideVexApplication.getAppPreferences();
    }

    static ActivityController<OpenVPNClient> launchMain() {
        AppUtils.updateState("", "", 0, VpnState.DISCONNECTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, PrideVexService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(PrideVexService.class, bind).create().get().onBind(bind));
        ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        ShadowLooper.idleMainLooper();
        while (Shadows.shadowOf(app).getNextStartedService() != null) {
            // the services the screen starts on its own are not what a test looks for
        }
        return controller;
    }
}
