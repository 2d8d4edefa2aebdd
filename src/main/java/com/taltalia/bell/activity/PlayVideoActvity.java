/*
 * Plays one video from the intent's uri extra in a video view with a media controller, with the
 * num extra as its title. applyOrientation records portrait or landscape and toggles the
 * fullscreen window flags. updateLayout then sizes the video view to fill the screen in landscape,
 * or to a half-height band in portrait. The playback position is kept in playPosition across
 * pause, resume and saved state, and a playback error hands the uri to an external viewer.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.MyVideoView;
import com.taltalia.qvlib.util.ScreenUtil;

/**
 * 播放视频
 */

public class PlayVideoActvity extends BaseActivity
        implements View.OnClickListener {

    private MyVideoView videoView;  //视频播放控件
    private Uri videoUri;
    private ImageView backButton;
    private TextView titleView;
    private int playPosition;   //播放位置
    private int screenHeight;
    private int screenWidth;
    private boolean isPortrait = true;
    private RelativeLayout topLayout;

    /*判断是横屏还是竖屏*/
    private void applyOrientation(Configuration config) {
        // Screen size is read again on each call because width and height swap when the device
        // rotates.
        screenHeight = ScreenUtil.getScreenHeight(this);
        screenWidth = ScreenUtil.getScreenWidth(this);
        // Only landscape and portrait change anything; any other orientation value keeps the
        // previous flags and isPortrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            isPortrait = false;

        }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isPortrait = true;
        }
    }

    /*横竖屏显示不同的播放视图*/
    private void updateLayout(){
        if(!isPortrait){
            // Landscape: the view matches its parent and is pinned to all four edges, and the top
            // bar is hidden, so the video fills the screen.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(param);
            topLayout.setVisibility(View.GONE);
        }else {
            // Portrait: the box is full width with a 2:1 ratio and centred, with the top bar
            // shown. For example, a width of 1080 px gives 1080 x 540.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth, screenWidth/2);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(param);
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The uri and title come from the launching intent; the error handler reuses the same uri.
        videoUri = intent.getParcelableExtra("uri");
        String title = intent.getStringExtra("num");
        titleView.setText(title);
        //设置播放控制器
        videoView.setMediaController(new MediaController(this));
        //设置播放路径
        videoView.setVideoURI(videoUri);
        // Playback starts here and again in onResume, which follows onCreate.
        videoView.start();
        videoView.requestFocus();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        //播放出错监听
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                //关闭当前播放
                finish();
                //跳转到系统播放
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // On error the screen closes and the video is offered to another app as video/mp4.
                // resolveActivity checks that such an app exists before starting it; otherwise a
                // toast says the video is not supported.
                intent.setDataAndType(videoUri, "video/mp4");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }else {
                    showToast(getString(R.string.FM_not_support_this_video));
                }
                // Returning false means the player also calls any completion listener.
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back_video_play);
        titleView = (TextView) findViewById(R.id.tv_video_play);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        videoView = (MyVideoView) findViewById(R.id.videoView);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.iv_back_video_play:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The order matters: updateLayout reads the isPortrait and screenWidth values that
        // applyOrientation has just set.
        applyOrientation(newConfig);
        updateLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setImmersionEnabled(true);
        super.onCreate(savedInstanceState);
        // Orientation is read before setContentView, but the layout is applied only after the
        // views have been found.
        applyOrientation(this.getResources().getConfiguration());
        setContentView(R.layout.activity_video_play);

        initViews();
        initListeners();
        initData();
        // Applies the first layout now that videoView and topLayout exist.
        updateLayout();
    }

    @Override
    protected void onPause() {
        // The position is recorded only if the video is playing. A video already paused through
        // the controller keeps the last recorded playPosition.
        super.onPause();
        //先判断是否在播放
        if(videoView.isPlaying()){
            //暂停播放
            videoView.pause();
            //获取当前播放的精确位置
            playPosition = videoView.getCurrentPosition();
        }
    }

    //播放数据恢复的地方
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //获取之前保存的播放位置
        playPosition = (int) savedInstanceState.getLong("time");
        // The position is saved as a long and cast back to int for seekTo. This callback runs
        // after onStart and before onResume, which seeks again from playPosition.
        videoView.seekTo(playPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }

    //恢复之前播放的进度
    @Override
    protected void onResume() {
        //Seek a specific position
        videoView.seekTo(Math.max(playPosition - 1500, 0));
        // Playback resumes 1.5 s before the recorded position, and not before the start: a pause
        // at 10000 ms resumes at 8500 ms. playPosition is updated when the video was playing at
        // pause time, and from the saved state.
        videoView.start();
        super.onResume();
    }

    //播放数据保存的地方
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //保存当前精确播放位置
        outState.putLong("time", videoView.getCurrentPosition());
        // The time key must match the one read in onRestoreInstanceState; the value is the
        // position in milliseconds from getCurrentPosition.
        super.onSaveInstanceState(outState);
    }
}
