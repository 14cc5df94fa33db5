/*
 * Forwards to CipherUtils.decrypt with data first and key second; empty data returns empty.
 */
package unnamed;

// Opens the outer layer of a downloaded or bundled payload: AES as in CipherUtils, keyed by the key prefix.
public final class CryptoHelper {

    private CryptoHelper() {
    }

    public static String decryptText(String data, String key) throws Exception {
        return CipherUtils.decrypt(data, key);
    }
}
