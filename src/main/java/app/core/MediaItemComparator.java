package app.core;

import java.io.File;
import java.util.Comparator;

import app.model.MediaItem;

/**
 * Newest first: file names are their capture time (yyyyMMddHHmmssSSS).
 */
public class MediaItemComparator implements Comparator<MediaItem> {
    @Override
    public int compare(MediaItem a, MediaItem b) {
        return new File(b.getPath()).getName().compareTo(new File(a.getPath()).getName());
    }
}
