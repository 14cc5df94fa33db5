package unnamed;

import android.util.Base64;

// Opens the outer layer of a downloaded or bundled payload: AES as in CipherUtils, keyed by the key prefix.
public final class CryptoHelper {

    private CryptoHelper() {
    }

    public static String decryptText(String data, String key) throws Exception {
        return data.isEmpty() ? "" : CipherUtils.decryptBytes(Base64.decode(data, Base64.NO_WRAP), key);
    }
}
