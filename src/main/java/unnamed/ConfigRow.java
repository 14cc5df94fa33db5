/*
 * An immutable pair of public final fields whose types the caller chooses.
 */
package unnamed;

// A row of the drag list: its id and the entry's JSON.
public class ConfigRow<K, V> {
    public final K id;
    public final V data;

    public ConfigRow(K id, V data) {
        this.id = id;
        this.data = data;
    }
}
