/*
 * Plays a live preview of one stored device and offers sound, talk, recording, snapshots,
 * stream-mode and channel switching, plus a keypad that sends an unlock command once the typed
 * code matches the stored device password. onResume reloads the device record and calls playVideo,
 * which queues handler message 2; startPlayer then builds a GlnkDataSource and GlnkPlayer, and the
 * data source listener callbacks below report connection, authorization, data rate and
 * disconnection back into the UI. Most UI reactions go through the handler's numbered messages, so
 * the order in which messages are queued decides the order of effects. player, dataSource and
 * deviceInfo are shared by the click paths, the snapshot Timer thread and the device callbacks,
 * and lockObject guards play, stop, sound and snapshot requests. onPause tears the session down
 * unless a permission request is open, and onNewIntent reloads the device identity for the next
 * resume.
 */
package com.taltalia.bell.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.widget.AddDevicePopup;
import com.taltalia.bell.widget.CustomLayout;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvClickFilter;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.taltalia.qvlib.util.QvToastUtil;
import com.taltalia.qvlib.util.ScreenUtil;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import app.config.AppConfig;
import app.config.AppFlags;
import app.config.CallState;

import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.ContextHolder;
import app.core.FileUtil;
import app.core.GlnkManager;
import app.db.DeviceDao;
import app.model.DeviceModel;
import app.model.FlagHandler;
import app.packet.CommandPackets;
import app.protocol.DeviceCallback;
import app.protocol.DeviceManager;
import app.protocol.DeviceResultCallback;
import app.protocol.DeviceSession;
import app.protocol.ShortTrailer;

import timeout.TimeoutThread;
import stream.StreamSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the renderer's video-size listener and the data source listener itself, so
 * frame-size, connection, authorization and IO control callbacks arrive here directly; it is also
 * the click and touch listener for every control and the item listener of the stream-mode popup.
 * Portrait and landscape have separate toolbars and keypads, and most actions update both sets of
 * views together so either orientation shows the same state.
 */
