package app.model;

import java.io.Serializable;

/**
 * A picture (type 0) or video (type 1) in the app's folders: its path, its day (yyyy-MM-dd) and
 * the number of the date section it is shown under.
 */
public class MediaItem implements Serializable {
    private String path;
    private String time;
    private int type;
    private int section;

    public MediaItem(String path, String time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
