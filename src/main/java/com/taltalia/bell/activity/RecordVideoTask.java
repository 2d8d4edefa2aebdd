/*
 * Toggles video recording on the preview screen once the permission request succeeds, all while
 * holding PreviewActivity.lockObject. If the data source is already recording, it stops the
 * recording and the timer, unless the chronometer still reads 00:00 or 00:01, in which case the
 * tap is ignored. Otherwise, in any mode but -1 and 2, it starts recording to a time-named .mp4 in
 * the app's video folder and restarts the on-screen timer.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BellApplication;

import glnk.media.GlnkDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class RecordVideoTask extends PreviewActivity.PermissionTask {
    final PreviewActivity previewActivity;
    RecordVideoTask(PreviewActivity activity, Context context) {
        // Qualified super call, needed because PermissionTask is an inner class of PreviewActivity
        // and must be bound to that activity.
        activity.super(context);
        this.previewActivity = activity;
    }

    @Override
    public void onRequestPermissionSuccess() {
        super.onRequestPermissionSuccess();
        synchronized (PreviewActivity.lockObject) {
            // Fetched again on each run so the task uses the current player's data source; player
            // must be non-null here.
            previewActivity.dataSource = (GlnkDataSource) previewActivity.player.getDataSource();
            if (previewActivity.dataSource.isRecordingVideo()) {

                if (previewActivity.recordChronometer.getText().toString().equals("00:00")
                   || previewActivity.recordChronometer.getText().toString().equals("00:01")) {
                 // do nothing
                } else {
                    previewActivity.stopRecordVideo(previewActivity.dataSource);
                    previewActivity.stopRecordingTimer();
                }
            } else if (previewActivity.previewMode == -1) {
                return;
            } else if (previewActivity.previewMode == 2) {
                // 此模式下不能录像
                previewActivity.showToast(previewActivity.getString(R.string.DM_CAN_NOT_VIDEO_PICTURE));
                return;
            } else {
                // The file name is the current time down to milliseconds in yyyyMMddHHmmssSSS
                // form, so taps in different milliseconds write different files.
                String recordPath = ((BellApplication) previewActivity.getApplication()).getVideoDir()
                        + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date(System.currentTimeMillis()))
                        + ".mp4";

                previewActivity.dataSource.startRecordVideo(2, recordPath);
                previewActivity.btnRecord.setBackgroundResource(R.drawable.play_video_btn_sel);
                previewActivity.horizontalRecordBtn.setBackgroundResource(R.drawable.btn_full_screen_record_select);
                previewActivity.recordingTimeShow.setVisibility(View.VISIBLE);
                // Base is now, so the timer starts at 00:00 and the early-stop guard above covers
                // its first two displayed seconds.
                previewActivity.recordChronometer.setBase(SystemClock.elapsedRealtime());
                previewActivity.recordChronometer.start();
            }
        }
    }
}