public class PreviewActivity extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener,
        View.OnClickListener, View.OnTouchListener, AddDevicePopup.OnItemSelectListener {
    /**
     * Counts snapshot timer runs; the sixth run cancels the timer whether or not a thumbnail was
     * saved.
     */
    private int tryCount;
    private String deviceGid;
    /**
     * Set by updateVersionIcon from a two-part "_version" value and passed to ConfigActivity; they
     * stay null until such a value has been split.
     */
    private String currentVersion;
    private String latestVersion;
    /**
     * Device record keyed by columns such as "_gid", "_username", "_passwd", "_channels" and
     * "_version"; loaded by handleIntent, reloaded on each resume, and playVideo writes
     * "_reserve1" into it when a client-isolation code arrives.
     */
    private HashMap<String, Object> deviceInfo = null;
    GlnkPlayer player = null;
    /**
     * Holds a size rather than coordinates: left and top stay 0, right is read as the video width
     * and bottom as its height by updateVideoLayout and applyVideoScale.
     */
    private Rect displayRect = new Rect();
    private AddDevicePopup modePopup;
    /**
     * Last frame size reported by onVideoSizeChanged, kept so a later layout change can rescale
     * the same renderer to the new area.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Digits typed on the portrait keypad; pwdInputFull serves the landscape keypad. Each buffer
     * is cleared after an unlock attempt, a wrong code or a network failure, and the clear buttons
     * shorten or empty them.
     */
    private StringBuilder pwdInput = new StringBuilder();
    private StringBuilder pwdInputFull = new StringBuilder();
    /**
     * Channel being played, 1 or 2; restored from AppPreferences on resume (falling back to 1) and
     * saved back each time a player starts.
     */
    private int currentChannel = 1;
    /**
     * Number of locks read from preferences; it decides which unlock buttons are visible in
     * onResume, and negative stored values fall back to 1.
     */
    private int channelMode = 1;
    private TimeoutThread timeoutThread;
    /**
     * connectRequest fetches the client-isolation code for playVideo; previewRequest queries the
     * current stream mode. Both have their tasks cleared in onPause.
     */
    private DeviceSession connectRequest;
    private DeviceSession previewRequest;
    private FlagHandler screenWakeHelper;
    /**
     * onResume and onPause skip their work when their own filter's filter() returns true;
     * onConfigurationChanged resets both filters.
     */
    private QvClickFilter resumeClickFilter = new QvClickFilter(500L);
    private QvClickFilter pauseClickFilter = new QvClickFilter(500L);
    private QvClickFilter exitFilter = new QvClickFilter(500L);
    /**
     * True while audio tracking has been turned on; stopTalkUi reads it to start tracking again
     * after talk ends, and stopVideo and stopListening clear it.
     */
    private boolean trackingEnabled = false;
    /**
     * Screen sides read from AppPreferences, with the stored height taken as the long side and the
     * width as the short side; they size the play area in both orientations.
     */
    private int screenLongSide;
    private int screenShortSide;
    /**
     * Orientation constant written by onOrientationChange and read by updateDisplayRect and
     * onKeyDown.
     */
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Passed to each new data source as its audio-video sync setting in startPlayer.
     */
    private boolean syncEnabled = true;
    /**
     * Set when the landscape back button and toolbar are hidden, so the next tap on the video
     * shows them again instead of hiding them.
     */
    private boolean controlsHidden = false;
    /**
     * unlockShown marks the landscape keypad as open; while lockedFull or lockedNormal is true,
     * message 8 does not auto-hide the controls.
     */
    private boolean unlockShown;
    boolean lockedNormal;
    private boolean lockedFull;
    /**
     * Whether each keypad shows its digits in clear text (true) or masked (false); toggled by the
     * eye buttons.
     */
    private boolean showPwd = false;
    private boolean showPwdFull;
    private StreamSwitcher streamSwitcher;
    private Timer previewTimer;
    private SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm:ss.SSS",
            Locale.CHINESE);
    /**
     * authPasswordError and playbackLimitReached are set by onAuthorized and read, then cleared,
     * by onDisconnected when it receives error code -20.
     */
    private boolean authPasswordError;
    private boolean playbackLimitReached;
    /**
     * True while RecordAudioPermission waits for an answer; onPause then keeps the video running
     * and requestTalk ignores touches.
     */
    private boolean permissionPending = false;
    /**
     * Starts at 1 and grows on each -2 disconnect that is retried; it decides when onDisconnected
     * gives up and shows the offline text.
     */
    private int retryCount = 1;
    /**
     * Set from "_channels" by updateChannelUi; a value of 1 keeps startPlayer from refreshing the
     * channel buttons through message 13.
     */
    private int channelCount;
    /**
     * Popup index of the stream mode (0, 1 or 2), set from query replies (message 18), successful
     * switches (message 16) and error fallbacks to 0; it marks the selected item when the mode
     * popup opens.
     */
    int previewMode;
    /**
     * Data source of the current or last player; startPlayer replaces it, and several methods
     * refresh it from player.getDataSource() before use.
     */
    GlnkDataSource dataSource;

    /**
     * Static, so this monitor is shared by every instance of this activity; the zero-length array
     * serves only as a lock object.
     */
    public static byte[] lockObject = new byte[0];

    LinearLayout recordingTimeShow;
    LinearLayout talkingTimeShow;
    TextView tvPressTalk;
    Chronometer talkChronometer;
    Chronometer recordChronometer;
    private LinearLayout horizontalToolbar;
    private Button horizontalStopBtn;
    private Button horizontalPlayBtn;
    private Button horizontalSoundBtn;
    private Button horizontalMuteBtn;
    private Button horizontalScreenshotBtn;
    private Button horizontalChannel1Btn;
    private Button horizontalChannel2Btn;
    private Button horizontalPreviewModeBtn;
    ImageView horizontalTalkBtn;
    Button horizontalRecordBtn;
    private Button horizontalUnlockBtn;
    private RelativeLayout horizontalOperateLayout;
    private ImageButton horizontalBackBtn;
    private ImageView horizontalBgWhenStop;
    private RelativeLayout rlLayout;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivDeviceSetting;
    private ImageButton btnFullscreen;
    private ImageView dividerLine;
    private ImageButton btnChannel1;
    private ImageButton btnChannel2;
    private ImageButton btnPreviewMode;
    ImageButton btnRecord;
    private ImageButton btnScreenshot;
    private ImageView ivPlay;
    private ImageView ivStop;
    private ImageButton btnSound;
    private ImageButton btnMute;
    ImageView realplayTalkBtn;
    private CustomLayout customLayout;
    private LinearLayout keyboardLayout;
    private ImageView ivUnlock;
    private RelativeLayout realPlayLayout;
    private ImageView ivClearPwd;
    private EditText etUnlock1;
    private EditText etUnlock2;
    private EditText etUnlock3;
    private ImageView ivShowPwd;
    private ImageView ivShowPwdFull;
    private TextView tvShowPwd;
    private TextView tvShowPwdFull;
    private ImageView ivKey1;
    private ImageView ivKey2;
    private ImageView ivKey3;
    private ImageView ivKey4;
    private ImageView ivKey5;
    private ImageView ivKey6;
    private ImageView ivKey7;
    private ImageView ivKey8;
    private ImageView ivKey9;
    private ImageView ivKey0;
    private ImageView ivGo1;
    private ImageView ivGo2;
    private ImageView ivGo3;
    private RelativeLayout videoWindow = null;
    private TextView tvSpeed;
    private TextView tvStatus;
    private ImageView ivGo1Full;
    private ImageView ivGo2Full;
    private ImageView ivClearFull;
    private LinearLayout keyboardFullLayout;
    private ImageView key1Full;
    private ImageView key2Full;
    private ImageView key3Full;
    private ImageView key4Full;
    private ImageView key5Full;
    private ImageView key6Full;
    private ImageView key7Full;
    private ImageView key8Full;
    private ImageView key9Full;
    private ImageView key0Full;
    private ImageView ivScrollRight;
    private VideoRenderer renderer;
    private AView aView = null;
    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that built the activity; device callbacks and timers post numbered messages here to change
     * the UI on that thread. Messages due at the same time run in the order they were sent.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 停止录像
                    stopRecordingIfActive();
                    break;
                case 4: // 打印回放位置
                    // Re-posts itself every second while a player exists, so the position log
                    // stops only once player becomes null.
                    if (player != null) {
                        System.out.println("VOD_GETPOSITIONG: " + player.getCurrentPosition());
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }
                    break;
                case 1: // 调整屏幕比例
                    updateDisplayRect();
                    break;
                case 2: // 播放
                    LogUtil.i("send play command ");
                    // This is the only call to startPlayer; playVideo queues message 2 and
                    // onDisconnected re-queues it two seconds later for -2 retries. The speed text
                    // is shown before any rate arrives.
                    startPlayer();
                    tvSpeed.setVisibility(View.VISIBLE);
                    break;
                case 6: {
                    // Releases the player without touching the status text or buttons, so the -2
                    // retry in onDisconnected can restart it quietly with message 2.
                    stopPlayer();
                }
                break;
                case 5: {
                    resetSoundButtons();
                    // arg1 of 1 comes from the connection timeout thread and adds the
                    // preview-timeout message; stopVideo and onDestroy send 5 with arg1 0, which
                    // only resets the sound buttons, stops the player and hides the speed text.
                    if (msg.arg1 == 1) {
                        LogUtil.i("current preview over msg arg1 == " + msg.arg1);
                        showError(getString(R.string.DM_Preview_Timeout));
                    }
                    stopPlayer();
                    tvSpeed.setVisibility(View.GONE);
                }
                break;

                //声音播放
                case 20: {
                    // Shows the sound-on state in both toolbars; onAuthorized sends this right
                    // after it starts audio tracking.
                    btnSound.setVisibility(View.VISIBLE);
                    btnMute.setVisibility(View.GONE);
                    btnSound.setBackgroundResource(R.drawable.vertical_preview_sound_selector);
                    horizontalMuteBtn.setVisibility(View.GONE);
                    horizontalSoundBtn.setVisibility(View.VISIBLE);
                    horizontalSoundBtn.setBackgroundResource(R.drawable.play_full_sound_selector);
                }
                break;
                case 13: // 切换通道按钮
                    // The button left visible belongs to the current channel, and its click
                    // handler moves to the other channel: with currentChannel 1, btnChannel1 shows
                    // and a press switches to channel 2.
                    if (currentChannel == 1) {
                        showChannel1Button();
                    } else {
                        showChannel2Button();
                    }
                    break;
                case 8: // 自动隐藏控制栏
                    // While the landscape keypad holds lockedFull, the auto-hide is skipped, so
                    // the keypad and toolbar stay up until the keypad is closed.
                    if (!lockedFull && !lockedNormal) {
                        hideControls();
                        hideKeyboard();
                        dismissPopup();
                    }
                    break;
                case 9: // 禁用开锁按钮
                    // Unlock buttons are disabled from onCreate, while connecting and on every
                    // stop, and enabled again only by message 11 after onAuthorized reports 1.
                    ivGo1.setClickable(false);
                    ivGo2.setClickable(false);
                    ivGo3.setClickable(false);
                    ivGo1Full.setClickable(false);
                    ivGo2Full.setClickable(false);
                    break;
                case 11: // 启用开锁按钮
                    ivGo1.setClickable(true);
                    ivGo2.setClickable(true);
                    ivGo3.setClickable(true);
                    ivGo1Full.setClickable(true);
                    ivGo2Full.setClickable(true);
                    break;
                case 14: // 对讲打开失败
                    if (player != null) {
                        // Refreshes the field from the player before stopping talk, so it acts on
                        // the data source of the running player.
                        dataSource = (GlnkDataSource) player
                                .getDataSource();
                        dataSource.stopTalking();
                    }
                    Toast.makeText(getBaseContext(), PreviewActivity.this.getString(R.string.DM_Open_the_intercom_failure), Toast.LENGTH_SHORT).show();

                    break;
                case 10: // 对讲打开成功
                    // Removing message 14 drops any queued open-failure notice, since
                    // onTalkingResp has reported result 1.
                    realplayTalkBtn.setClickable(true);
                    if (player != null) player.setMicrophoneMute(false);
                    removeMessages(14);
                    break;
                case 100: // 开锁结果
                    handleLockResult(msg.arg1, msg.obj);
                    break;
                case 12: // 更新标题
                    updateChannelUi();
                    break;
                case 1001: // 检查是否已出画面
                    // First queued 15 seconds after playVideo; while no frame has been drawn it
                    // shows a network toast and checks again every 3 seconds, until a frame
                    // appears or stopVideo or onPause removes the message.
                    if (player != null && player.getFrame() != null) {
                        LogUtil.i("connected");
                    } else {
                        QvToastUtil.showL(getString(R.string.Pr_network_pool));
                        handler.sendEmptyMessageDelayed(1001, 3000);
                    }
                    break;
                case 17: // 切换码流失败
                    Toast.makeText(PreviewActivity.this,
                            getResources().getString(R.string.DM_EditPwd_Fail), Toast.LENGTH_SHORT).show();
                    break;
                case 16: // 切换码流成功
                    // msg.obj is the popup position chosen in onItemSelected and is stored
                    // unchanged as previewMode, then mapped to the matching icon in both toolbars.
                    previewMode = (Integer) msg.obj;
                    if ((Integer) msg.obj == 0) {
                        btnPreviewMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_selecter));
                        horizontalPreviewModeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
                    } else if ((Integer) msg.obj == 1) {
                        btnPreviewMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_low_selecter));
                        horizontalPreviewModeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
                    } else if ((Integer) msg.obj == 2) {
                        btnPreviewMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_selecter));
                        horizontalPreviewModeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
                    }
                    // When a recording is running across the switch, requestRecordVideo passes a
                    // RecordVideoTask through the storage permission check.
                    if (player != null && ((GlnkDataSource) player.getDataSource()).isRecordingVideo()) {
                        requestRecordVideo();
                    }
                    break;
                case 18: // 查询到的当前码流
                    // The device's reported code maps to popup positions differently from message
                    // 16: code 0 stays 0, code 2 becomes 1 and code 1 becomes 2. Any other code
                    // leaves previewMode and both icons unchanged.
                    if ((Integer) msg.obj == 0) {
                        btnPreviewMode.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.btn_preview_mode_normal_selecter));
                        horizontalPreviewModeBtn.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
                        previewMode = 0;
                    } else if ((Integer) msg.obj == 2) {
                        btnPreviewMode.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_low_selecter));
                        horizontalPreviewModeBtn.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
                        previewMode = 1;
                    } else if ((Integer) msg.obj == 1) {
                        btnPreviewMode.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_pic_selecter));
                        horizontalPreviewModeBtn.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
                        previewMode = 2;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles rotation in place: when this runs the activity is not recreated, so
     * onOrientationChange recomputes the window flags, play area size and video scale for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pauseClickFilter.resetLastClickTime();
        resumeClickFilter.resetLastClickTime();
        onOrientationChange(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionEnabled(true);
        // onOrientationChange and updateDisplayRect size the video from these two values, so they
        // must be read before the orientation is applied below.
        screenLongSide = AppPreferences.getDefault().getScreenHeight();
        screenShortSide = AppPreferences.getDefault().getScreenWidth();
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on, turns it on and lets the preview show over the lock screen; onPause
        // clears all of these except FLAG_SHOW_WHEN_LOCKED.
        setKeepScreenOn();
        setContentView(R.layout.activity_preview);
        initViews();
        initListeners();
        new ContextHolder(this);
        screenWakeHelper = new FlagHandler();
        screenWakeHelper.onStateChanged(false);
        streamSwitcher = new StreamSwitcher();
        Display display = getWindowManager().getDefaultDisplay();
        // Sizes the landscape keypad from the display height: on a 1080-pixel-high display the
        // keypad becomes 360 wide and the password text 237 wide (1080 * 22 / 100 = 237.6,
        // truncated by integer division).
        int height = display.getHeight();
        ViewGroup.LayoutParams layoutParams = keyboardFullLayout.getLayoutParams();
        layoutParams.width = height / 3;
        keyboardFullLayout.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams tvParams = tvShowPwdFull.getLayoutParams();
        tvParams.width = height * 22 / 100;
        tvShowPwdFull.setLayoutParams(tvParams);
        // Applied once here because onConfigurationChanged only runs on later changes, not for the
        // starting orientation.
        onOrientationChange(getResources().getConfiguration());
        // The AView is the drawing surface that every new AViewRenderer in startPlayer renders
        // into; it fills videoWindow with a black background until frames arrive.
        aView = new AView(this);
        aView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 0;
        params.topMargin = 0;
        videoWindow.addView(aView, params);
        // Paired with detachFromLayout, which onVideoSizeChanged and stopVideo call.
        AppUtils.attachToLayout(videoWindow, getApplicationContext());
        // handleIntent may call finish(), yet the rest of onCreate still queues messages 1 and 9
        // below.
        handleIntent(getIntent());
        // Message 1 sizes the video area and message 9 keeps the unlock buttons disabled until
        // authorization succeeds.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(9);
    }

    /**
     * 处理 Intent 参数，若无效则关闭界面
     */
    private void handleIntent(Intent intent) {
        deviceGid = intent.getStringExtra("gid");
        int channel = -1;
        // 如果得不到返回的参数则到intent里面查找
        if (TextUtils.isEmpty(deviceGid)) {
            AlarmMessageInfo info = intent.getParcelableExtra("intent_alarm_message_info");
            if (info != null) {
                deviceGid = info.getGid();
                channel = info.getChannel();
            }
        }
        if (TextUtils.isEmpty(deviceGid)) {
            finish();
            return;
        }
        LogUtil.i("call channel: " + channel);
        deviceInfo = DeviceDao.queryByGid(this, deviceGid);
        // A positive channel from an alarm message is saved so that onResume, which reads the
        // saved channel, opens that channel; the default -1 leaves the saved value alone.
        if (channel > 0) {
            AppPreferences.getInstance(this).setSavedChannel(deviceGid, channel);
        }
    }

    /**
     * 查询设备当前码流
     */
    private void queryDeviceBitstream() {
        previewRequest = new DeviceSession();
        previewRequest.setMaxRetries(1);
        previewRequest.setAutoRetry(true);
        // The device-level callback handles a failed connection and the command callback a failed
        // query; both fall back to previewMode 0 and refresh the settings icon, and only error
        // -10003 skips the toast.
        previewRequest.setDevice(deviceInfo, false, new DeviceCallback() {

            @Override
            public void onSuccess(int cmd, Object result) {
            }

            @Override
            public void onError(int errcode) {
                if (errcode != -10003) {
                    showToastById(R.string.DM_Preview_Get_Failed);
                }
                previewMode = 0;
                updateVersionIcon();
            }
        });
        // If building the query packet throws, the session stays created but is never started, so
        // no reply or fallback follows.
        byte[] prtclData = null;
        try {
            prtclData = CommandPackets.createStreamModeQuery();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i("ProtocolSendData" + Arrays.toString(prtclData));
        previewRequest.enqueueManu(prtclData, false, new DeviceCallback() {

            @Override
            public void onSuccess(int command, Object result) {
                byte[] curBitStream = (byte[]) result;
                LogUtil.i("onsuccess: " + Arrays.toString(curBitStream));
                LogUtil.i("curBitStream:" + Arrays.toString(curBitStream));

                // Byte 3 of the reply carries the mode code; message 18 maps it to a popup
                // position and icon.
                byte bitStream = curBitStream[3];
                handler.sendMessage(handler.obtainMessage(18,
                        Integer.valueOf(bitStream)));

            }

            @Override
            public void onError(int errcode) {
                if (errcode != -10003) {
                    showToastById(R.string.DM_Preview_Get_Failed);
                }
                previewMode = 0;
                updateVersionIcon();
            }
        });
        previewRequest.startConnect();
    }

    /**
     * 每秒尝试保存一次预览截图作为设备缩略图，最多6次
     */
    private void startSnapshotTimer() {
        // Runs at once and then every 1000 ms on the Timer's own thread, not the UI thread. Runs 1
        // through 6 may each try to save; the sixth run cancels the timer after its attempt, and a
        // successful save cancels it earlier. onPause and onDestroy cancel it as well.
        tryCount = 0;
        final Timer timer = new Timer();
        previewTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tryCount++;
                if (tryCount >= 6) {
                    LogUtil.d("TIMES_NUM =" + tryCount + "; MAX_TRY_NUM ="
                            + 6);
                    timer.cancel();
                }
                // Only a playing player with a frame produces a thumbnail; runs before the first
                // frame just use up attempts.
                if (player != null && player.isPlaying()) {
                    Bitmap preBitmap = player.getFrame();
                    if (preBitmap != null) {
                        // The file path is the thumbnail directory plus gid, "/", gid and ".jpeg",
                        // so each save replaces the previous thumbnail of the same device.
                        String dirPath = ((BellApplication) getApplication()).getDevThumbnailDir()
                                + deviceInfo.get("_gid").toString() + "/";
                        FileUtil.ensureDirectory(dirPath);
                        String filePath = dirPath
                                + deviceInfo.get("_gid").toString()
                                + ".jpeg";
                        File file = new File(filePath);
                        FileOutputStream fileOutputStream = null;
                        boolean saved = false;
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            // compress returns false when encoding fails, and a thrown exception
                            // also leaves saved false, so the timer tries again on its next run.
                            saved = preBitmap.compress(Bitmap.CompressFormat.JPEG,
                                    100, fileOutputStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            // Closing in finally releases the file even when compress fails or
                            // throws.
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        if (saved) {
                            LogUtil.d("bool = true");
                            timer.cancel();
                        }
                    }
                }

            }
        }, 0, 1000);
    }

    /**
     * Puts both toolbars into the muted state; message 5 calls it whenever the player is stopped.
     */
    private void resetSoundButtons() {
        btnSound.setVisibility(View.GONE);
        btnMute.setVisibility(View.VISIBLE);
        horizontalSoundBtn.setVisibility(View.GONE);
        horizontalMuteBtn.setVisibility(View.VISIBLE);
    }



    /**
     * 更新视频控件位置
     */
    private void updateVideoLayout(Rect rect) {
        // The rect is read as margins plus size: right becomes the width and bottom the height.
        // realPlayLayout takes the same height so the surrounding area matches the video.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoWindow.getLayoutParams();
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.width = rect.right;
        params.height = rect.bottom;
        videoWindow.setLayoutParams(params);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
        layoutParams.height = params.height;
        realPlayLayout.setLayoutParams(layoutParams);
        // Rescales only once a frame size has been reported, since renderer is set by
        // onVideoSizeChanged.
        if (renderer != null)
            applyVideoScale(((AViewRenderer) renderer).getMatrix(), videoWidth, videoHeight);
    }

    /**
     * 显示视频模式选择框
     */
    private void showPreviewModeMenu(View anchor, int locked) {
        // Offered only once a frame has been drawn; the popup marks previewMode as selected, and
        // choosing an item calls onItemSelected.
        if (player != null && player.getFrame() != null) {
            modePopup = new AddDevicePopup(getApplicationContext(), "", new int[]
                    {R.drawable.btn_preview_mode_normal_selecter,
                            R.drawable.btn_preview_mode_low_selecter,
                            R.drawable.btn_preview_mode_pic_selecter}, previewMode);
            modePopup.setItemListener(this);
            modePopup.setFocusable(false);
            modePopup.toggle(anchor);
        }
    }

    /**
     * 播放器连接超时计时
     */
    private void startTimeoutThread() {
        // A running timeout thread is stopped first so only one is active; onConnected calls this
        // on each connection.
        stopTimeoutThread();
        timeoutThread = new TimeoutThread(0, 90,
                new TimeoutThread.TimeoutListener() {

                    @Override
                    public void onTimeout() {
                        // Message 5 with arg1 1 shows the preview-timeout error and stops the
                        // player; nothing is sent once the player has already been released.
                        timeoutThread.setRunning(false);
                        if (player != null)
                            handler.sendMessage(handler.obtainMessage(
                                    5, 1, 0));
                    }
                });
        timeoutThread.start();
    }

    private void stopTimeoutThread() {
        // setRunning(false) is the stop request; a thread that has already ended is left as it is.
        if (timeoutThread != null && timeoutThread.isAlive()) {
            timeoutThread.setRunning(false);
        }
    }

    /**
     * 请求录像权限
     */
    private void requestRecordVideo() {
        // Recording needs a drawn frame; the storage permission result decides whether the
        // RecordVideoTask runs.
        if (player != null && player.getFrame() != null) {
            QvPermissionUtils.externalStorage(this, new RecordVideoTask(this, this));
        }
    }

    /**
     * 请求截图权限
     */
    private void requestScreenshot() {
        synchronized (lockObject) {
            if (player != null && player.getFrame() != null) {
                QvPermissionUtils.externalStorage(this, new TakePictureTask(this, this));
            }
        }
    }

    /**
     * 请求语音对讲功能
     */
    private void requestTalk(MotionEvent event) {
        // While the audio permission request from onResume is open, talk touches are ignored.
        if (permissionPending) {
            return;
        }
        // onTouch passes every event of the sequence (down, moves, up) here, each with its own
        // MotionEvent.
        QvPermissionUtils.recordAudio(this, new TalkTouchTask(this, this, event));
    }

    private void stopPlayer() {
        // The timeout thread is stopped before the player is released, and player is set to null,
        // which other paths test to know nothing is playing.
        stopTimeoutThread();
        if (player != null) {
            player.stop();
            LogUtil.i("changeChannel into stop() release");
            player.release();
            player = null;
        }

    }

    private boolean startPlayer() {
        boolean ret = false;
        if (deviceInfo != null) {
            // A new renderer per start, drawing into the shared aView and reporting frame sizes to
            // onVideoSizeChanged.
            final VideoRenderer vr = new AViewRenderer(this, aView);
            vr.setOnVideoSizeChangedListener(this);
            dataSource = new GlnkDataSource(GlnkManager.getInstance().getClient());
            LogUtil.i("play() ==> " + currentChannel + "channel");
            // The fourth argument combines channel and quality: channel 1 gives 16 and channel 2
            // gives 17, and with AppFlags.highQualityFlag set each is 8 higher (24 or 25).
            dataSource.setMetaData("" + deviceInfo.get("_gid"),
                    "" + deviceInfo.get("_username"),
                    "" + deviceInfo.get("_passwd"),
                    currentChannel + 15 + (AppFlags.highQualityFlag ? 8 : 0),
                    1, 2);
            // updateChannelUi sets channelCount through message 12, which onResume queues before
            // playVideo queues message 2, so the count is known here.
            if (channelCount != 1) {
                handler.sendEmptyMessage(13);
            }
            AppPreferences.getInstance(this).setSavedChannel(deviceGid, currentChannel);
            dataSource.setGlnkDataSourceListener(this);

            dataSource.setSysnEnable(syncEnabled);
            LogUtil.i("1. Audio-video synchronization is enabled to: " + syncEnabled + "\n2. Audio-video synchronization opened? The fact is:" + dataSource.isSysnEnable());

            // A player still running from an earlier start is stopped and released first.
            stopPlayer();
            player = new GlnkPlayer();
            player.prepare();
            player.setDataSource(dataSource);
            player.setDisplay(vr);
            player.start();
            ret = true;
        }
        return ret;
    }

    /**
     * 打开语音监听功能
     */
    public void startListening() {
        // Does nothing before the first frame or while talking is active; otherwise turns on audio
        // tracking if it is off and shows the sound-on state.
        if (player != null && player.getFrame() != null) {
            synchronized (lockObject) {
                dataSource = (GlnkDataSource) player.getDataSource();
                if (dataSource != null && dataSource.isTalking()) {
                    return;
                } else {
                    if (!dataSource.isTracking()) {
                        dataSource.startTracking();
                        // trackingEnabled is set only when the data source reports tracking after
                        // the call; the buttons switch either way.
                        if (dataSource.isTracking()) {
                            trackingEnabled = true;
                        }
                        btnSound.setVisibility(View.VISIBLE);
                        btnMute.setVisibility(View.GONE);
                        btnSound.setBackgroundResource(R.drawable.vertical_preview_sound_selector);
                        horizontalMuteBtn.setVisibility(View.GONE);
                        horizontalSoundBtn.setVisibility(View.VISIBLE);
                        horizontalSoundBtn.setBackgroundResource(R.drawable.play_full_sound_selector);
                    }
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
        // The renderer is kept so updateVideoLayout can rescale it after later layout changes.
        videoWidth = width;
        videoHeight = height;
        this.renderer = renderer;
        applyVideoScale(((AViewRenderer) renderer).getMatrix(), width, height);
        // The first reported frame size removes what attachToLayout added in onCreate and
        // playVideo, and hides the connecting status.
        AppUtils.detachFromLayout(videoWindow);
        tvStatus.setVisibility(View.GONE);
        LogUtil.d("onVideoSizeChanged(), width = " + width + "," + "height =" + height);
    }

    @Override
    public void onAudioData(byte[] auData, int size) {

    }

    @Override
    public void onVideoData(byte[] yuvData, int size, int milliSeconds,
                            boolean isEnd) {
    }

    @Override
    public void onIOCtrl(int ctrl, byte[] data) {
        LogUtil.d("GlnkDataSourceListener -->  onIOCtrl,type = " + ctrl);
        // Only ctrl 426 is acted on: DeviceManager is marked timed out and the payload goes
        // through message 100 to handleLockResult, which sets the unlock status text.
        if (ctrl == 426) {
            DeviceManager.getInstance(this).setTimedOut(true);
            Message msg = new Message();
            msg.what = 100;
            msg.arg1 = ctrl;
            msg.obj = data;
            handler.sendMessage(msg);
        }
        LogUtil.d("GlnkDataSourceListener -->  onIOCtrl");
    }

    @Override
    public void onConnected(int nmode, String ip, int port) {
        LogUtil.e("----stop0");
        LogUtil.i("------onConnected--begin" + System.currentTimeMillis());
        LogUtil.d("GlnkDataSourceListener -->  onConnected, mode = " + nmode
                + " , ip = " + ip + " , port = " + port);
        // Each connection starts a fresh timeout thread; stopPlayer stops it again.
        startTimeoutThread();
    }

    @Override
    public void onModeChanged(int nmode, String ip, int port) {
        LogUtil.d("GlnkDataSourceListener -->  onModeChanged, mode = " + nmode
                + " , ip = " + ip + " , port = " + port);
    }

    @Override
    public void onConnecting() {
        // Unlock buttons stay disabled and any running recording is stopped through message 0
        // while the connection is being set up.
        handler.sendEmptyMessage(9);
        LogUtil.d("GlnkDataSourceListener -->  onConnecting");
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(getString(R.string.DM_Connecting));
        handler.sendEmptyMessage(0);

    }

    @Override
    public void onReConnecting() {
        LogUtil.d("GlnkDataSourceListener -->  onReConnecting");
        // A reconnect also stops recording through message 0 and shows the reconnecting text.
        handler.sendEmptyMessage(0);
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(getString(R.string.DM_Reconnecting));
    }

    @Override
    public void onDisconnected(int errcode) {
        // For -2 with retries left, only the player is released through message 6, and the status
        // text and buttons keep the playing state. All other cases run stopVideo, which shows the
        // play button and sets the speed text to zero.
        if (errcode == -2 && retryCount <= 10) {
            handler.sendEmptyMessage(6);
        } else {
            stopVideo();
            LogUtil.i("-----------onDisconnected--end"
                    + System.currentTimeMillis());
            tvStatus.setVisibility(View.VISIBLE);
            LogUtil.d("GlnkDataSourceListener -->  onDisconnected,"
                    + "errcode = " + errcode);
            tvSpeed.setText("0KB/s");
        }
        // The code also picks the status text below; cases that call showError stop the video a
        // second time.
        switch (errcode) {
            case -4101:
            case -4113:
            case -5400:
                tvStatus.setText(getString(R.string.OT_Net_error));
                handler.sendEmptyMessage(0);
                break;

            // -20 shows the reason onAuthorized recorded and clears that flag; with neither flag
            // set the status text is left unchanged.
            case -20:
                if (authPasswordError) {
                    tvStatus.setText(getString(R.string.DM_Username_Or_Password_Is_Incorrect));
                    authPasswordError = false;
                } else if (playbackLimitReached) {
                    tvStatus.setText(getString(R.string.DM_Playback_UpperLimit));
                    tvSpeed.setVisibility(View.GONE);
                    playbackLimitReached = false;
                }
                break;
            case 8201:
                showError(getString(R.string.DM_Device_Stop_Connection));
                break;
            case 8202:
                showError(getString(R.string.DM_Preview_Timeout));
                break;
            case 0:
                showError(getString(R.string.DM_Device_Stop_Connection));
                break;
            case -5303:
            case -5300:
            case -5304:
                tvStatus.setText(getString(R.string.DM_Server_Or_Domain_Error));
                break;
            case -5299:
            case -1:
            case -3:
                tvStatus.setText(getString(R.string.DM_Validation_Failed_On_GID));
                break;
            case -4110:
            case 5540:
            case 5110:
            case 7110:
            case 6110:
                tvStatus.setText(getString(R.string.DM_Connection_Timeout));
                break;
            case -5000:
                tvStatus.setText(getString(R.string.DM_No_Proxy_Server));
                break;
            case -10:
                tvStatus.setText(getString(R.string.DM_Access_Failure));
                break;
            case -4111:
                tvStatus.setText(getString(R.string.DM_IP_Or_Port_Error));
                break;
            case -2:
                // Worked through: retryCount starts at 1, so the first ten -2 disconnects each
                // queue message 2 two seconds later and raise it to 11; the eleventh goes through
                // stopVideo and shows the offline text.
                if (retryCount <= 10) {
                    retryCount++;
                    handler.sendEmptyMessageDelayed(2, 2000);
                } else {
                    tvStatus.setText(getString(R.string.DM_Preview_Devices_Off_Line));
                }

                break;
            case 5002:
            case 5001:
            case -4000:
            case 5550:
            case 5530:
            // Unlisted codes share the server-connection error text with the listed ones.
            default:
                tvStatus.setText(getString(R.string.DM_Login_ConnectServer_Error));
                break;
        }
    }

    @Override
    public void onDataRate(int rate) {
        // Integer division truncates: a rate of 3000 shows as 2KB/s, and any rate below 1024 as
        // 0KB/s.
        tvSpeed.setText((rate / 1024) + "KB/s");
    }

    /**
     * Closes the mode popup and stops the video before the text is shown, so the error replaces
     * the playing state.
     */
    private void showError(String text) {
        dismissPopup();
        stopVideo();
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(text);
    }

    @Override
    public void onItemSelected(int position) {
        LogUtil.i("切换码流：position: " + position);
        // The popup position goes to StreamSwitcher unchanged; success posts message 16 with it
        // and failure posts message 17.
        streamSwitcher.switchStream(this, position, deviceInfo, new DeviceResultCallback() {
            @Override
            public void onSuccess(Object result) {
                LogUtil.i("切换成功" + result);
                handler.sendMessage(handler.obtainMessage(16, position));
            }

            @Override
            public void onError(int code) {
                LogUtil.i("切换失败" + code);
                handler.sendEmptyMessage(17);
            }
        });
    }

    private void dismissPopup() {
        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
        }
    }

    private void showChannel1Button() {
        btnChannel1.setVisibility(View.VISIBLE);
        btnChannel2.setVisibility(View.GONE);
        horizontalChannel1Btn.setVisibility(View.VISIBLE);
        horizontalChannel2Btn.setVisibility(View.GONE);
    }

    private void showChannel2Button() {
        LogUtil.i("hideChannel1Play()");
        btnChannel1.setVisibility(View.GONE);
        btnChannel2.setVisibility(View.VISIBLE);
        horizontalChannel1Btn.setVisibility(View.GONE);
        horizontalChannel2Btn.setVisibility(View.VISIBLE);
    }

    private void handleLockResult(int type, Object msg) {
        if (type == 426) {
            // ShortTrailer parses the IO control payload; a value of 1 shows success and anything
            // else failure, in both keypads.
            ShortTrailer reply = new ShortTrailer((byte[]) msg);
            LogUtil.i("result = " + reply.value);
            if (reply.value == 1) {
                tvShowPwd.setText(getString(R.string.LV_Lock_Success));
                tvShowPwdFull.setText(getString(R.string.LV_Lock_Success));
            } else {
                tvShowPwd.setText(getString(R.string.LV_Lock_Fail));
                tvShowPwdFull.setText(getString(R.string.LV_Lock_Fail));
            }
        }
    }

    private void updateChannelUi() {
        LogUtil.i("update_devName_toolsBar = " + deviceInfo.get("_name"));
        LogUtil.i("update_devName_toolsBar = " + deviceInfo.get("_channels"));
        // channelCount is assigned inside the condition; a single-channel device hides every
        // channel button and the divider, otherwise the channel1 buttons and the divider show.
        if ((channelCount = ((Integer) deviceInfo.get("_channels")).intValue()) == 1) {
            LogUtil.i("DBChannel = 1");
            horizontalChannel1Btn.setVisibility(View.GONE);
            horizontalChannel2Btn.setVisibility(View.GONE);
            btnChannel1.setVisibility(View.GONE);
            btnChannel2.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            horizontalChannel1Btn.setVisibility(View.VISIBLE);
            horizontalChannel2Btn.setVisibility(View.GONE);
            btnChannel1.setVisibility(View.VISIBLE);
            btnChannel2.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
        }
        tvTitle.setText("" + deviceInfo.get("_name"));
    }

    private void playVideo() {
        synchronized (lockObject) {
            // Both timers restart on every play: message 1001 checks for a frame after 15 s and
            // message 8 hides the controls after 5 s.
            handler.sendEmptyMessageDelayed(1001, 15000);
            AppUtils.attachToLayout(videoWindow, PreviewActivity.this.getApplicationContext());
            horizontalBgWhenStop.setVisibility(View.GONE);
            horizontalToolbar.setVisibility(View.VISIBLE);
            horizontalStopBtn.setVisibility(View.VISIBLE);
            horizontalPlayBtn.setVisibility(View.GONE);
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 5000);
            LogUtil.i("into playVideo()");
            ivPlay.setVisibility(View.GONE);
            ivStop.setVisibility(View.VISIBLE);
            ivStop.setImageResource(R.drawable.vertical_preview_stop_selector);
            hideKeyboard();
            // Closing the keypad resets unlockShown, so a later tap on the video does not reopen
            // it.
            unlockShown = false;
            // Marks this gid and channel as active in CallState; stopVideo marks the same pair
            // inactive.
            CallState.setChannelState(deviceGid, currentChannel, true);
            tvStatus.setText(R.string.DM_Connecting);
            // With client isolation on, play waits for the device's custom code. If none is stored
            // yet, a connection fetches it, stores it under "_reserve1" in deviceInfo and calls
            // playVideo again. A code other than "G0001" is refused.
            if (AppFlags.clientIsolation) {
                String storedCode = DeviceDao.getReserve1(deviceInfo);
                if (TextUtils.isEmpty(storedCode)) {
                    LogUtil.i("未有客户端隔离号, 等待");
                    if (connectRequest != null) connectRequest.clearTasks();
                    connectRequest = new DeviceSession();
                    connectRequest.setDevice(deviceInfo, false, new DeviceCallback() {

                        @Override
                        public void onSuccess(int cmd, Object result) {
                        }

                        @Override
                        public void onError(int errcode) {
                            showError(getString(R.string.DM_Login_ConnectServer_Error));
                        }
                    });
                    connectRequest.setCustomCodeListener(new DeviceSession.CustomCodeListener() {
                        @Override
                        public void onCustomCodeReady(String customCode) {
                            deviceInfo.put("_reserve1", customCode);
                            playVideo();
                        }
                    });
                    connectRequest.startConnect();
                    return;
                } else if (!storedCode.equals("G0001")) {
                    LogUtil.i("客户隔离 设备: " + storedCode + " App: G0001");
                    showError(getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS));
                    return;
                }
            }

            // A start already queued is dropped before the new one, so repeated play requests lead
            // to a single startPlayer call.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 0);
        }
    }

    /**
     * 停止视频播放
     */
    private void stopVideo() {
        synchronized (lockObject) {
            // Removing pending messages 2 and 1001 keeps a queued start or frame check from
            // running after the stop.
            handler.removeMessages(2);
            LogUtil.i("changeChannel into stopVideo");
            handler.removeMessages(1001);
            trackingEnabled = false;
            tvStatus.setVisibility(View.GONE);
            horizontalStopBtn.setVisibility(View.GONE);
            horizontalPlayBtn.setVisibility(View.VISIBLE);
            horizontalBgWhenStop.setVisibility(View.VISIBLE);
            horizontalToolbar.setVisibility(View.GONE);
            stopRecordingIfActive();
            ivStop.setVisibility(View.GONE);
            handler.sendEmptyMessage(9);
            ivPlay.setVisibility(View.VISIBLE);
            // The player is released by message 5, which also puts the sound buttons into the
            // muted state.
            handler.sendEmptyMessageDelayed(5, 0);
            ivPlay.setImageResource(R.drawable.vertical_preview_play_selector);
            hideKeyboard();
            AppUtils.detachFromLayout(videoWindow);
            CallState.setChannelState(deviceGid, currentChannel, false);
            if (connectRequest != null) connectRequest.clearTasks();
        }

    }

    private void switchChannel1() {
        // Only updates the channel and its buttons; the click handler stops and restarts playback
        // around it.
        currentChannel = 1;
        handler.sendEmptyMessage(13);
        LogUtil.i("switchChannel1");
    }

    private void switchChannel2() {
        currentChannel = 2;
        handler.sendEmptyMessage(13);
        LogUtil.i("switchChannel2");
    }

    /**
     * 开锁操作
     */
    private void unlockDevice(final String passWord, final int channel) {
        // Without network the typed code is discarded and the video stopped before any command is
        // built.
        if (!AppUtils.isNetworkAvailable(this)) {
            tvShowPwd.setText(getString(R.string.DM_Connection_Timeout));
            pwdInput.delete(0, pwdInput.length());
            stopVideo();
            return;
        }

        // The command carries the id, gid, user, password and channel count from deviceInfo and is
        // sent over the current dataSource, with the lock channel as the last argument.
        final DeviceModel model = new DeviceModel();
        model.setDid("" + deviceInfo.get("_id"));
        model.setDevNo("" + deviceInfo.get("_gid"));
        model.setDevUser("" + deviceInfo.get("_username"));
        model.setDevPwd("" + deviceInfo.get("_passwd"));
        model.setChannelNums("" + deviceInfo.get("_channels"));
        DeviceManager.getInstance(this).sendChannelCommand(dataSource, model, passWord,
                new DeviceResultCallback() {
                    @Override
                    public void onError(final int code) {
                        // Error code 4 shows the timeout text and stops the video; other codes
                        // show the lock failure text. The error work is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 4) {
                                    tvShowPwd.setText(getString(R.string.DM_Connection_Timeout));
                                    stopVideo();
                                } else {
                                    tvShowPwd.setText(getString(R.string.LV_Lock_Fail));
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object result) {
                        tvShowPwd.setText(getString(R.string.LV_Lock_Success));
                    }
                }, channel);
        // The buffer is cleared right after sending, without waiting for the reply.
        pwdInput.delete(0, pwdInput.length());
    }

    /**
     * Same flow as unlockDevice for the landscape keypad, writing to tvShowPwdFull and clearing
     * pwdInputFull.
     */
    private void unlockDeviceFull(final String passWord, final int channel) {
        if (!AppUtils.isNetworkAvailable(this)) {
            tvShowPwdFull.setText(getString(R.string.DM_Connection_Timeout));
            pwdInputFull.delete(0, pwdInputFull.length());
            stopVideo();
            return;
        }

        final DeviceModel model = new DeviceModel();
        model.setDid("" + deviceInfo.get("_id"));
        model.setDevNo("" + deviceInfo.get("_gid"));
        model.setDevUser("" + deviceInfo.get("_username"));
        model.setDevPwd("" + deviceInfo.get("_passwd"));
        model.setChannelNums("" + deviceInfo.get("_channels"));
        DeviceManager.getInstance(this).sendChannelCommand(dataSource, model, passWord,
                new DeviceResultCallback() {
                    @Override
                    public void onError(final int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 4) {
                                    tvShowPwdFull.setText(getString(R.string.DM_Connection_Timeout));
                                    stopVideo();
                                } else {
                                    tvShowPwdFull.setText(getString(R.string.LV_Lock_Fail));
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object result) {
                        tvShowPwdFull.setText(getString(R.string.LV_Lock_Success));
                    }
                }, channel);
        pwdInputFull.delete(0, pwdInputFull.length());
    }

    @Override
    protected void initViews() {
        // Binds every control by ID; the portrait and landscape toolbars have separate views for
        // the same actions.
        recordingTimeShow = (LinearLayout) findViewById(R.id.recording_time_show);
        talkingTimeShow = (LinearLayout) findViewById(R.id.talking_time_show);
        tvPressTalk = (TextView) findViewById(R.id.tv_press_talk);
        talkChronometer = (Chronometer) findViewById(R.id.talk_chronometer);
        recordChronometer = (Chronometer) findViewById(R.id.record_chronometer);
        keyboardFullLayout = (LinearLayout) findViewById(R.id.keyboard_preview_full_screen);
        key1Full = (ImageView) findViewById(R.id.key1_full);
        key2Full = (ImageView) findViewById(R.id.key2_full);
        key3Full = (ImageView) findViewById(R.id.key3_full);
        key4Full = (ImageView) findViewById(R.id.key4_full);
        key5Full = (ImageView) findViewById(R.id.key5_full);
        key6Full = (ImageView) findViewById(R.id.key6_full);
        key7Full = (ImageView) findViewById(R.id.key7_full);
        key8Full = (ImageView) findViewById(R.id.key8_full);
        key9Full = (ImageView) findViewById(R.id.key9_full);
        key0Full = (ImageView) findViewById(R.id.key0_full);
        ivGo1Full = (ImageView) findViewById(R.id.bt_go_1_full);
        ivGo2Full = (ImageView) findViewById(R.id.bt_go_2_full);
        ivClearFull = (ImageView) findViewById(R.id.iv_clear_full);
        tvShowPwdFull = (TextView) findViewById(R.id.tv_show_pwd_full);
        horizontalOperateLayout = (RelativeLayout) findViewById(R.id.horizontal_operate_layout);
        horizontalBackBtn = (ImageButton) findViewById(R.id.btn_horizontal_back);
        horizontalToolbar = (LinearLayout) findViewById(R.id.horizontal_toolbar);
        horizontalStopBtn = (Button) findViewById(R.id.horizontal_stop_btn);
        horizontalPlayBtn = (Button) findViewById(R.id.horizontal_play_btn);
        horizontalSoundBtn = (Button) findViewById(R.id.horizontal_sound_btn);
        horizontalMuteBtn = (Button) findViewById(R.id.horizontal_mute_btn);
        horizontalScreenshotBtn = (Button) findViewById(R.id.horizontal_screenshot_btn);
        horizontalChannel1Btn = (Button) findViewById(R.id.horizontal_channel1_btn);
        horizontalChannel2Btn = (Button) findViewById(R.id.horizontal_channel2_btn);
        horizontalPreviewModeBtn = (Button) findViewById(R.id.horizontal_btn_switch_preview_mode);
        horizontalTalkBtn = (ImageView) findViewById(R.id.horizontal_talk_btn);
        horizontalRecordBtn = (Button) findViewById(R.id.horizontal_record_btn);
        horizontalUnlockBtn = (Button) findViewById(R.id.horizontal_unlock_btn);
        horizontalBgWhenStop = (ImageView) findViewById(R.id.horizontal_iv_video_bg_when_stop);
        customLayout = (CustomLayout) findViewById(R.id.custom_layout);
        rlLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivDeviceSetting = (ImageView) findViewById(R.id.iv_device_setting);
        ivPlay = (ImageView) findViewById(R.id.imagebtn_Play);
        // The play button starts hidden; onResume begins playback, which shows the stop button.
        ivPlay.setVisibility(View.GONE);
        ivStop = (ImageView) findViewById(R.id.imagebtn_Stop);
        btnSound = (ImageButton) findViewById(R.id.imagebtn_sound);
        btnMute = (ImageButton) findViewById(R.id.imagebtn_mute);
        btnChannel1 = (ImageButton) findViewById(R.id.imagebtn_channel1);
        btnChannel2 = (ImageButton) findViewById(R.id.imagebtn_channel2);
        ImageView cutline = (ImageView) findViewById(R.id.iv_cutline_switch_video_mode);
        btnPreviewMode = (ImageButton) findViewById(R.id.ibt_switch_preview_mode);
        dividerLine = (ImageView) findViewById(R.id.line_between_channel_and_fullscreen);
        btnScreenshot = (ImageButton) findViewById(R.id.imagebtn_screenshot);
        btnRecord = (ImageButton) findViewById(R.id.imagebtn_video_recording);
        realplayTalkBtn = (ImageView) findViewById(R.id.realplay_talk_btn);
        btnFullscreen = (ImageButton) findViewById(R.id.fullscreen_btn);
        ivUnlock = (ImageView) findViewById(R.id.iv_unlock);
        keyboardLayout = (LinearLayout) findViewById(R.id.keyboard_preview);
        realPlayLayout = (RelativeLayout) findViewById(R.id.realPlay_layout);
        ivClearPwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        etUnlock1 = (EditText) findViewById(R.id.et_unlock1);
        etUnlock2 = (EditText) findViewById(R.id.et_unlock2);
        etUnlock3 = (EditText) findViewById(R.id.et_unlock3);
        ivShowPwd = (ImageView) findViewById(R.id.iv_show_pwd);
        ivShowPwdFull = (ImageView) findViewById(R.id.iv_show_pwd_full);
        tvShowPwd = (TextView) findViewById(R.id.tv_show_pwd);
        ivKey1 = (ImageView) findViewById(R.id.iv_key1);
        ivKey2 = (ImageView) findViewById(R.id.iv_key2);
        ivKey3 = (ImageView) findViewById(R.id.iv_key3);
        ivKey4 = (ImageView) findViewById(R.id.iv_key4);
        ivKey5 = (ImageView) findViewById(R.id.iv_key5);
        ivKey6 = (ImageView) findViewById(R.id.iv_key6);
        ivKey7 = (ImageView) findViewById(R.id.iv_key7);
        ivKey8 = (ImageView) findViewById(R.id.iv_key8);
        ivKey9 = (ImageView) findViewById(R.id.iv_key9);
        ivKey0 = (ImageView) findViewById(R.id.iv_key0);
        ivScrollRight = (ImageView) findViewById(R.id.iv_scroll_to_right);
        // This one listener is set here rather than in initListeners.
        ivScrollRight.setOnClickListener(this);
        ivGo3 = (ImageView) findViewById(R.id.bt_go_3);
        ivGo1 = (ImageView) findViewById(R.id.bt_go_1);
        ivGo2 = (ImageView) findViewById(R.id.bt_go_2);
        videoWindow = (RelativeLayout) findViewById(R.id.video_window0);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvStatus = (TextView) findViewById(R.id.tv_statue);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Routes clicks to onClick and both talk buttons' touches to onTouch; the anonymous
        // listeners below handle long-press clearing and touch blocking.
        key1Full.setOnClickListener(this);
        key2Full.setOnClickListener(this);
        key3Full.setOnClickListener(this);
        key4Full.setOnClickListener(this);
        key5Full.setOnClickListener(this);
        key6Full.setOnClickListener(this);
        key7Full.setOnClickListener(this);
        key8Full.setOnClickListener(this);
        key9Full.setOnClickListener(this);
        key0Full.setOnClickListener(this);
        ivGo1Full.setOnClickListener(this);
        ivGo2Full.setOnClickListener(this);
        ivClearFull.setOnClickListener(this);
        horizontalBgWhenStop.setOnClickListener(this);
        horizontalBackBtn.setOnClickListener(this);
        horizontalStopBtn.setOnClickListener(this);
        horizontalPlayBtn.setOnClickListener(this);
        horizontalSoundBtn.setOnClickListener(this);
        horizontalMuteBtn.setOnClickListener(this);
        horizontalScreenshotBtn.setOnClickListener(this);
        horizontalChannel1Btn.setOnClickListener(this);
        horizontalChannel2Btn.setOnClickListener(this);
        horizontalPreviewModeBtn.setOnClickListener(this);
        horizontalTalkBtn.setOnTouchListener(this);
        horizontalRecordBtn.setOnClickListener(this);
        horizontalUnlockBtn.setOnClickListener(this);
        ivClearPwd.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        ivShowPwdFull.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDeviceSetting.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivStop.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnScreenshot.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnChannel1.setOnClickListener(this);
        btnChannel2.setOnClickListener(this);
        btnPreviewMode.setOnClickListener(this);
        btnFullscreen.setOnClickListener(this);
        ivUnlock.setOnClickListener(this);
        ivKey1.setOnClickListener(this);
        ivKey2.setOnClickListener(this);
        ivKey3.setOnClickListener(this);
        ivKey4.setOnClickListener(this);
        ivKey5.setOnClickListener(this);
        ivKey6.setOnClickListener(this);
        ivKey7.setOnClickListener(this);
        ivKey8.setOnClickListener(this);
        ivKey9.setOnClickListener(this);
        ivKey0.setOnClickListener(this);
        ivGo3.setOnClickListener(this);
        ivGo1.setOnClickListener(this);
        ivGo2.setOnClickListener(this);
        videoWindow.setOnClickListener(this);
        ivClearFull.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pwdInputFull.delete(0, pwdInputFull.length());
                tvShowPwdFull.setText(pwdInputFull);
                return false;
            }
        });
        // Any touch on the landscape operate area hides the keypad, yet returns false so the touch
        // still reaches the controls beneath.
        horizontalOperateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keyboardFullLayout.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        // Returning true consumes touches on the keypad background so they do not fall through to
        // the video below.
        keyboardFullLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        keyboardLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Long-pressing the clear button empties the whole buffer; a short press removes one digit
        // in onClick.
        ivClearPwd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pwdInput.delete(0, pwdInput.length());
                tvShowPwd.setText(pwdInput);
                return false;
            }
        });
        // A long press makes the field focusable by touch; onPause turns focus off again.
        etUnlock1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                etUnlock1.setFocusableInTouchMode(true);
                return false;
            }
        });
        etUnlock2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                etUnlock2.setFocusableInTouchMode(true);
                return false;
            }
        });
        etUnlock3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                etUnlock3.setFocusableInTouchMode(true);
                return false;
            }
        });
        realplayTalkBtn.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        String pwd;
        // Paired IDs share a case so the portrait and landscape controls act the same.
        switch (view.getId()) {
            case R.id.iv_scroll_to_right:
                // Moving away from the keypad discards any typed digits and re-enables the
                // show/hide toggle.
                customLayout.scrollToRight();
                pwdInput.delete(0, pwdInput.length());
                tvShowPwd.setText("");
                ivShowPwd.setClickable(true);
                break;
            case R.id.iv_clear_full:
                // A short press removes the last digit; at 17 or more digits the buffer is cut to
                // its first 15. For 18 digits that leaves 15, for 5 it leaves 4, and an empty
                // buffer is left alone.
                if (pwdInputFull.length() > 0) {
                    if (pwdInputFull.length() > 16) {
                        String kept = pwdInputFull.substring(0, 15);
                        pwdInputFull = new StringBuilder(kept);
                        tvShowPwdFull.setText(kept);
                    } else {
                        pwdInputFull.delete(pwdInputFull.length() - 1, pwdInputFull.length());
                        tvShowPwdFull.setText(pwdInputFull);
                    }
                }
                break;
            case R.id.imagebtn_screenshot:
            case R.id.horizontal_screenshot_btn:
                requestScreenshot();
                break;
            case R.id.imagebtn_video_recording:
            case R.id.horizontal_record_btn:
                requestRecordVideo();
                break;
            case R.id.horizontal_btn_switch_preview_mode:
            case R.id.ibt_switch_preview_mode:
                showPreviewModeMenu(view, 1);
                break;
            case R.id.fullscreen_btn:
                // Only a requested portrait orientation switches to landscape, where the controls
                // show and auto-hide again after 5 s; talk in progress is ended either way.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    showToolbar();
                    handler.removeMessages(8);
                    handler.sendEmptyMessageDelayed(8, 5000);
                }
                stopTalkUi();
                break;
            case R.id.btn_horizontal_back:
                showToolbar();
                onBackPressed();
                stopTalkUi();
                break;
            case R.id.iv_back:
                // When this activity is the only one in its task, the main screen is started first
                // so leaving does not end the task.
                if (isTaskRoot()) {
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                finish();
                break;
            case R.id.iv_device_setting:
                Intent intent = new Intent(this, ConfigActivity.class);
                // deviceInfo travels as a Serializable HashMap together with the two version
                // strings.
                intent.putExtra("dev_info", deviceInfo);
                intent.putExtra("dev_current_version", currentVersion);
                intent.putExtra("dev_latest_version", latestVersion);
                startActivity(intent);
                break;
            // 通道按钮显示的是要切换到的通道
            case R.id.imagebtn_channel1:
            case R.id.horizontal_channel1_btn:
                // stopVideo runs while currentChannel still holds the old value, so CallState
                // clears the old channel before playVideo marks the new one.
                stopVideo();
                stopListening();
                switchChannel2();
                playVideo();
                break;
            case R.id.imagebtn_channel2:
            case R.id.horizontal_channel2_btn:
                stopVideo();
                stopListening();
                switchChannel1();
                playVideo();
                break;
            case R.id.imagebtn_mute:
            case R.id.horizontal_mute_btn:
                startListening();
                break;
            case R.id.imagebtn_sound:
            case R.id.horizontal_sound_btn:
                stopListening();
                break;
            case R.id.video_window0:
                // Tapping the video toggles the landscape controls; if the keypad was open it
                // shows again with them, and a new auto-hide is queued.
                if (controlsHidden) {
                    showToolbar();
                    if (unlockShown) {
                        keyboardFullLayout.setVisibility(View.VISIBLE);
                        horizontalUnlockBtn.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    }
                    handler.removeMessages(8);
                    handler.sendEmptyMessageDelayed(8, 5000);
                    controlsHidden = false;
                } else {
                    hideControls();
                }
                break;
            case R.id.iv_unlock:
                customLayout.scrollToUnlock();
                break;
            case R.id.bt_go_3:
            case R.id.bt_go_1:
                // The 16-character display filter used while typing is widened to 100 so status
                // texts are not cut by it.
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                ivShowPwd.setClickable(false);
                pwd = pwdInput.toString();
                // The typed digits must equal the stored "_passwd" before any command is sent; a
                // mismatch shows the error and clears the buffer. bt_go_1 and bt_go_3 send lock
                // channel 0, bt_go_2 channel 1.
                if (!deviceInfo.get("_passwd").equals(pwd)) {
                    tvShowPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    tvShowPwd.setText(getString(R.string.LV_LockPwd_Error));
                    pwdInput.delete(0, pwdInput.length());
                    return;
                }
                tvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                tvShowPwd.setText(getString(R.string.DM_Unlocking));
                unlockDevice(pwd, 0);
                break;
            case R.id.bt_go_2:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                ivShowPwd.setClickable(false);
                pwd = pwdInput.toString();
                if (!deviceInfo.get("_passwd").equals(pwd)) {
                    tvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    tvShowPwd.setText(getString(R.string.LV_LockPwd_Error));
                    pwdInput.delete(0, pwdInput.length());
                    return;
                }
                tvShowPwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                tvShowPwd.setText(getString(R.string.DM_Unlocking));
                unlockDevice(pwd, 1);
                break;
            case R.id.bt_go_1_full:
                ivShowPwdFull.setClickable(false);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                tvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // The landscape check reads the text shown in tvShowPwdFull rather than the
                // pwdInputFull buffer.
                pwd = tvShowPwdFull.getText().toString();
                if (!deviceInfo.get("_passwd").equals(pwd)) {
                    tvShowPwdFull.setText(getString(R.string.LV_LockPwd_Error));
                    pwdInputFull.delete(0, pwdInputFull.length());
                    return;
                }
                tvShowPwdFull.setText(getString(R.string.DM_Unlocking));
                unlockDeviceFull(pwd, 0);
                break;
            case R.id.bt_go_2_full:
                ivShowPwdFull.setClickable(false);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                tvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd = tvShowPwdFull.getText().toString();
                if (!deviceInfo.get("_passwd").equals(pwd)) {
                    tvShowPwdFull.setText(getString(R.string.LV_LockPwd_Error));
                    pwdInputFull.delete(0, pwdInputFull.length());
                    return;
                }
                tvShowPwdFull.setText(getString(R.string.DM_Unlocking));
                unlockDeviceFull(pwd, 1);
                break;
            case R.id.iv_clear_pwd:
                if (pwdInput.length() > 0) {
                    if (pwdInput.length() > 16) {
                        String kept = pwdInput.substring(0, 15);
                        pwdInput = new StringBuilder(kept);
                        tvShowPwd.setText(kept);
                    } else {
                        pwdInput.delete(pwdInput.length() - 1, pwdInput.length());
                        tvShowPwd.setText(pwdInput);
                    }
                }
                break;
            case R.id.iv_key1:
                // While typing, the display is limited to 16 characters and the show/hide toggle
                // is enabled; the buffer itself keeps every digit.
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(1);
                refreshPwdDisplay();
                break;
            case R.id.key1_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(1);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key2:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(2);
                refreshPwdDisplay();
                break;
            case R.id.key2_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(2);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key3:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(3);
                refreshPwdDisplay();
                break;
            case R.id.key3_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(3);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key4:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(4);
                refreshPwdDisplay();
                break;
            case R.id.key4_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(4);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key5:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(5);
                refreshPwdDisplay();
                break;
            case R.id.key5_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(5);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key6:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(6);
                refreshPwdDisplay();
                break;
            case R.id.key6_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(6);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key7:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(7);
                refreshPwdDisplay();
                break;
            case R.id.key7_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(7);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key8:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(8);
                refreshPwdDisplay();
                break;
            case R.id.key8_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(8);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key9:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(9);
                refreshPwdDisplay();
                break;
            case R.id.key9_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(9);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_key0:
                tvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ivShowPwd.setClickable(true);
                pwdInput.append(0);
                refreshPwdDisplay();
                break;
            case R.id.key0_full:
                ivShowPwdFull.setClickable(true);
                tvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                pwdInputFull.append(0);
                refreshPwdFullDisplay();
                break;
            case R.id.iv_show_pwd:
                if (showPwd) {
                    // Toggles between masked and clear text; refreshPwdDisplay keeps the choice
                    // for later digits.
                    tvShowPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.btn_show_password);
                    showPwd = false;
                } else {
                    tvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(R.drawable.btn_show_password_pre);
                    showPwd = true;
                }
                break;
            case R.id.iv_show_pwd_full:
                if (showPwdFull) {
                    tvShowPwdFull.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPwdFull.setImageResource(R.drawable.btn_show_password);
                    showPwdFull = false;
                } else {
                    tvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPwdFull.setImageResource(R.drawable.btn_show_password_pre);
                    showPwdFull = true;
                }
                break;
            case R.id.horizontal_play_btn:
            case R.id.imagebtn_Play:
                playVideo();
                break;
            case R.id.horizontal_stop_btn:
            case R.id.imagebtn_Stop:
                stopVideo();
                break;
            case R.id.horizontal_iv_video_bg_when_stop:
                playVideo();
                break;
            case R.id.horizontal_unlock_btn:
                // Opening the keypad sets lockedFull, which stops message 8 from hiding it;
                // closing clears the lock and queues a new auto-hide in 5 s.
                if (!unlockShown) {
                    keyboardFullLayout.setVisibility(View.VISIBLE);
                    horizontalUnlockBtn.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                    unlockShown = true;
                    lockedFull = true;
                } else {
                    hideKeyboard();
                    unlockShown = false;
                    lockedFull = false;
                    handler.removeMessages(8);
                    handler.sendEmptyMessageDelayed(8, 5000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns true for every view so the talk buttons receive the whole touch sequence.
        switch (view.getId()) {
            case R.id.horizontal_talk_btn:
            case R.id.realplay_talk_btn:
                requestTalk(motionEvent);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // In requested landscape, Back returns to portrait instead of leaving.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    private void showToolbar() {
        horizontalBackBtn.setVisibility(View.VISIBLE);
        horizontalToolbar.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        horizontalBackBtn.setVisibility(View.GONE);
        horizontalToolbar.setVisibility(View.GONE);
        // controlsHidden lets the next tap on the video bring the controls back.
        controlsHidden = true;
    }

    private void hideKeyboard() {
        // INVISIBLE keeps the keypad's space in the layout; unlockShown is left to the caller.
        keyboardFullLayout.setVisibility(View.INVISIBLE);
        horizontalUnlockBtn.setBackgroundResource(R.drawable.btn_full_screen_unlock);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("-------------onKeyDown");
        // Back with screenOrientation at ORIENTATION_LANDSCAPE in a root task opens the main
        // screen, finishes and consumes the key; otherwise default key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && Configuration.ORIENTATION_LANDSCAPE == screenOrientation && isTaskRoot()) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume");
        // When the filter returns true, all of the resume work below is skipped.
        if (resumeClickFilter.filter()) {
            return;
        }
        // Reloaded on each resume so the record matches the database whenever the screen returns.
        deviceInfo = DeviceDao.queryByGid(this, deviceGid);
        int savedChannel = AppPreferences.getInstance(this).getSavedChannel(deviceGid);
        // A stored channel of zero or less falls back to channel 1.
        currentChannel = savedChannel <= 0 ? 1 : savedChannel;
        previewMode = 0;
        /***
         * 重置App右上角设备设置的显示
         */
        ivDeviceSetting.setImageResource(R.drawable.btn_set);
        tvPressTalk.setVisibility(View.VISIBLE);
        // Message 12 refreshes the title and channel buttons and sets channelCount before message
        // 2 starts the player.
        handler.sendEmptyMessage(12);
        KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // On the lock screen the portrait top bar is hidden, and pauseClickFilter.filter() is
        // called with its result ignored.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            rlLayout.setVisibility(View.GONE);
            pauseClickFilter.filter();
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rlLayout.setVisibility(View.GONE);
            showToolbar();
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 5000);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            rlLayout.setVisibility(View.VISIBLE);
        }
        channelMode = AppPreferences.getInstance(this).getLockNumber(deviceGid);
        if (channelMode < 0) {
            channelMode = 1;
        }
        // One lock shows a single unlock button per keypad; two locks show two. Other values leave
        // the visibility as it was.
        if (channelMode == 1) {
            ivGo1.setVisibility(View.INVISIBLE);
            ivGo2.setVisibility(View.INVISIBLE);
            ivGo3.setVisibility(View.VISIBLE);
            ivGo1Full.setVisibility(View.VISIBLE);
            ivGo2Full.setVisibility(View.INVISIBLE);
        } else if (channelMode == 2) {
            ivGo1.setVisibility(View.VISIBLE);
            ivGo2.setVisibility(View.VISIBLE);
            ivGo3.setVisibility(View.INVISIBLE);
            ivGo1Full.setVisibility(View.VISIBLE);
            ivGo2Full.setVisibility(View.VISIBLE);
        }
        // While CallState.callActive is set, resume stops here: no playback, thumbnail timer or
        // stream query.
        if (CallState.callActive) {
            return;
        }
        playVideo();
        startSnapshotTimer();
        queryDeviceBitstream();
        // Below Android N the audio permission is requested here; RecordAudioPermission sets
        // permissionPending until it gets an answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            QvPermissionUtils.recordAudioCompatible(this, new RecordAudioPermission(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i("onPause");
        if (pauseClickFilter.filter()) {
            return;
        }
        /**进入系统授权页面不能做停止播放**/
        if (permissionPending) {
            return;
        }
        clearKeepScreenOn();
        // stopVideo releases the player through message 5; the thumbnail timer and both sessions
        // are then stopped so nothing runs while paused.
        stopVideo();
        handler.removeMessages(1001);
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        if (previewRequest != null) {
            previewRequest.clearTasks();
        }
        if (connectRequest != null) connectRequest.clearTasks();
        etUnlock1.setFocusable(false);
        etUnlock2.setFocusable(false);
        etUnlock3.setFocusable(false);
    }

    private void setKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED stays set; setKeepScreenOn, called again from onNewIntent, adds the
     * other flags back.
     */
    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }


    private void refreshPwdDisplay() {
        // Reapplies the masking choice each time, since a failed unlock switches the text to clear
        // mode to show its message.
        if (showPwd) {
            tvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            tvShowPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        tvShowPwd.setText(pwdInput);
    }

    private void refreshPwdFullDisplay() {
        if (showPwdFull) {
            tvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            tvShowPwdFull.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        tvShowPwdFull.setText(pwdInputFull);
    }

    private void onOrientationChange(Configuration newConfig) {
        int orientation = newConfig.orientation;
        // Landscape gives the play area the full screen (long side wide, short side high), hides
        // the portrait bar and sets AppConfig.landscape to 1; portrait uses a 240 dp high area
        // across the short side and sets it to 0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /***
             * 横屏是不显示虚拟导航栏
             */
            hideNavigationBar(null);
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
            params.height = screenShortSide;
            params.width = screenLongSide;
            realPlayLayout.setLayoutParams(params);
            rlLayout.setVisibility(View.GONE);
            horizontalOperateLayout.setVisibility(View.VISIBLE);
            AppConfig.landscape = 1;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            /***
             * 只要是竖屏就显示虚拟导航栏
             */
            showNavigationBar(null);
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
            // At a density of 3, 240 dp is 720 pixels.
            params.height = ScreenUtil.dip2px(PreviewActivity.this, 240);
            params.width = screenShortSide;
            realPlayLayout.setLayoutParams(params);
            rlLayout.setVisibility(View.VISIBLE);
            horizontalOperateLayout.setVisibility(View.GONE);
            AppConfig.landscape = 0;
        }
        // updateDisplayRect runs now and again through message 1, so the layout is redone once
        // more after the current event.
        updateDisplayRect();
        handler.sendEmptyMessage(1);
    }

    /**
     * 更新显示区域
     */
    private void updateDisplayRect() {
        displayRect.left = 0;
        displayRect.top = 0;
        // With screenOrientation at ORIENTATION_LANDSCAPE the area is the short side wide and
        // 23/50 of the long side minus 50 dp high: for 1920 by 1080 at density 3, (1920 - 150) *
        // 23 / 50 = 814. Otherwise it is the long side by the short side, 1920 by 1080.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayRect.right = screenShortSide;
            displayRect.bottom = (screenLongSide - ScreenUtil.dip2px(PreviewActivity.this, 50)) * 23 / 50;
        } else {
            displayRect.right = screenLongSide;
            displayRect.bottom = screenShortSide;
        }
        updateVideoLayout(displayRect);
    }

    /**
     * 按显示区域缩放视频画面
     */
    private void applyVideoScale(Matrix matrix, int width, int height) {
        // Each axis is scaled on its own so the frame fills the area exactly, which can stretch
        // it: a 1280 by 720 frame in a 1080 by 814 area gets 0.84375 across and about 1.13 down.
        matrix.reset();
        int viewW = displayRect.right;
        int viewH = displayRect.bottom;
        float widthRatio = viewW / (1.0f * width);
        float heightRatio = viewH / (1.0f * height);
        LogUtil.i("----widthRatio" + widthRatio + "-----heightRatio" + heightRatio);
        matrix.postScale(widthRatio, heightRatio);
    }

    @Override
    public void onLocalFileOpenResp(int duration, int fps) {
        LogUtil.i("onLocalFileOpenResp: " + duration + " " + fps);

    }

    @Override
    public void onRemoteFileResp(int result, int type, int duration) {
        System.out.println("fileDuration: " + duration);
        // Starts the once-a-second position log of message 4.
        handler.sendEmptyMessageDelayed(4, 1000);
    }

    @Override
    public void onRemoteFileEOF() {

    }

    @Override
    public void onRemoteFileCtrlResp2(int eventType, int result) {

    }

    @Override
    public void onEndOfFileCtrl(int value) {

    }

    @Override
    public void onJsonDataRsp(byte[] data) {

    }

    @Override
    public void onLocalFileEOF() {
        LogUtil.i("onLocalFileEOF()");
    }

    @Override
    public void onLocalFilePlayingStamp(int stamp) {
        LogUtil.i("onLocalFilePlayingStamp: " + stamp);

    }

    @Override
    public void onGetFwdAddr(int result, String ip, int port) {

    }

    @Override
    public void onVideoFrameRate(int rate) {
        LogUtil.i("onVideoFrameRate: " + rate);
    }

    @Override
    public void onAppVideoFrameRate(int rate) {
        LogUtil.i("onAppVideoFrameRate: " + rate);

    }

    @Override
    public void onOpenVideoProcess(int value) {
        LogUtil.i("onOpenVideoProcess: " + value);

    }

    @Override
    public void onTalkingResp(int result) {
        LogUtil.e("-------------onTalkingResp------result: " + result);
        LogUtil.i("onTalkingResp() result == " + result);
        // Only result 1 is handled; message 10 makes the talk button clickable and unmutes the
        // microphone.
        if (1 == result) {
            handler.sendEmptyMessage(10);
        }

    }

    @Override
    public void onIOCtrlByManu(byte[] data) {
        LogUtil.d("GlnkDataSourceListener -->  onIOCtrlByManu");
    }

    @Override
    public void onPermision(int nPermi) {
        LogUtil.i("onPermision() permit == " + nPermi);
        // Acts only when bits 0 and 1 are both set; bit 14 then shows the channel-switch error and
        // bit 15 the device-previewing error, each through showError. For 0x8003 only the second
        // applies; with both bits set the second text replaces the first.
        if (((nPermi & 0x0001) == 0x0001)
                && ((nPermi >> 1 & 0x0001) == 0x0001)) {
            if (((nPermi >> 14) & 0x0001) == 1) {
                showError(getString(R.string.DM_Switch_Channel_fail));
            }
            if (((nPermi >> 15) & 0x0001) == 1) {
                showError(getString(R.string.DM_Device_Previewing));
            }
        }
    }

    @Override
    public void onAuthorized(int nRet) {
        LogUtil.d("GlnkDataSourceListener -->  onAuthorized,result = " + nRet);
        switch (nRet) {
            // Result 1 enables the unlock buttons, turns on audio tracking and shows the sound-on
            // state; 2 and 5 only set flags for onDisconnected's -20 case; 0x1234 shows the
            // channel-switch error.
            case 1: // ok
                tvStatus.setVisibility(View.GONE);
                handler.sendEmptyMessage(11);
                dataSource.startTracking();
                trackingEnabled = true;
                handler.sendEmptyMessage(20);
                break;
            case 2: // password error
                authPasswordError = true;
                break;
            case 5:
                playbackLimitReached = true;
                break;
            case 0x1234:
                LogUtil.i("Channel Occupied");
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(getString(R.string.DM_Switch_Channel_fail));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Message 5 is queued before super.onDestroy, so the player is released after onDestroy
        // returns, on a later pass of the looper.
        handler.sendEmptyMessage(5);
        super.onDestroy();
        LogUtil.i("onDestroy()");
        if (previewTimer != null) {
            previewTimer.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current; the onResume that follows uses the new gid and
        // saved channel.
        setIntent(intent);
        handleIntent(intent);
        setKeepScreenOn();
    }

    /**
     * Base of the tasks that run once their permission is granted: recording, snapshot and talk.
     */
    class PermissionTask extends QvPermissionUtils.SimpleRequestPermission {
        PermissionTask(Context context) {
            super(context);
        }

        @Override
        public void onRequestPermissionSuccess() {
        }
    }

    /**
     * Marks permissionPending from construction until success, failure or a never-ask-again
     * answer, so onPause and requestTalk can tell the request is still open.
     */
    class RecordAudioPermission extends QvPermissionUtils.SimpleRequestPermission {

        RecordAudioPermission(Context context) {
            super(context);
            permissionPending = true;
        }

        @Override
        public void onRequestPermissionFailure(List<String> deniePermissions) {
            super.onRequestPermissionFailure(deniePermissions);
            permissionPending = false;
        }

        @Override
        public void onRequestPermissionFailureWithNeverAskAgain(List<String> deniePermissions) {
            super.onRequestPermissionFailureWithNeverAskAgain(deniePermissions);
            permissionPending = false;
        }

        @Override
        public void onRequestPermissionSuccess() {
            permissionPending = false;
        }
    }

    public void stopListening() {
        // Does nothing before the first frame and refuses while talking; otherwise turns audio
        // tracking off and shows the muted state in both toolbars.
        if (player != null && player.getFrame() != null) {
            synchronized (lockObject) {
                if (player != null) dataSource = (GlnkDataSource) player.getDataSource();
                if (dataSource != null && dataSource.isTalking()) {
                    return;
                }
                trackingEnabled = false;
                dataSource.stopTracking();
                btnSound.setVisibility(View.GONE);
                btnMute.setVisibility(View.VISIBLE);
                btnMute.setBackgroundResource(R.drawable.vertical_preview_mute_selector);
                horizontalSoundBtn.setVisibility(View.GONE);
                horizontalMuteBtn.setVisibility(View.VISIBLE);
                horizontalMuteBtn.setBackgroundResource(R.drawable.play_full_mute_selector);
            }
        }
    }

    /**
     * Resets the talk timer and images, unmutes the speaker, mutes the microphone and stops
     * talking; if listening was on, tracking starts again so sound continues.
     */
    final void stopTalkUi() {
        talkingTimeShow.setVisibility(View.GONE);
        tvPressTalk.setVisibility(View.VISIBLE);
        talkChronometer.stop();
        talkChronometer.setBase(SystemClock.elapsedRealtime());
        realplayTalkBtn.setImageResource(R.drawable.btn_talk_normal);
        horizontalTalkBtn.setImageResource(R.drawable.btn_full_screen_talk);
        if (player != null) {
            player.setSpeakerMute(false);
            player.setMicrophoneMute(true);
        }
        LogUtil.i("stopTalk() before, isTalking() == " + (dataSource != null ? dataSource.isTalking() : "null"));
        if (dataSource != null) dataSource.stopTalking();
        if (dataSource != null && trackingEnabled) {
            dataSource.startTracking();
            trackingEnabled = true;
        }
        LogUtil.i("stopTalk() isTalking() == " + (dataSource != null ? dataSource.isTalking() : "null"));
    }

    final void stopRecordingTimer() {
        recordingTimeShow.setVisibility(View.GONE);
        recordChronometer.stop();
        recordChronometer.setBase(SystemClock.elapsedRealtime());
    }

    private void stopRecordingIfActive() {
        // Acts only while a recording is running, then resets the recording timer display.
        if (dataSource != null && dataSource.isRecordingVideo()) {
            stopRecordVideo(dataSource);
            stopRecordingTimer();
        }
    }

    final void stopRecordVideo(GlnkDataSource glnkDataSource) {
        // Stops the recording, shows the end toast and restores both record button images.
        glnkDataSource.stopRecordVideo();
        Toast.makeText(this, R.string.DM_End_Record, Toast.LENGTH_SHORT).show();
        btnRecord.setBackgroundResource(R.drawable.play_video_btn_dis);
        horizontalRecordBtn.setBackgroundResource(R.drawable.btn_full_screen_record);
    }

    private void updateVersionIcon() {
        // Splits "_version" on a comma: "12,15" gives current 12 and latest 15 and shows the
        // new-version icon, while equal or lower latest values show the normal icon. Without
        // exactly two parts the earlier values stay, and if either is empty the normal icon shows.
        String firmVer = String.valueOf(deviceInfo.get("_version"));
        // 版本字段格式为 "当前版本,最新版本"
        String[] versions = firmVer.split(",");
        if (versions.length == 2) {
            currentVersion = versions[0];
            latestVersion = versions[1];
        }
        if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(currentVersion)) {
            ivDeviceSetting.setImageResource(R.drawable.btn_set);
        } else {
            // Integer.valueOf throws NumberFormatException for a part that is not a plain integer.
            int current = Integer.valueOf(currentVersion);
            int latest = Integer.valueOf(latestVersion);
            if ((latest - current) > 0) {
                ivDeviceSetting.setImageResource(R.drawable.main_btn_setting_new);
            } else {
                ivDeviceSetting.setImageResource(R.drawable.btn_set);
            }
        }
    }
}
