/*
 * Pairs a name with an int count, both set only by the constructor and read through getters.
 */
package app.model;

public class CountedName {
    private int count;
    private String name;

    public CountedName(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public String getName() {
        return this.name;
    }
}
