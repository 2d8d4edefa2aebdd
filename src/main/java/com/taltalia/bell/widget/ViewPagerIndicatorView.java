/*
 * Draws a row of page dots centred in the view, with one dot in blue for the current page.
 * setNumber sets the dot count and updateIndex moves the highlight and redraws. The radius and
 * spacing are given in dp and turned into pixels in each constructor.
 */
package com.taltalia.bell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.godrej.seethru.R;
import com.taltalia.qvlib.util.ScreenUtil;

public class ViewPagerIndicatorView extends View {
    private Paint selectedPaint = new Paint();
    private Paint normalPaint = new Paint();
    /**
     * Distance between dot centres, in pixels after the constructor converts it from dp.
     */
    private float dotSpacing = 20f;
    private int pageCount = 0; //指示灯的个数
    private int currentIndex = 0; //当前显示第几个？
    private float dotRadius = 3f;

    public ViewPagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dotRadius = ScreenUtil.dip2px(context, dotRadius);
        dotSpacing = ScreenUtil.dip2px(context, dotSpacing);

    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = ScreenUtil.dip2px(context, dotRadius);
        dotSpacing = ScreenUtil.dip2px(context, dotSpacing);
    }

    public ViewPagerIndicatorView(Context context) {
        super(context);
        dotRadius = ScreenUtil.dip2px(context, dotRadius);
        dotSpacing = ScreenUtil.dip2px(context, dotSpacing);
    }



    public void updateIndex(int index) {
        setIndex(index);
        invalidate(); //触发onDraw()方法。
    }

    /**
     * Returns the dot count set by setNumber.
     */
    public int getNumber() {
        return pageCount;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        selectedPaint.setAntiAlias(true);
        normalPaint.setAntiAlias(true);

        selectedPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
        normalPaint.setColor(Color.GRAY);

        int width = this.getWidth();
        int height = this.getHeight();

        //分为奇数和偶数分别判断
        if (pageCount > 0 && 0 == pageCount % 2) { //n为偶数，定其中心为(width/2+dotSpacing/2, height/2)
            for (int i = 0; i < pageCount; i++) {
                canvas.drawCircle(width / 2 + dotSpacing / 2 - (pageCount / 2) * dotSpacing + i * dotSpacing, height / 2, dotRadius, normalPaint);
            }
            // The index is not checked against pageCount.
            canvas.drawCircle(width / 2 + dotSpacing / 2 - (pageCount / 2) * dotSpacing + currentIndex * dotSpacing, height / 2, dotRadius, selectedPaint);

        } else if (1 == pageCount % 2) {
            for (int i = 0; i < pageCount; i++) {
                canvas.drawCircle(width / 2 - (pageCount / 2) * dotSpacing + i * dotSpacing, height / 2, dotRadius, normalPaint);
            }
            // Drawn after the gray dots so the blue dot covers the gray one at the same place.
            canvas.drawCircle(width / 2 - (pageCount / 2) * dotSpacing + currentIndex * dotSpacing, height / 2, dotRadius, selectedPaint);

        }

    }

    /**
     * Does not redraw the view; updateIndex does both.
     */
    public void setIndex(int index) {
        this.currentIndex = index;
    }

    public void setNumber(int number) {
        this.pageCount = number;
    }

}
