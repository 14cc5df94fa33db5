// Stand-in for the v2ray speed test helpers of the larger program: a ping is a real timed HTTP request.
package com.v2ray.ang.util;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppUtils;

public class SpeedtestUtil {
    // the address that testConnection times; a setting, so that runs and tests point it at this machine
    public static final String TEST_URL_PROPERTY = "pridevex.testUrl";

    // milliseconds the request took, or -1 when it failed; timeout in seconds
    public static long getPing(String url, String timeout) {
        long start = System.currentTimeMillis();
        try {
            int millis = (int) (Double.parseDouble(timeout) * 1000);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(millis);
            connection.setReadTimeout(millis);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code > 0 ? System.currentTimeMillis() - start : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void testConnection(Context context, boolean connected) {
        String url = System.getProperty(TEST_URL_PROPERTY, "http://connectivitycheck.gstatic.com/generate_204");
        if (connected) {
            new Thread(() -> AppUtils.logMessage(url + " " + getPing(url, "5") + " ms")).start();
        }
    }

    // no delays are kept: each ping is timed afresh
    public static void clearDelays() {
    }
}
