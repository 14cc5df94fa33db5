/*
 * Holds a name and an index, both set once in the constructor and only read afterwards.
 */
package unnamed;

// An entry's name and its place in the list.
public class ConfigItem {
    private final String name;
    private final int index;

    public ConfigItem(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
