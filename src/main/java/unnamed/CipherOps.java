/*
 * Wraps the CipherUtils AES helpers with hex text instead of Base64. The argument order here is
 * key first, then value, the reverse of CipherUtils. Empty input returns empty without encrypting.
 */
package unnamed;

// AES of the stored values: the cipher text is kept as upper-case hex (IV first), so the value encoding leaves it as is.
public final class CipherOps {

    private CipherOps() {
    }

    public static String encrypt(String key, String value) throws Exception {
        return value.isEmpty() ? "" : CipherUtils.hex(CipherUtils.encryptBytes(value, key));
    }

    public static String decrypt(String key, String data) throws Exception {
        return data.isEmpty() ? "" : CipherUtils.decryptBytes(CipherUtils.unhex(data), key);
    }
}
