package app.model;

/**
 * Identifies a channel by id, name and index; an empty key holds nulls and index -1.
 */
public class ChannelKey {
    private String id = null;
    private int index = -1;
    private String name = null;

    public ChannelKey() {
        this.id = null;
        this.name = null;
        this.index = -1;
    }



    /**
     * A null argument gives false; otherwise the argument's id and name must be non-null, since
     * equals is called on them.
     */
    public boolean isSameAs(ChannelKey key) {
        if (key == null) {
            return false;
        }
        return key.getId().equals(getId()) && key.getName().equals(getName()) && key.getIndex() == getIndex();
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
