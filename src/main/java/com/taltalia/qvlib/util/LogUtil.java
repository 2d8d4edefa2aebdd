/*
 * Each level method logs to logcat, and then write appends a timestamped line when setLogFile has
 * set a file; setLogFile(null) stops the file part.
 */
package com.taltalia.qvlib.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat logger with one tag. When QvAppReportHelper turns file logging on, every line is also
 * appended to the log file that goes into the report.
 */
public class LogUtil {
    private static final String TAG = "SeeThru";
    private static File logFile;

    public static void setLogFile(File file) {
        logFile = file;
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        write("I", msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        write("D", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        write("E", msg);
    }

    public static void printStackTrace(Throwable t) {
        // Goes through e, so stack traces also reach the file.
        e(Log.getStackTraceString(t));
    }

    /**
     * Synchronized so lines from different threads do not mix; each call opens the file in append
     * mode and closes it again.
     */
    private static synchronized void write(String level, String msg) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            // Reported with Log.e and not e(), because e() would call write again.
            Log.e(TAG, "log file: " + e);
        }
    }
}
