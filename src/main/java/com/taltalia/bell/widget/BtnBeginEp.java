/*
 * Draws a "start now" button by hand: a thin rectangular border and a centred text label. Touch
 * events toggle a pressed flag that switches the border colour from gray to the theme blue. The
 * view then redraws.
 */
package com.taltalia.bell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.godrej.seethru.R;
import com.taltalia.qvlib.util.ScreenUtil;

public class BtnBeginEp extends View {
    private Paint borderPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Read only in onDraw to pick the border colour.
     */
    private boolean pressed = false;

    public BtnBeginEp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BtnBeginEp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtnBeginEp(Context context) {
        super(context);
    }

    /**
     * Sets the flag and asks for a redraw so the new border colour shows.
     */
    public void updatePressState(boolean pressed) {
        setIsPress(pressed);
        invalidate(); //触发onDraw()方法。
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        if (pressed) {
            borderPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
        } else {
            borderPaint.setColor(Color.GRAY);
        }

        textPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is inset by 3% on each side, e.g. a 200x100 view gets the rectangle
        // (6,3)-(194,97).
        canvas.drawRect(3 * width / 100, 3 * height / 100, 97 * width / 100, 97 * height / 100, borderPaint);  //矩形边框

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtil.sp2px(this.getContext(), 15));

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The text is centred horizontally. Its baseline sits at 68% of the height, which places
        // the 15sp text roughly in the middle.
        canvas.drawText(this.getResources().getString(R.string.GUIDE_START_NOW), width / 2, 68 * height / 100, textPaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Down shows the pressed look. Up or cancel restores it, so a drag that is cancelled does
        // not leave the button blue.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updatePressState(true);

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            updatePressState(false);

        }

        return super.onTouchEvent(event);
    }

    public void setIsPress(boolean pressed) {
        this.pressed = pressed;
    }

}
