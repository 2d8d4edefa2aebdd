/*
 * Identifies a channel by id, name and index, compared field by field through isSameAs.
 */
package app.model;

import java.util.Objects;

public class ChannelKey {
    private String id = null;
    private int index = -1;
    private String name = null;

    /**
     * Gives the unset key: null id and name, index -1.
     */
    public ChannelKey() {
        this.id = null;
        this.name = null;
        this.index = -1;
    }



    /**
     * A null argument gives false; null ids and names match only each other.
     */
    public boolean isSameAs(ChannelKey key) {
        if (key == null) {
            return false;
        }
        // Keys built as ("a", null, 2) each match here, but equals and hashCode keep identity, so
        // hash collections see them as distinct.
        return Objects.equals(key.getId(), getId()) && Objects.equals(key.getName(), getName()) && key.getIndex() == getIndex();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public ChannelKey(String id, String name, int index) {
        this.id = id;
        this.name = name;
        this.index = index;
    }
}
