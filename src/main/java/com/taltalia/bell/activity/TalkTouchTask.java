/*
 * Carries out a press-to-talk touch after the permission request succeeds, acting on the event
 * given at construction. A press stops tracking and tries to start talking; on success it shows
 * and starts the talk timer and queues handler message 14 for 8 seconds later. A release or cancel
 * resets the talk UI and requeues message 8 for 5 seconds later. lockedNormal is set on a press
 * and cleared on release, and other actions change nothing.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.godrej.seethru.R;
import com.taltalia.qvlib.util.LogUtil;

import glnk.media.GlnkDataSource;

class TalkTouchTask extends PreviewActivity.PermissionTask {
    final PreviewActivity previewActivity;
    final MotionEvent event;
    TalkTouchTask(PreviewActivity activity, Context context, MotionEvent event) {
        activity.super(context);
        this.previewActivity = activity;
        this.event = event;
    }

    @Override
    public void onRequestPermissionSuccess() {
        super.onRequestPermissionSuccess();
        if (previewActivity.player != null) {
            // Refreshed from the current player when one exists; otherwise the data source stored
            // earlier is used.
            previewActivity.dataSource = (GlnkDataSource) previewActivity.player.getDataSource();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // 先停止跟踪
            if (previewActivity.dataSource != null && previewActivity.dataSource.isTracking()) {
                previewActivity.dataSource.stopTracking();
            }

            // 开启对讲
            if (previewActivity.player != null && previewActivity.dataSource != null
                    && previewActivity.dataSource.startTalking() == 0) {
                previewActivity.player.setSpeakerMute(false);
                previewActivity.player.setMicrophoneMute(true);

                previewActivity.talkingTimeShow.setVisibility(View.VISIBLE);
                previewActivity.tvPressTalk.setVisibility(View.GONE);
                previewActivity.talkChronometer.setBase(SystemClock.elapsedRealtime());
                previewActivity.talkChronometer.start();
                previewActivity.realplayTalkBtn.setImageResource(R.drawable.btn_talk_press);
                previewActivity.horizontalTalkBtn.setImageResource(R.drawable.btn_full_screen_talk_press);
                previewActivity.handler.sendEmptyMessageDelayed(14, 8000);
            }
            // Runs after the success branch, so whenever a player exists, a press ends with the
            // speaker muted and the microphone live, overriding the settings above.
            if (previewActivity.player != null) {
                previewActivity.player.setSpeakerMute(true);
                previewActivity.player.setMicrophoneMute(false);
            }
            previewActivity.lockedNormal = true;
            LogUtil.i("startTalk() isTalking() == " + (previewActivity.dataSource != null ? previewActivity.dataSource.isTalking() : "null"));

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            previewActivity.stopTalkUi();

            previewActivity.lockedNormal = false;
            // Removing first leaves only one pending message 8, so repeated releases restart the 5
            // second wait rather than stacking.
            previewActivity.handler.removeMessages(8);
            previewActivity.handler.sendEmptyMessageDelayed(8, 5000);
        }
    }
}
