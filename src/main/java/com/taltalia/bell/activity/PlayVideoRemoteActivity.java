/*
 * Plays one recorded clip fetched from a remote device and closes the screen once about 15 seconds
 * of it have played, or when the file ends. onCreate queues a layout pass (message 1) and then
 * startPlay (message 5) on PlaybackHandler. startPlay wires a GlnkDataSource to a new GlnkPlayer.
 * The library's onAuthorized callback then queues message 4 to request the file by name, and
 * onRemoteFileResp queues message 7, which seeks to the clip's offset and sizes the seek bar. A
 * background thread posts the play position once a second as message 9, which moves the bar,
 * updates the time and finishes the screen at 15000.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.model.DeviceRecordInfo;
import app.model.RecordInfo;

import app.core.GlnkManager;

/**
 * Implements three listeners: the renderer size listener rescales the picture, the data source
 * listener receives connection and remote-file callbacks, and the click listener handles back,
 * pause and resume.
 */
public class PlayVideoRemoteActivity extends BaseActivity
        implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener, View.OnClickListener {
    //现实窗口
    private RelativeLayout videoWindow = null;
    //控制按钮布局
    private RelativeLayout realPlayLayout;
    private RelativeLayout controlToolLayout;
    //显示播放器
    private AView aView = null;

    /**
     * Decoded frame size taken from onVideoSizeChanged; both stay 0 until the renderer first
     * reports a size.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Area the video window fills, recomputed by updateDisplayRect; left and top always stay 0, so
     * right and bottom double as width and height.
     */
    private Rect displayRect = new Rect();
    private int screenWidth;
    private int screenHeight;

    /**
     * Set only in onVideoSizeChanged, so setVideoSize skips rescaling until a size has been
     * reported; the renderer built in startPlay is a local and leaves this field alone.
     */
    private VideoRenderer renderer;
    //标题，当前时间，总时长，播放状态
    private TextView tvTitle, tvCurrentTime, tvTotalTime, tvPlayState;
    private ImageView ivBack;
    private ImageView btnPause, btnResume;
    private SeekBar seekBar;
    private ProgressBar progressBar;

    /**
     * Both come from the launching intent in initData and are used without null checks, so the
     * intent must carry them.
     */
    private DeviceRecordInfo recordInfo;
    private RecordInfo fileInfo;

    private GlnkPlayer player;
    //true是竖屏
    private boolean isPortrait = true;

    /**
     * Message codes it handles: 1 relayout, 4 request the remote file, 5 start play, 7 file
     * response, 9 progress tick, 11 state text.
     */
    PlaybackHandler handler = new PlaybackHandler(this);

    /**
     * Volatile so the poll thread sees onDestroy clearing it; the thread then exits after its
     * current sleep.
     */
    private volatile boolean running = true;
    /**
     * Created with the activity and started once in onCreate; it wakes every 1000 ms and sends
     * nothing while the player is null or not playing, which covers the time before startPlay and
     * after stopPlay.
     */
    Thread progressThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (running) {
                // Reads the field once so the null check and the calls below use the same player
                // even if stopPlay clears the field on the main thread in between.
                GlnkPlayer current = player;
                if (current != null && current.isPlaying()) {
                    Message message = handler.obtainMessage();
                    message.what = 9;
                    message.arg1 = current.getCurrentPosition();
                    LogUtil.i("-----" + message.arg1);
                    handler.sendMessage(message);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts this sleep short; the loop keeps running until
                    // running is false.
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Static, with a weak reference, so queued or delayed messages do not keep a finished activity
     * alive; the no-argument Handler constructor binds it to the looper of the thread that builds
     * the activity, so messages run there.
     */
    private static class PlaybackHandler extends Handler {

        private final WeakReference<PlayVideoRemoteActivity> weakReference;

        private PlaybackHandler(PlayVideoRemoteActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayVideoRemoteActivity activity = weakReference.get();
            // Messages arriving after the activity has been collected are dropped.
            if (activity != null) {
                switch (msg.what) {
                    case 11://播放状态
                        // Needs a non-null msg.obj.
                        activity.tvPlayState.setText(msg.obj.toString());
                        break;
                    case 1://重新计算显示区域
                        activity.updateDisplayRect();
                        break;
                    case 9://播放进度
                        // msec is the player position; for 123456 the text is "123456", dropping
                        // the last three digits gives 123 seconds, and with an interval offset of
                        // 120 the bar gets (123 - 120) * 1000 = 3000.
                        int msec = msg.arg1;

                        char pos[] = (msec + "").toCharArray();
                        int progress = 0;

                        // Positions of three digits or fewer leave progress at 0 and the bar
                        // untouched.
                        if (pos.length > 3) {
                            //去掉末尾3位得到秒数
                            String seconds = (msec + "").substring(0, (msec + "").length() - 3);
                            try {
                                int millisecond = (Integer.parseInt(seconds) - activity.fileInfo.getIntervalTimeRecord()) * 1000;
                                // Positions before the offset clamp to 0, so the bar never gets a
                                // negative value.
                                if (millisecond < 0) {
                                    millisecond = 0;
                                }
                                //设置进度条显示
                                activity.seekBar.setProgress(millisecond);
                                LogUtil.i("SeekBar setProgress automatically : " + millisecond + "MAX:" + activity.seekBar.getMax());
                                progress = millisecond;
                            } catch (NumberFormatException ex) {
                            }
                        }
                        // Formats the millisecond count as minutes and seconds, e.g. 3000 shows
                        // "00:03". UTC keeps a zone offset out of the minutes.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String currentTime = simpleDateFormat.format(progress);
                        activity.tvCurrentTime.setText(currentTime);
                        //如果是15秒录音则播放结束后关闭播放
                        if (progress >= 15000) {
                            // Progress is a whole number of seconds times 1000, so this runs when
                            // the 15th second past the offset, or a later one, is reported.
                            activity.finish();
                        }
                        break;
                    case 7://毫秒为单位的总时长
                        // arg2 carries the duration from onRemoteFileResp; arg1, the type, is not
                        // read.
                        activity.fileInfo.setDuration(msg.arg2);
                        LogUtil.i("seekto" + activity.player.getDuration() + "fileInfo.getIntervalTimeRecord():" + activity.fileInfo.getIntervalTimeRecord() + "fileInfo.getIntervalTimeFile():" + activity.fileInfo.getIntervalTimeFile());
                        // Offset as a whole-number percentage of the file length, e.g. record 30
                        // and file 60 give 30 * 100 / 60 = 50; integer division drops the
                        // fraction, so 20 of 60 gives 33.
                        int position = activity.fileInfo.getIntervalTimeRecord() * 100 / activity.fileInfo.getIntervalTimeFile();
                        activity.player.seekTo(position);
                        LogUtil.i("seekto" + activity.player.getCurrentPosition() + "msec:" + position);
                        // secondsLeft is the number of seconds left in the file after the offset.
                        // The bar and total time are capped at 15 seconds, e.g. secondsLeft = 8
                        // gives a maximum of 8000 and "00:08".
                        int secondsLeft = activity.fileInfo.getIntervalTimeFile() - activity.fileInfo.getIntervalTimeRecord();
                        if (secondsLeft >= 15) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String time = dateFormat.format(15000);
                            activity.tvTotalTime.setText(time);
                            activity.seekBar.setMax(15000);//把以秒为单位的时长转为毫秒数传给SeekBar
                        } else {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String time = dateFormat.format(secondsLeft * 1000);
                            activity.tvTotalTime.setText(time);
                            // The bar's maximum changes only when the reported duration is above
                            // 3; otherwise it keeps its earlier maximum while the label still
                            // shows secondsLeft.
                            if (msg.arg2 > 3) {
                                activity.seekBar.setMax(secondsLeft * 1000);//把以秒为单位的时长转为毫秒数传给SeekBar
                                LogUtil.i("mRemoteVideoSeekBarSetMax = " + secondsLeft);
                            }
                        }
                        break;
                    case 4://授权后请求远程回放文件
                        // Skipped once the player has been released.
                        if (activity.player != null) {
                            GlnkDataSource dataSource = (GlnkDataSource) activity.player.getDataSource();
                            LogUtil.i("remoteFileRequest");
                            // Sent only after authorization is reported, since onAuthorized is
                            // what queues this message.
                            dataSource.remoteFileRequest("" + activity.fileInfo.getFileName());
                        }
                        break;
                    case 5://开始播放
                        activity.startPlay();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate()");
        // requestWindowFeature has to come before setContentView, and the views must be found
        // before initListeners and initData use them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_remote_video_play);
        this.initViews();
        this.initListeners();
        this.initData();
        // The relayout this queues runs only after onCreate returns, by which time aView below has
        // been added, which setVideoSize needs.
        this.applyOrientation(getResources().getConfiguration());

        // Started before any player exists; the thread idles until startPlay sets one.
        progressThread.start();
        aView = new AView(this);
        aView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = 0;
        params.topMargin = 0;
        videoWindow.addView(aView, params);
        LogUtil.i("开始进行远程回放");
        // Messages run in order, so this relayout and then startPlay (message 5 with no delay)
        // follow the relayout queued by applyOrientation, and play starts with the views already
        // sized.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(5, 0);
    }

    @Override
    protected void onDestroy() {
        // Clearing running ends the progress thread. stopPlay releases the player and nulls it,
        // and the queued handler messages are dropped first.
        super.onDestroy();
        running = false;
        handler.removeCallbacksAndMessages(null);
        this.stopPlay();
    }

    /**
     * 抽出横竖屏的判断和调整，同时第一次进入默认调用
     *
     * @param newConfig 新界面的朝向参数
     */
    private void applyOrientation(Configuration newConfig) {
        // Landscape goes full screen and hides the control bar, while portrait does the reverse;
        // any other orientation value leaves isPortrait as it was but still queues a relayout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.i("-----" + "ORIENTATION_LANDSCAPE");//横屏为2
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    //设置当前activity为全屏显示
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (controlToolLayout != null && controlToolLayout.getVisibility() == View.VISIBLE) {
                controlToolLayout.setVisibility(View.GONE);
            }
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.i("-----" + "ORIENTATION_PORTRAIT");//竖屏为1
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);   //设置当前activity为非全屏显示
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //恢复非全屏显示
            if (controlToolLayout != null && controlToolLayout.getVisibility() == View.GONE) {
                controlToolLayout.setVisibility(View.VISIBLE);
            }
            isPortrait = true;
        }
        // Queued rather than called directly, so the relayout runs on the handler's thread with
        // the isPortrait just set.
        handler.sendEmptyMessage(1);
    }

    /**
     * Builds the frame-to-view transform in the given matrix, starting from reset so repeated
     * calls do not compound; the view size comes from displayRect.
     */
    private void applyVideoScale(Matrix matrix, int videoWidth, int videoHeight) {

        matrix.reset();

        int viewWidth = displayRect.right - displayRect.left;
        int viewHeight = displayRect.bottom - displayRect.top;

        // Video fits both ways: with more spare width than height, the picture is stretched with
        // unequal scales to fill the view; otherwise it is scaled by height alone and shifted
        // right by all the leftover width.
        if (videoWidth <= viewWidth && videoHeight <= viewHeight) {
            int widthGap = viewWidth - videoWidth;
            int heightGap = viewHeight - videoHeight;
            if (widthGap > heightGap) {
                matrix.postScale(viewWidth / (videoWidth * 1.0f), viewHeight / (videoHeight * 1.0f));
            } else {

                float scale = viewHeight / (videoHeight * 1.0f);
                matrix.postScale(scale, scale);
                float margin = viewWidth - (videoWidth * scale);
                matrix.postTranslate(margin, 0);
            }
        } else {
            // Video too large in at least one direction: the side that overflows more is fitted
            // and the other is centred, e.g. view 1080 x 607 and video 1920 x 1080 give gaps 840
            // and 473, scale 1080 / 1920 = 0.5625, scaled height 607.5 and a vertical shift of
            // (607 - 607.5) / 2 = -0.25.
            int widthGap = videoWidth - viewWidth;
            int heightGap = videoHeight - viewHeight;
            if (widthGap > heightGap) {
                float scale = viewWidth / (videoWidth * 1.0f);
                matrix.postScale(scale, scale);

                float margin = (viewHeight - (videoHeight * scale)) / 2;

                matrix.postTranslate(0, margin);
            } else {

                float scale = viewHeight / (videoHeight * 1.0f);
                matrix.postScale(scale, scale);

                float margin = (viewWidth - (videoWidth * scale)) / 2;

                matrix.postTranslate(margin, 0);
            }
        }
    }

    /**
     * Width is always the screen width. In portrait the height is width * width / height, e.g.
     * 1080 x 1920 gives 1080 / 1920 * 1080 = 607.5, cut to 607; in landscape the formula reduces
     * to the screen height.
     */
    private void updateDisplayRect() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.displayRect.left = 0;
        this.displayRect.top = 0;
        this.displayRect.right = screenWidth;
        this.displayRect.bottom = (int)(isPortrait ? screenWidth * 1.0f / screenHeight * screenWidth : screenHeight * 1.0f / screenWidth * screenWidth);
        this.layoutVideo(displayRect);
    }

    /**
     * Always returns true. It needs recordInfo and aView, so it runs from message 5 after
     * onCreate, and each call replaces the player field with a new player bound to a new data
     * source.
     */
    private boolean startPlay() {
        LogUtil.i("into play method");
        // 显示控制条，隐藏进度条
        controlToolLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        player = null;
        //设置Gid
        GlnkManager.getInstance().addGid(recordInfo.getDevGid());
        // 设置绘图Render
        VideoRenderer renderer = new AViewRenderer(this, aView);
        renderer.setOnVideoSizeChangedListener(this);

        // 设置数据源 一个datasource要对应一个播放器
        GlnkDataSource dataSource = new GlnkDataSource(GlnkManager.getInstance().getClient());

        LogUtil.i("get DialInfoSlideAllActivityFragment \n" + ">gid == > " + recordInfo.getDevGid() + " \n" + ">userName == > " + recordInfo.getUserName() + " \n" + ">password == > " + (recordInfo.getPwd() != null ? "******" : "null"));
        // 设置授权
        if (recordInfo.getUserName() != null && recordInfo.getPwd() != null) {
            dataSource.setMetaData(recordInfo.getDevGid(), recordInfo.getUserName(), recordInfo.getPwd(), 0, 2, 2);
        }
        // 设置监听器
        dataSource.setGlnkDataSourceListener(this);
        // 初始化并设置播放器所需的参数或组件
        player = new GlnkPlayer();
        // 准备播放
        player.prepare();
        // 设置播放器播放的资源
        player.setDataSource(dataSource);
        // 设置播放器播放绘制
        player.setDisplay(renderer);
        // 设置播放器类型
        player.setPlayerType(1);
        // From here the library's onAuthorized callback drives the file request through message 4.
        player.start();
        LogUtil.i("playerstart()");
        return true;
    }

    /**
     * 回放按钮控制逻辑操作，暂停和开始
     */
    private void pausePlay() {
        // Does nothing when no player exists; otherwise pause and resume swap which of the two
        // buttons is visible, so only one shows at a time.
        if (player != null) {
            LogUtil.i("remote pause");
            player.pause();
            btnPause.setVisibility(View.GONE);
            btnResume.setVisibility(View.VISIBLE);
        }
    }

    private void resumePlay() {
        if (player != null) {
            LogUtil.i("remote resume");
            player.resume();
            btnResume.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulling the field stops the poll thread posting progress and turns pause, resume and message
     * 4 into no-ops.
     */
    private void stopPlay() {
        if (player != null) {
            LogUtil.i("remote stop");
            player.stop();
            player.release();
            player = null;
        }
    }


    /**
     * Sizes videoWindow and aView to rect, using right and bottom as width and height since left
     * and top are 0, and gives realPlayLayout the same height.
     */
    private void layoutVideo(Rect rect) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoWindow.getLayoutParams();
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.width = rect.right;
        params.height = rect.bottom;
        videoWindow.setLayoutParams(params);

        RelativeLayout.LayoutParams playerLayout = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
        playerLayout.height = params.height;
        realPlayLayout.setLayoutParams(playerLayout);

        setVideoSize(rect.right, rect.bottom);
    }

    /**
     * Rescaling waits until a renderer has reported the frame size, then uses the stored
     * videoWidth and videoHeight against the current displayRect.
     */
    private void setVideoSize(int w, int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.aView.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.width = w;
        params.height = h;
        aView.setLayoutParams(params);

        if (renderer != null) {
            Matrix matrix = ((AViewRenderer) renderer).getMatrix();
            this.applyVideoScale(matrix, videoWidth, videoHeight);
        }
    }

    @Override
    protected void initData() {
        //获取跳转传递过来的信息
        Intent intent = this.getIntent();
        recordInfo = (DeviceRecordInfo) intent.getSerializableExtra("recordInfo");
        fileInfo = (RecordInfo) intent.getSerializableExtra("fileInfo");

        tvTitle.setText(recordInfo.getDevName());
    }

    @Override
    protected void initListeners() {
        //监听点击事件，返回，暂停播放和开始播放
        ivBack.setOnClickListener(this);
        btnResume.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        // Each ACTION_DOWN on the video toggles the control bar between shown and gone; returning
        // true consumes the whole gesture.
        videoWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //播放工具条现实则隐藏
                        if (controlToolLayout.getVisibility() == View.VISIBLE) {
                            controlToolLayout.setVisibility(View.GONE);
                        } else if (View.GONE == controlToolLayout.getVisibility()) {
                            //播放工具条隐藏则现实
                            controlToolLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return true;
            }
        });
        // Consumes every touch that reaches the bar, so none is passed on.
        controlToolLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void initViews() {
        //找到对应的id
        tvTitle = findViewById(R.id.tv_video_play);
        seekBar = findViewById(R.id.remote_seekBar);
        progressBar = findViewById(R.id.remote_progressBar);
        tvCurrentTime = findViewById(R.id.remote_play_current_time);
        tvTotalTime = findViewById(R.id.remote_play_total_time);
        tvPlayState = findViewById(R.id.remote_play_state);
        controlToolLayout = findViewById(R.id.remote_play_control_tool);
        ivBack = findViewById(R.id.iv_back_video_play);
        btnPause = findViewById(R.id.remote_imagebtn_pause);
        btnResume = findViewById(R.id.remote_imagebtn_resume);
        videoWindow = findViewById(R.id.remote_video_window);
        realPlayLayout = findViewById(R.id.remote_realPlay_layout);
        //初始化播放暂停问题
        btnResume.setVisibility(View.GONE);
    }

    //------------------------------实现VideoRenderer.OnVideoSizeChangedListener接口，监听视频大小变化
    @Override
    public void onVideoSizeChanged(VideoRenderer videoRenderer, int width, int height) {
        // Stores the size and renderer so later relayouts in setVideoSize can reapply the scale,
        // then applies it at once.
        this.videoWidth = width;
        this.videoHeight = height;
        this.renderer = videoRenderer;
        Matrix matrix = ((AViewRenderer) renderer).getMatrix();
        this.applyVideoScale(matrix, width, height);
    }

    @Override
    public void onAudioData(byte[] data, int nLen) {
        //glnk_c_p2p播放库音频源声音
    }

    @Override
    public void onVideoData(byte[] data, int nLen, int nwidth, boolean bIsSub) {
        //glnk_c_p2p播放库视频源数据
    }

    @Override
    public void onVideoFrameRate(int nFrameRate) {
        //glnk_c_p2p播放库视频帧率
    }

    @Override
    public void onAppVideoFrameRate(int nDataRate) {
        //glnk_c_p2p播放库视频帧率
    }

    @Override
    public void onDataRate(int nDataRate) {
        //glnk_c_p2p播放库网络传输速度
    }

    @Override
    public void onConnected(int nType, String szAddr, int nPort) {
        //glnk_c_p2p网络连接
        LogUtil.i("onConnected");
    }

    @Override
    public void onConnecting() {
        //glnk_c_p2p网络连接中
        LogUtil.i("onConnecting");
    }

    @Override
    public void onDisconnected(int nErrCode) {
        //glnk_c_p2p网络断开
        LogUtil.i("onDisconnected errcode = " + nErrCode);
    }


    @Override
    public void onReConnecting() {
        //glnk_c_p2p网络重连中
        LogUtil.i("onReConecting");
    }

    /**
     * Queues the file request whatever nAuthType is; the handler checks only that a player still
     * exists.
     */
    @Override
    public void onAuthorized(int nAuthType) {
        //glnk_c_p2p授权是否成功，nAuthType 1成功 -10失败
        Message message = handler.obtainMessage(4);
        handler.sendMessage(message);
        LogUtil.i("onAuthorized = " + nAuthType + " == 1 Successful == -10 fail");
    }

    //------------------------------------remote-------------------------
    @Override
    public void onRemoteFileResp(int result, int type, int duration) {
        // type goes into arg1 and duration into arg2 of message 7.
        LogUtil.i("onRemoteFileResp fileDuration ==> " + duration);
        //glnk_c_p2p远程回放响应
        Message message = handler.obtainMessage(7, type, duration, null);
        handler.sendMessage(message);
    }

    /**
     * finish closes the screen; onDestroy then stops and releases the player.
     */
    @Override
    public void onRemoteFileEOF() {
        LogUtil.i("onRemoteFileEOF = remote file play over");
        //glnk_c_p2p远程回放播放完成
        this.finish();
    }

    @Override
    public void onRemoteFileCtrlResp2(int eventType, int result) {
        //glnk_c_p2p远程回放控制响应
    }

    //---------------------------------local-----------------------
    @Override
    public void onLocalFileOpenResp(int nDuration, int nFPS) {
        //glnk_c_p2p本地播放首次响应
    }

    @Override
    public void onLocalFilePlayingStamp(int nStamp) {
        //glnk_c_p2p本地播放过程进度
    }

    @Override
    public void onLocalFileEOF() {
        //glnk_c_p2p本地播放完成
        LogUtil.i("onLocalFileEOF()");
    }

    @Override
    public void onEndOfFileCtrl(int nParam) {
        //glnk_c_p2p设备端本地播放文件
    }

    @Override
    public void onOpenVideoProcess(int nProgress) {
        //glnk_c_p2p本地播放打开文件进度
    }

    @Override
    public void onTalkingResp(int flag) {
        //glnk_c_p2p通话返回
    }

    @Override
    public void onJsonDataRsp(byte[] data) {
        //glnk_c_p2p透传信息
    }

    @Override
    public void onPermision(int permission) {
        LogUtil.i("onPermision() " + permission);
        //glnk_c_p2p权限
    }

    @Override
    public void onIOCtrlByManu(byte[] bytes) {
        //glnk_c_p2p设备端主动发起的回调
    }

    @Override
    public void onIOCtrl(int type, byte[] data) {
        //glnk_c_p2p报警事件
    }

    @Override
    public void onModeChanged(int type, String url, int port) {
        //glnk_c_p2p通信模式变化
    }

    @Override
    public void onGetFwdAddr(int retCode, String url, int port) {
        //glnk_c_p2p获取服务器IP和端口
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_video_play:
                finish();
                break;
            case R.id.remote_imagebtn_pause:
                //执行按钮的点击事件
                pausePlay();
                break;
            case R.id.remote_imagebtn_resume:
                resumePlay();
                break;
            default:
                break;
        }
    }

    /**
     * Reapplies full screen, control bar visibility and layout for the new orientation on the
     * existing activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);// 横竖屏切换监听判断横竖屏
    }
}
