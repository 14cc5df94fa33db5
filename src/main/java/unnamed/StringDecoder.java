/*
 * decode returns text unchanged and never reads key, so any key works.
 */
package unnamed;

public final class StringDecoder {

    private StringDecoder() {
    }

    // The app's texts are kept hidden; they are handed back as they stand.
    public static String decode(String text, String key) {
        return text;
    }
}
