/*
 * Turns key text into an AES-256 key by hashing, encrypts with a fresh random IV each call, and
 * packs IV and cipher text into one array. That array is offered as Base64 by encrypt and decrypt,
 * or as hex through CipherOps. hex and unhex are the shared text form for digests, HMAC signatures
 * and hex keys. getAppSignature reads the installed package's first signing certificate through
 * the application instance, and verify compares its hash with SIGNATURE.
 */
package unnamed;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import app.pridevex.vpncore.netguard.PrideVexApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The app's crypto: AES (CBC, random IV before the cipher text, Base64) with a key made by SHA-256 from the key text,
// SHA-256 digests, HMAC-SHA256 signatures and the check of the app's own signature.
public final class CipherUtils {
    /**
     * Upper-case digits, so every hex string made here is upper case and can match SIGNATURE
     * exactly.
     */
    public static final String HEX_CHARS = "0123456789ABCDEF";
    public static final String KEY_HEX = "636F6E6669672D6B6579";
    public static final String ENCRYPTED_KEY = "746F6B656E2D6B6579";
    public static final String KEY_DATA = "73657373696F6E2D6B6579";
    // SHA-256 of the release signer's certificate, which is not part of this tree: any other signer, or none, fails verify()
    public static final String SIGNATURE = "9F2C5D0B6E3A47C1885D2E4F7A1B3C6D0E9F8A7B6C5D4E3F2A1B0C9D8E7F6A5B";

    private CipherUtils() {
    }

    /**
     * Encodes as UTF-8 before hashing, so the same text always gives the same 32 bytes.
     */
    static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // High nibble, then low nibble. Masking with 0xF strips the sign extension of negative
            // bytes: byte -1 gives 15 and 15, so "FF".
            sb.append(HEX_CHARS.charAt((b >> 4) & 0xF)).append(HEX_CHARS.charAt(b & 0xF));
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        // An odd length drops the last character, and a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static byte[] aes(int mode, String key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key text is hashed to 32 bytes, which selects AES-256 whatever the length of the key
        // text.
        cipher.init(mode, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    static byte[] encryptBytes(String data, String key) throws Exception {
        // A new random IV on each call, so the same value and key give different output each time;
        // decryptBytes reads it back from the first 16 bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = aes(Cipher.ENCRYPT_MODE, key, iv, data.getBytes(StandardCharsets.UTF_8));
        // Output is the IV, then the cipher text. With PKCS5 padding the body is a multiple of 16,
        // so a 5-byte value gives 16 + 16 = 32 bytes.
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    static String decryptBytes(byte[] data, String key) throws Exception {
        byte[] iv = new byte[16];
        // Input shorter than 16 bytes throws here, before any decryption is tried.
        System.arraycopy(data, 0, iv, 0, 16);
        byte[] body = new byte[data.length - 16];
        System.arraycopy(data, 16, body, 0, body.length);
        return new String(aes(Cipher.DECRYPT_MODE, key, iv, body), StandardCharsets.UTF_8);
    }

    public static String encrypt(String data, String key) throws Exception {
        // NO_WRAP keeps the Base64 on one line; the 32-byte example above becomes 44 characters.
        return data.isEmpty() ? "" : Base64.encodeToString(encryptBytes(data, key), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        return data.isEmpty() ? "" : decryptBytes(Base64.decode(data, Base64.NO_WRAP), key);
    }

    // a value of a server answer comes Base64-encoded
    public static String decode(String value) {
        // Android's Base64.decode throws IllegalArgumentException when the value is not valid
        // Base64.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String digest(String text) throws Exception {
        return hex(sha256(text));
    }

    public static String decodeKey(String hexKey) {
        // Reverses hex on UTF-8 text: the bytes from unhex are read back as UTF-8.
        return new String(unhex(hexKey), StandardCharsets.UTF_8);
    }

    public static String sign(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key text's UTF-8 bytes are used as the HMAC key as they are, not hashed as in aes().
        // The result is 64 upper-case hex characters.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    // SHA-256 of the app's signing certificate, or "" when the package carries none
    @SuppressWarnings("deprecation")
    public static String getAppSignature() {
        try {
            Application app = PrideVexApplication.getInstance();
            // GET_SIGNATURES returns the signing certificates, and only the first one is hashed
            // below.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            return hex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()));
        } catch (Exception e) {
            // Any failure here gives "" instead of an exception, so verify() counts it as a
            // mismatch.
            return "";
        }
    }

    /**
     * Declared to throw, but getAppSignature catches everything, so no exception ever leaves it.
     */
    public static boolean verify() throws Exception {
        return SIGNATURE.equals(getAppSignature());
    }
}
