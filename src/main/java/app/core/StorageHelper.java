/*
 * Eager singleton that reports whether primary external storage is mounted, and gives its absolute
 * path only then.
 */
package app.core;

import android.os.Environment;

public class StorageHelper {

    private static StorageHelper instance = new StorageHelper();

    private StorageHelper() {
    }

    public static StorageHelper getInstance() {
        return instance;
    }

    public String getExternalPath() {
        // Null when storage is not mounted.
        return isExternalMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    public boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
