/*
 * Provides static helpers for reading and writing text from assets, app-private files, raw
 * resources and content URIs, plus a chain of native and Java transforms used to decode stored
 * values and payloads. The shared SharedPreferences and editor are static and set only when the
 * singleton is built, so init or getInstance must run before any helper that touches preferences.
 * The native library loads in the static initializer, before any native method can be called.
 * Payload decoding runs a file through the native Dex step, then CryptoHelper keyed by
 * getKeyPrefix, then two passes of Transformer.
 */
package app.pridevex.vpncore.netguard.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.netguard.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Scanner;

import unnamed.AppUtils;
import unnamed.CipherOps;
import unnamed.CipherUtils;
import unnamed.CryptoHelper;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.TransformHandler;
import unnamed.Transformer;

public class FileUtils {
    /**
     * Fills the shared static prefs and editor that the static helpers read, so every new instance
     * overwrites them with a fresh editor.
     */
    public FileUtils () {
        prefs = PrideVexApplication.getDefaultPreferences();

        prefsEditor = prefs.edit();
    }

    public static String getServiceToken (Context context) {
        return getServiceFixTokenAK(context);
    }

    /**
     * getInstance comes first because saveServiceToken writes through prefsEditor, which is null
     * until the constructor has run.
     */
    public static void init(Context context) {
        getInstance();
        saveServiceToken(context);
    }

    /**
     * Writes the native token only when it differs from the stored one, and apply() persists it
     * asynchronously. Any exception, including a null prefs before init, is swallowed, so nothing
     * is saved in that case.
     */
    public static void saveServiceToken (Context context){
        try {
            if (!getServiceToken(context).equals(prefs.getString(StringConstants.KEY_SERVICE_TOKEN, StringDecoder.decode("", "")))){
                prefsEditor.putString(StringConstants.KEY_SERVICE_TOKEN, getServiceToken(context)).apply();
            }
        } catch (Exception e) {};
    }

    /**
     * Static state shared by all callers; it stays null until getInstance or init has run.
     */
    public static FileUtils instance;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Both readers pass a limit of 0, which turns off the size check in readStreamWithLimit and
     * reads the whole stream.
     */
    public static String readAssetText (Context context, String filename) throws IOException { return readStreamWithLimit(context.getResources().getAssets().open(filename), 0, filename); }
    public static String readInternalFileText (Context context, String filename) throws IOException { return readStreamWithLimit(context.openFileInput(filename), 0, filename); }

    public static String decodeIdSafely(String value){
        // Null or empty input returns "" without calling into native code.
        return value == null || value.isEmpty() ? "" : decodeID(value);
    }

    public static String getDecodedId(String value){
        return decodeIdSafely(value);
    }

    public static String encodeIdSafely(String value){
        return value == null || value.isEmpty() ? "" : encodeID(value);
    }

    public static String decodeDexValue(String decodeDex){
        return decodeDex == null || decodeDex.isEmpty() ? "" : Dex(decodeDex);
    }

    public static String decodeDezValue(String decodeDez){
        return decodeDez == null || decodeDez.isEmpty() ? "" : Dez(decodeDez);
    }

    public static String stringToHex(String s) {
        return bytesToHex(s.getBytes());
    }

