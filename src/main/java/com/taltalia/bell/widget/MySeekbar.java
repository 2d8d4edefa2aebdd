/*
 * A delay-time slider drawn by hand for DoorDelayActivity. The constructor reads the saved delay
 * text and thumb position for DoorDelayActivity.gid from tb_device. Dragging moves the thumb along
 * a track from 10% to 90% of the screen width and turns its place into a step number shown in
 * DoorDelayActivity.delayTimeText. Releasing stores the text and position in the static lastResult
 * for the activity to read.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.taltalia.bell.activity.DoorDelayActivity;

import app.db.DeviceDatabase;

import app.model.CountedName;

public class MySeekbar extends View {

    private Paint backPaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint thumbPaint = new Paint();

    /**
     * The thumb's x position in screen-width pixels. The track starts at screenWidth/10.
     */
    private int thumbX;
    private int screenWidth;
    private int screenHeight;

    private int lastProgress;

    private String stepText;

    /**
     * Set on each release. Holds the shown step text and the thumb x.
     */
    public static CountedName lastResult;

    /**
     * 初始时保存的滑块位置
     */
    int savedPosition;

    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        stepText = new DeviceDatabase(getContext()).queryDelayTime("select _delay_time from tb_device where _gid=?", new String[]{DoorDelayActivity.gid});

        screenWidth = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        screenHeight = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        savedPosition = new DeviceDatabase(getContext()).querySeekbarPosition("select _seekbar_position from tb_device where _gid=?", new String[]{DoorDelayActivity.gid});
        // A saved position of 0 puts the thumb at the track start.
        thumbX = savedPosition == 0 ? (screenWidth / 10) : savedPosition;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Writes the label on every draw, so DoorDelayActivity.delayTimeText must exist before the
        // first draw.
        DoorDelayActivity.delayTimeText.setText(stepText+"s");

        backPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        thumbPaint.setAntiAlias(true);
        backPaint.setColor(Color.GRAY);
        backPaint.setStyle(Paint.Style.FILL);
        // The track lies between 3.5% and 4% of the screen height. The filled part ends at thumbX,
        // and the thumb circle has a radius of 3% of the height.
        canvas.drawRect(screenWidth / 10, 35 * screenHeight / 1000, 9 * screenWidth / 10, 40 * screenHeight / 1000, backPaint);
        progressPaint.setColor(0xFFF96A0E);
        progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(screenWidth / 10, 35 * screenHeight / 1000, thumbX, 40 * screenHeight / 1000, progressPaint);
        thumbPaint.setColor(0xFFF96A0E);
        thumbPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(thumbX, 40 * screenHeight / 1000, 30 * screenHeight / 1000, thumbPaint);
    }

    public void setCloudStep(String text){
        this.stepText = text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                // Left of the track the label becomes "0" and the thumb goes to the track start.
                if (x <= screenWidth / 10) {
                    thumbX = screenWidth / 10;
                    stepText = "0";
                } else if (x >= 9 * screenWidth / 10) {
                    thumbX = 9 * screenWidth / 10 + 1;
                    // Each step is 0.8 x width / 98 px. With width 1080 the track is 108 to 972,
                    // and the right end gives thumbX 973, so (865 / 8.816) + 1 = 99.
                    lastProgress = (int) ((thumbX - screenWidth / 10) / (0.8 * screenWidth / 98.0)) + 1;
                    stepText = Integer.toString(lastProgress);
                } else {
                    thumbX = x;
                    // Just past the start, thumbX 109 gives (1 / 8.816) + 1 = 1, so dragging gives
                    // 1 to 99, and 0 only at the left end.
                    lastProgress = (int) ((thumbX - screenWidth / 10) / (0.8 * screenWidth / 98.0)) + 1;
                    stepText = Integer.toString(lastProgress);
                }
                DoorDelayActivity.delayTimeText.setText(stepText+ "s");
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The value is recorded on release only, not while dragging.
                lastResult = new CountedName(stepText, thumbX);
                break;
        }
        // Returning true for the down event keeps move and up events coming to this view.
        return true;
    }

    /**
     * Does not redraw the view; a later invalidate is needed for the change to show.
     */
    public void setPosition(int position) {
        this.thumbX = position;
    }



}
