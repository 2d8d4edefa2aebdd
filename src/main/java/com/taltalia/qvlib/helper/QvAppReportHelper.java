package com.taltalia.qvlib.helper;

import android.os.Build;

import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Collects the app log into a report file that the user can send. With file logging on, LogUtil
 * writes every line to app.log in the report folder.
 */
public class QvAppReportHelper {
    private static final QvAppReportHelper INSTANCE = new QvAppReportHelper();
    private BuildInfo buildInfo;

    public interface BuildInfo {
        String get();
    }

    public static QvAppReportHelper getInstance() {
        return INSTANCE;
    }

    public void initLogUtil(boolean enableFileLog, BuildInfo buildInfo) {
        this.buildInfo = buildInfo;
        new File(getOutPath()).mkdirs();
        LogUtil.setLogFile(enableFileLog ? getLogFile() : null);
    }

    public String getOutPath() {
        return QvBaseApp.getInstance().getFilesDir() + File.separator + "report";
    }

    private File getLogFile() {
        return new File(getOutPath(), "app.log");
    }

    /**
     * Writes report_yyyyMMddHHmmss.txt (build info, phone, then the log so far) off the main
     * thread and emits its name.
     */
    public Observable<String> generateReportFile() {
        return Observable.fromCallable(() -> {
            String name = "report_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt";
            File dir = new File(getOutPath());
            dir.mkdirs();
            try (FileWriter writer = new FileWriter(new File(dir, name))) {
                writer.write(buildInfo != null ? buildInfo.get() : "");
                writer.write("\nPhone: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + "\n\n");
                File log = getLogFile();
                if (log.exists()) {
                    writer.write(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
                }
            }
            return name;
        }).subscribeOn(Schedulers.io());
    }
}
