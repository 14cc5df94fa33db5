package unnamed;

import javax.crypto.Cipher;

// AES of the stored values: the cipher text is kept as upper-case hex (IV first), so the value encoding leaves it as is.
public final class CipherOps {

    private CipherOps() {
    }

    public static String encrypt(String key, String value) throws Exception {
        return value.isEmpty() ? "" : CipherUtils.hex(CipherUtils.encryptBytes(value, key));
    }

    public static String decrypt(String key, String data) throws Exception {
        if (data.isEmpty()) {
            return "";
        }
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        return CipherUtils.decryptBytes(bytes, key);
    }
}
