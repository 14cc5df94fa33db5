/*
 * Builds a same-length string by shifting each character through the handler.
 */
package unnamed;

// Shifts the text's characters through the handler's alphabet; a negative shift undoes a positive one.
public class Transformer {
    private TransformHandler handler;

    public void setHandler(TransformHandler handler) {
        this.handler = handler;
    }

    /**
     * Call setHandler first; handler starts null and is used for every character.
     */
    public String transform(String text, int shift) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(handler.shift(text.charAt(i), shift));
        }
        return sb.toString();
    }
}
