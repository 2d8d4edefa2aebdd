package com.taltalia.qvlib.util;

import java.io.File;

public class QvFileUtils {

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean mkdir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
