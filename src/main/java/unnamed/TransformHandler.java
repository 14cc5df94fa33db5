/*
 * Shifts one printable ASCII character cyclically within 32 to 126.
 */
package unnamed;

// The alphabet of the Transformer: the printable ASCII characters; others pass unchanged.
public class TransformHandler {
    private static final int FIRST = 32;
    private static final int SIZE = 95;

    char shift(char c, int shift) {
        if (c < FIRST || c >= FIRST + SIZE) {
            return c;
        }
        // Wraps with floorMod: '~' shifted by 1 gives ' ', and ' ' shifted by -1 gives '~'.
        return (char) (FIRST + Math.floorMod(c - FIRST + shift, SIZE));
    }
}
