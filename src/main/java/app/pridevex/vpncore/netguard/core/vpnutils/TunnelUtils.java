/*
 * Holds a static rotation index and random source that restartRotateAndRandom puts back to 0 and a
 * fresh Random.
 */
package app.pridevex.vpncore.netguard.core.vpnutils;

import java.util.Random;

// The rotation of the tunnel's hosts and its random source start afresh with each connection.
public final class TunnelUtils {
    private static int rotation;
    private static Random random = new Random();

    private TunnelUtils() {
    }

    public static void restartRotateAndRandom() {
        rotation = 0;
        random = new Random();
    }
}
