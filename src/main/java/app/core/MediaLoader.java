/*
 * Collects photos and videos from the app's image and video folders on the shared executor, sorts
 * them, and numbers them into sections by day. The list comes back on the calling thread through a
 * Handler. A file is kept only if its name ends in jpeg or mp4, its name parses with the pattern
 * yyyyMMddHHmmssSSS, and DateUtil classifies it as a picture or a video. If external storage is
 * not mounted, the callback still fires with an empty list.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.model.MediaItem;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.qvlib.base.QvBaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MediaLoader {
    public MediaLoader(Context context) {
    }

    private void scanDirectory(String dirPath, List<MediaItem> mediaList) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read; that folder
        // then adds nothing.
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }

            if (file.getName().endsWith("jpeg") || file.getName().endsWith("mp4")) {
                String filePath = file.getAbsolutePath();
                MediaItem item = new MediaItem(null, null);
                item.setPath(filePath);
                // The file name must begin with a timestamp in this pattern; only a non-null parse
                // result keeps the file.
                Date date = DateUtil.parseDate(file.getName(), "yyyyMMddHHmmssSSS");
                if (date != null) {
                    try {
                        // Only the day is kept, so files from the same day share one time string
                        // and, later, one section.
                        item.setTime(DateUtil.formatDate(date, "yyyy-MM-dd"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (DateUtil.isPicture(filePath)) {
                        item.setType(0);
                        mediaList.add(item);
                    } else if (DateUtil.isVideo(filePath)) {
                        item.setType(1);
                        mediaList.add(item);
                    }
                }
            }
        }
    }

    public void loadMediaList(MediaListCallback callback) {
        // new Handler() binds to the calling thread's Looper. This method must therefore be called
        // from a thread that has one, and results are delivered there.
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();

                switch (msg.what) {
                    case 1:
                        List<MediaItem> medias = (List<MediaItem>) data.get("result");
                        callback.onMediaListLoaded(medias);
                        break;
                    // Sent when storage is not mounted; the list is empty, but the callback
                    // receives it the same way.
                    case 0:
                        List<MediaItem> mediaList = (List<MediaItem>) data.get("result");
                        callback.onMediaListLoaded(mediaList);
                }
            }
        };
        BackgroundExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String videoDir = ((BellApplication) QvBaseApp.getInstance()).getVideoDir();
                String imageDir = ((BellApplication) QvBaseApp.getInstance()).getImageDir();
                List<MediaItem> mediaList = new ArrayList<MediaItem>();
                boolean isMounted = StorageHelper.getInstance().isExternalMounted();

                if (isMounted) {
                    scanDirectory(videoDir, mediaList);
                    scanDirectory(imageDir, mediaList);
                    // Sort the media list
                    Collections.sort(mediaList, new MediaItemComparator());
                    // Assign section numbers to items with the same time
                    Map<String, Integer> timeMap = new HashMap<String, Integer>();
                    // Each distinct time string takes the next number the first time it appears;
                    // times A, A, B, A give sections 1, 1, 2, 1.
                    int sectionIndex = 1;
                    ListIterator<MediaItem> iterator = mediaList.listIterator();
                    while (iterator.hasNext()) {
                        MediaItem item = iterator.next();
                        String time = item.getTime();
                        if (!timeMap.containsKey(time)) {
                            item.setSection(sectionIndex);
                            timeMap.put(time, sectionIndex);
                            sectionIndex++;
                        } else {
                            item.setSection(timeMap.get(time));
                        }
                    }
                    MessageUtil.sendResult(handler, 1, mediaList);
                } else {
                    MessageUtil.sendResult(handler, 0, mediaList);
                }
            }
        });
    }

    public interface MediaListCallback {
        void onMediaListLoaded(List<MediaItem> mediaList);
    }
}
