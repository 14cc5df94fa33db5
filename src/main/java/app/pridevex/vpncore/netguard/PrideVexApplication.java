/*
 * Keeps the running Application in a static field assigned in onCreate, where MMKV is also
 * initialized, and serves static access to two preference stores and to string resources through
 * that field. Every static getter dereferences it, so none may be called before onCreate has run.
 */
package app.pridevex.vpncore.netguard;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.pridevex.vpncore.netguard.activities.MmkvInstanceProvider;

import com.tencent.mmkv.MMKV;

public class PrideVexApplication extends Application {
    private static PrideVexApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        MMKV.initialize(this);
    }

    public static PrideVexApplication getInstance() {
        return app;
    }

    public static SharedPreferences getDefaultPreferences() {
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getAppPreferences() {
        return MmkvInstanceProvider.INSTANCE.invoke();
    }

    public static String getResourceString(int resId) {
        return app.getString(resId);
    }
}
