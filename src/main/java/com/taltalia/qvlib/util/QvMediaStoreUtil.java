/*
 * SaveFile inserts a MediaStore row named after the file, under the folder set by setPath, and
 * then copies the file's bytes into it; false means the row or the copy failed.
 */
package com.taltalia.qvlib.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Copies the app's pictures and videos into the shared gallery (Android Q and later), under a
 * folder named after the app.
 */
public class QvMediaStoreUtil {
    private static String folderName = "";

    public static void setPath(String name) {
        folderName = name;
    }

    public static boolean SaveFile(Context context, File file) {
        // Only the end of the name decides: clip.mp4 goes to Movies as video/mp4, and photo.jpg or
        // any other name goes to Pictures as image/jpeg.
        boolean video = file.getName().endsWith("mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        // RELATIVE_PATH is a MediaStore column from Android Q on.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + File.separator + folderName);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the row could not be created.
        if (uri == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
            return true;
        } catch (Exception e) {
            LogUtil.e("save to gallery: " + e);
            return false;
        }
    }
}
