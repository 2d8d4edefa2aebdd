/*
 * Shows a full-screen incoming alarm call that can turn the screen on and appear over the lock
 * screen, for the alarm passed in the launching intent. onCreate subscribes to EventBus, binds
 * views, reads the alarm and then handleLaunch either starts ringtone, vibration and a 30-second
 * timeout or forwards to MainTabActivity. Accept reports through AlarmCallHandler and opens
 * PreviewActivity; refuse, Back/Home, the timeout and an AlarmEvent all end in dismissCall. Both
 * exits unsubscribe, stop sound and vibration and cancel the pending timeout.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.AlarmCallHandler;
import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.AppConfig;
import app.config.CallState;
import app.core.AppPreferences;
import app.db.DeviceDatabase;
import app.event.AlarmEvent;

public class CallinActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<HashMap<String, Object>> deviceList = new ArrayList<>();
    private ImageView btnAccept,btnRefuse;
    private TextView inCallText;
    private ImageView logoImage;
    private ImageView startImage;
    private RelativeLayout mainLayout;
    private LinearLayout buttonLayout;
    /**
     * Set from alarmInfo.isRead(); when true, dismissCall moves the whole task to the back before
     * finishing.
     */
    private boolean keepInBackground;//用户点击提示通知后进入，挂断退到后台
    /**
     * Lets unregisterEventBus unsubscribe at most once, since accept, dismiss, the non-incoming
     * launch and onDestroy all call it.
     */
    private boolean unregistered;
    private AlarmMessageInfo alarmInfo;
    private String deviceName;
    private String groupId;
    private String displayText;
    private int channels;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Created on the thread that builds the activity, so the timeout Runnable runs on the UI
     * thread and can touch views.
     */
    private Handler handler = new Handler();
    private Runnable timeoutTask;

    /**
     * Kept in timeoutTask so each exit path can cancel it with removeCallbacks before it fires.
     */
    private void startTimeout() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                dismissCall();
            }
        };
        // If neither button is pressed within 30000 ms (30 seconds), the call is dismissed as if
        // refused.
        handler.postDelayed(timeoutTask, 30000);
    }

    private void handleLaunch() {
        // A one-shot flag: clearing it means a later launch without a fresh incoming call goes to
        // the main tab screen instead of ringing again.
        if (CallState.incoming) {
            CallState.incoming = false;
            saveCurrentGid();

            // The looping ringtone plays only when the notification-sound preference is off.
            if (!AppPreferences.getInstance(this).isNotificationSound()) {
                playRingtone();
            }
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            boolean silent = am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
            // Vibration needs the preference on and a ringer mode other than silent, so vibrate
            // mode still vibrates.
            if (AppPreferences.getInstance(this).isVibration() && !silent) {
                startVibration();
            }
            startTimeout();
        } else {
            // Unsubscribing now keeps an AlarmEvent that arrives before destruction from running
            // dismissCall on a screen that is already leaving.
            unregisterEventBus();
            finish();
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
        }
    }

    private void playRingtone() {
        try {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, ringtoneUri);
            // Uses the ring stream so the ringer volume applies; looping keeps it sounding until
            // stopAlarm.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Failures are only printed, so the call screen still shows without sound.
            e.printStackTrace();
        }
    }

    private void dismissCall() {
        unregisterEventBus();
//        这个判断的意义在于  如果本Activity是从启动页过来的   finish的时候要把启动页的背景显示出来 给人一种要退出APP的感觉
        if (isTaskRoot()) {
            showStartBackground();
        }
        stopAlarm();
        handler.removeCallbacks(timeoutTask);
        reportAlarmState(1);
        if (keepInBackground) {
            moveTaskToBack(true);
        }
        finish();
    }

    private void saveCurrentGid() {
        LogUtil.i("saveCurrentUid() mGid == " + groupId);
        AppConfig.currentGid = groupId;
    }

    private void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Off 100 ms, on 1000 ms, off 100 ms, on 1000 ms; repeat index 2 restarts at the second
        // pause, so a 100/1000 cycle runs until cancel().
        long[] pattern = {100, 1000, 100, 1000};
        vibrator.vibrate(pattern, 2);

    }

    private void stopAlarm() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            // Nulling the player makes a second stopAlarm, as from dismissCall followed by
            // onDestroy, skip stop and release.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showStartBackground() {
        mainLayout.setBackgroundResource(R.drawable.start_bg);
        startImage.setVisibility(View.VISIBLE);
        inCallText.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);

    }

    private void unregisterEventBus() {
        if (!unregistered) {
            unregistered = true;
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void initData() {
        // finish() does not end onCreate, so handleLaunch still runs after this early return.
        alarmInfo = getIntent().getParcelableExtra("intent_alarm_message_info");
        if (alarmInfo == null) {
            finish();
            return;
        }
        keepInBackground = alarmInfo.isRead();
        deviceName = alarmInfo.getDeviceName();//用于显示在来电界面上
        groupId = alarmInfo.getGid();
        channels = alarmInfo.getChannel();
        // For example deviceName "Door" and channel 2 give "Door(2)".
        displayText = deviceName + "(" + channels + ")";
        inCallText.setText(displayText);
        DeviceDatabase helper = new DeviceDatabase(this);
        // Fills deviceList with tb_device rows whose _gid equals the alarm's group id; the helper
        // is closed right after.
        helper.queryListInto(deviceList, "select * from tb_device where _gid=?", new String[]{groupId});
        helper.close();
        LogUtil.i("CallinActivity ==> " + channels);
    }

    @Override
    protected void initListeners() {
        this.btnRefuse.setOnClickListener(this);
        this.btnAccept.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        this.inCallText = (TextView) this.findViewById(R.id.tv_dev_incall);
        this.btnRefuse = (ImageView) this.findViewById(R.id.iv_btn_refuse);
        this.btnAccept = (ImageView) this.findViewById(R.id.iv_btn_accept);
        this.logoImage = (ImageView) this.findViewById(R.id.iv_logo);
        this.mainLayout = (RelativeLayout) this.findViewById(R.id.rl_main);
        this.buttonLayout = (LinearLayout) this.findViewById(R.id.ll_button);
        startImage = (ImageView) findViewById(R.id.iv_start);
        startImage.setVisibility(View.GONE);


    }

    /**
     * Only state 0 acts, calling acceptCall with the current alarm; other values, such as the 1
     * sent from dismissCall, do nothing.
     */
    public void reportAlarmState(int state) {
        if (state == 0) {
            AlarmCallHandler.getInstance().acceptCall(this, alarmInfo);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_btn_refuse:
                dismissCall();
                break;
            case R.id.iv_btn_accept:
                // Same teardown as dismissCall but without the start background or moving the task
                // back, since the app continues into the preview screen.
                unregisterEventBus();
                stopAlarm();
                handler.removeCallbacks(timeoutTask);
                reportAlarmState(0);
                intent = new Intent(this, PreviewActivity.class);
                // The alarm is forwarded under the same extra key this activity reads in initData.
                intent.putExtra("intent_alarm_message_info", alarmInfo);
                LogUtil.i("mChannels ==> CallinActivity " + channels);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate");
        setFitsSystemWindows(false);
        setDarkFont(false);
        Window window = this.getWindow();
        // These flags light and keep the screen on and let the call show over the lock screen.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 当该Window可见的时候保持屏幕常亮
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//锁屏可显示

        // Registration must come before handleLaunch, which can unregister; unregistered is reset
        // to false here to mean "still subscribed".
        EventBus.getDefault().register(this);
        unregistered = false;
        // The layout must be set before initViews finds views, and initViews must run before
        // initData writes inCallText.
        setContentView(R.layout.activity_inboundcall);
        initViews();
        initListeners();
        initData();
        handleLaunch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the teardown for destruction by other routes; each step is guarded, so running
        // it after dismissCall is harmless.
        unregisterEventBus();
        stopAlarm();
        handler.removeCallbacks(timeoutTask);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are both handled as refusing the call and are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            dismissCall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(AlarmEvent event) {
        // Delivered on the main thread; any AlarmEvent while subscribed shows the
        // DM_Ring_Alert_Accepted string and ends the call screen.
        if (event != null) {
            showToastById(R.string.DM_Ring_Alert_Accepted);
            dismissCall();
        }
    }
}