    /**
     * Each pair of characters becomes one byte, using each character's index in HEX_CHARS: (high *
     * 16 + low) & 0xff. With an odd length the last character is ignored, because length / 2
     * rounds down.
     */
    public static String hexToString(String s) {
        String hexChars = CipherUtils.HEX_CHARS;
        char[] chars = s.toCharArray();
        int length = s.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (hexChars.indexOf(chars[pos]) * 16 + hexChars.indexOf(chars[pos + 1]) & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Each byte is masked to 0..255, then split into its high and low nibble. For example, byte -1
     * gives v = 255, so hexArray[15] is appended twice. HEX_CHARS needs at least 16 characters.
     */
    public static String bytesToHex(byte[] b) {
        final char[] hexArray = CipherUtils.HEX_CHARS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (byte by : b) {
            int v = by & 0xFF;
            sb.append(hexArray[v >> 4]);
            sb.append(hexArray[v & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Takes the first four hex digits, meaning the first two bytes of the key's default-charset
     * encoding. A key that encodes to fewer than two bytes makes substring throw.
     */
    public static String getKeyPrefix(){
        return stringToHex(loadStoredKey()).substring(0,4);
    }

    /**
     * Decrypts the stored token with a key rebuilt by hex-decoding CipherUtils.ENCRYPTED_KEY. Any
     * failure is rethrown unchecked, so callers such as getKeyPrefix fail with a RuntimeException
     * rather than a fallback value.
     */
    public static String loadStoredKey() {
        try {
            String storedEncryptedKey = prefs.getString(StringConstants.KEY_SERVICE_TOKEN, StringDecoder.decode("", ""));
            return CipherUtils.decrypt(storedEncryptedKey, hexToString(CipherUtils.ENCRYPTED_KEY));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getMasterKey(){
        return  loadStoredKey();
    }

    /**
     * A copy in the files directory takes precedence over the bundled asset with the same name, so
     * a downloaded file overrides the packaged one. On any error it shows a Toast and returns
     * null.
     */
    public static String readDecryptedFile(AppCompatActivity activity, String file) {
        try {
            File mFile = new File(activity.getFilesDir(), file);
            BufferedReader reader;
            if(mFile.exists())
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(mFile)));
            else
                reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(file)));

            StringBuilder sb = new StringBuilder();
            char[] buf = new char[0x400];

            int read;
            while ((read = reader.read(buf, 0, buf.length)) > 0) sb.append(buf, 0, read);
            return decryptPayload(sb.toString());

        } catch (Exception e) {
            Toast.makeText(activity, StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Chains native Dex decoding, CryptoHelper decryption keyed by the key prefix, then
     * decryptWithKey. Any exception, including a key prefix that is not decimal, yields "".
     */
    public static String decryptPayload(String value) {
        try {
            String data = CryptoHelper.decryptText(decodeDexValue(value), getKeyPrefix());
            return data.isEmpty() ? "" : decryptWithKey(data);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptWithKey(String encryptedData) {
        Transformer transformSystem = new Transformer();
        transformSystem.setHandler(new TransformHandler());
        // Integer.parseInt succeeds only if all four hex digits of the prefix are 0-9; otherwise
        // it throws a NumberFormatException. For example, a prefix of "3132" gives a shift of
        // 3132.
        int shiftVal = Integer.parseInt(getKeyPrefix());
        String temp = transformSystem.transform(encryptedData, shiftVal);
        // The transform runs twice with the same shift: the second pass takes the output of the
        // first.
        return transformSystem.transform(temp, shiftVal);
    }

    public static String decryptValue(String value) {
        // The key is built outside the try, so a failure in getMasterKey propagates. A null value,
        // by contrast, is caught and returns the fallback string.
        String key = StringDecoder.decode("", "") + getMasterKey();
        try {
            return value.isEmpty() ? "" : CipherOps.decrypt(key, decodeDezValue(value));
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    // Rotates letters by 7; letters that are neither upper- nor lower-case are dropped
    public static String rotateLetters(String input) {
        StringBuilder sb = new StringBuilder();
        char[] plain = input.toCharArray();
        for (char character : plain) {
            if (Character.isLetter(character)) {
                if (Character.isUpperCase(character)) {
                    character = (char) ('A' + (character - 'A' + 7) % 26);
                } else if (Character.isLowerCase(character)) {
                    character = (char) ('a' + (character - 'a' + 7) % 26);
                } else {
                    continue;
                }
            }
            sb.append(character);
        }
        return sb.toString();
    }

    /**
     * A maxLength of 0 or less disables the limit. The check runs after each chunk of up to 4096
     * chars, so the exception fires as soon as the total passes the limit. The stream is closed in
     * every case, including when the limit is exceeded.
     */
    public static String readStreamWithLimit(InputStream inputStream, long maxLength, String filename) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[0x1000];

            int read;
            while ((read = reader.read(buf, 0, buf.length)) > 0) {
                sb.append(buf, 0, read);
                if (maxLength > 0 && sb.length() > maxLength) {
                    throw new FileTooLargeException(filename, maxLength);
                }
            }
            return sb.toString();
        } finally {
            inputStream.close();
        }
    }

    // XORs with the key, then rotates digits by 6 and letters by 18
    public static char scrambleChar(char c, int pos, String key) {
        // The key index wraps with pos % key.length(). For example, c = 'A' (65) XOR key char 'B'
        // (66) gives 3, which falls in no range below and is returned unchanged.
        char result = (char) (c ^ key.charAt(pos % key.length()));

        if (result >= '0' && result <= '9') {
            // Each rotation maps its range onto itself; for example, '7' becomes (7 + 6) % 10 = 3,
            // giving '3'. This is what lets unscrambleChar recover the XOR result exactly.
            int offset = (result - '0' + 6) % 10;
            result = (char) ('0' + offset);
        } else if (result >= 'a' && result <= 'z') {
            // For example, 'c' becomes (2 + 18) % 26 = 20, giving 'u'.
            int offset = (result - 'a' + 18) % 26;
            result = (char) ('a' + offset);
        } else if (result >= 'A' && result <= 'Z') {
            int offset = (result - 'A' + 18) % 26;
            result = (char) ('A' + offset);
        }

        return result;
    }

    // Inverse of scrambleChar: rotates back, then XORs with the key
    public static char unscrambleChar(char c, int pos, String key) {
        char result = c;

        if (result >= '0' && result <= '9') {
            // Adding 10 (or 26 below) before the modulo keeps the offset non-negative. For
            // example, 'u' gives (20 - 18 + 26) % 26 = 2, which is 'c' again.
            int offset = (result - '0' - 6 + 10) % 10;
            result = (char) ('0' + offset);
        } else if (result >= 'a' && result <= 'z') {
            int offset = (result - 'a' - 18 + 26) % 26;
            result = (char) ('a' + offset);
        } else if (result >= 'A' && result <= 'Z') {
            int offset = (result - 'A' - 18 + 26) % 26;
            result = (char) ('A' + offset);
        }

        return (char) (result ^ key.charAt(pos % key.length()));
    }

    public static String scrambleText(String input) {
        StringBuilder result = new StringBuilder();
        // The master key must have at least four characters, or substring throws. The same key
        // construction must be used in unscrambleText for the round trip to work.
        String key = StringDecoder.decode("", "") + getMasterKey().substring(0, 4).toUpperCase();

        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);
            result.append(scrambleChar(c, i, key));
        }

        return result.toString();
    }

    public static String getScrambledText(String input) {
        return scrambleText(input);
    }

    public static String unscrambleText(String input) {
        StringBuilder result = new StringBuilder();
        String key = StringDecoder.decode("", "") + getMasterKey().substring(0, 4).toUpperCase();

        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);
            result.append(unscrambleChar(c, i, key));
        }

        return result.toString();
    }

    static {
        // Runs once, when the class is initialized. If loading fails, an error is thrown, so no
        // member of this class can be used.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * Implemented in the library loaded above; these back the ID, Dex, Dez and service-token
     * helpers.
     */
    private static native String decodeID(String decryptedID);
    private static native String encodeID(String decryptedID);
    private static native String Dex(String decodedDex);
    private static native String Dez(String decodedDez);
    private static native String getServiceFixTokenAK(Context context);

    public static class FileTooLargeException extends IOException {
        public FileTooLargeException(String filename, long maxLength) {
            // The message is formatted from a string resource with the file name and the limit.
            super(String.format(PrideVexApplication.getResourceString(StringRes.fileTooLargeFormat), filename, maxLength));
        }
    }

    public static void writeInternalFile (Context context, String filename, String string) throws IOException {
        // MODE_PRIVATE replaces any existing file, and the text is written in the platform default
        // charset.
        FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            fos.write(string.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * Returns false and logs the error instead of throwing if the service lookup or clip write
     * fails.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ((ClipboardManager) context.getSystemService(StringDecoder.decode("", "")))
                    .setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), text));
            return true;
        } catch (Exception e) {
            AppUtils.logError(e.getMessage());
            return false;
        }
    }

    /**
     * Appends one decoded unit per input character, so the output length tracks the input; empty
     * input gives "".
     */
    public static String maskString (String input) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            result.append(StringDecoder.decode("", ""));
        }
        return result.toString();
    }

    /**
     * Copies a fixed asset into the files directory, overwriting any existing copy, in 1 KB
     * chunks. Returns null if opening, reading or writing fails.
     */
    public static File copyAssetToFilesDir(Context context) {
        try {
            File jniFile = new File(context.getFilesDir(), StringDecoder.decode("", ""));
            InputStream inputStream = context.getAssets().open(StringDecoder.decode("", ""));
            OutputStream outputStream = new FileOutputStream(jniFile);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            return jniFile;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getParentPath(String path) {
        if (path != null) {
            // Returns null for a null path or for a path that has no parent component.
            return new File(path).getParent();
        } else {
            return null;
        }
    }

    /**
     * Returns false when either path is null; otherwise returns the result of File.renameTo.
     */
    public static boolean renameFile(String srcPath, String destPath) {
        if (srcPath != null && destPath != null) {
            File file = new File(srcPath);
            return file.renameTo(new File(destPath));
        } else {
            return false;
        }
    }

    /**
     * As in decryptValue, a failure in getMasterKey propagates, while a failure in CipherOps
     * returns the fallback string.
     */
    public static String encryptValue(String value) {
        String key = StringDecoder.decode("", "") + getMasterKey();
        try {
            return CipherOps.encrypt(key, value);
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    public static String readRawResource(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        Scanner scanner = new Scanner(inputStream, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder result = new StringBuilder();
        // Tokens are joined with nothing between them, so whatever the delimiter matches is left
        // out of the result.
        while (scanner.hasNext()) {
            result.append(scanner.next());
        }
        scanner.close();
        return result.toString();
    }

    public static String readTextFromUri(Context context, Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));

            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing "\n". On an IOException, the
                // text read so far is returned.
                stringBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

    // Singleton pattern
    public static FileUtils getInstance () {
        // The instance is created lazily on first call; creating it also fills the static prefs
        // fields.
        if (instance == null)
            instance = new FileUtils();

        return instance;
    }
}
