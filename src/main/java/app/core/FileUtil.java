/*
 * Small file helpers: attach a file to a share intent, test whether a directory is empty, and
 * create a directory path.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.taltalia.qvlib.util.LogUtil;

import java.io.File;

public class FileUtil {

    public static void attachFile(Context context, Intent intent, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            // A missing file leaves the intent without EXTRA_STREAM; the older branch below
            // attaches the path without checking.
            if (!file.exists()) {
                LogUtil.i("file not found");
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.godrej.seethru.file_provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            Uri uri = Uri.parse("file://" + filePath);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
    }

    public static boolean isEmptyDirectory(String directoryPath) {
        // Starts true, so a path that is not a directory or does not exist also counts as empty.
        // Only a directory with at least one entry gives false.
        boolean flag = true;
        File dir = new File(directoryPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null && children.length > 0) {
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    public static void ensureDirectory(String directoryPath) {
        File f = new File(directoryPath);
        if (!f.exists()) {
            LogUtil.d("FileUtils file not exist");
            f.mkdirs();
        }
        LogUtil.d("FileUtils file exist");
    }
}
