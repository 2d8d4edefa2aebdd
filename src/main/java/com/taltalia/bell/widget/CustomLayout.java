package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two pages side by side, each as wide as this view: the live view controls on the left, the
 * unlock keypad on the right. Only one page shows at a time.
 */
public class CustomLayout extends ViewGroup {
    private int page;

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToUnlock() {
        page = 1;
        scrollTo(getWidth(), 0);
    }

    /**
     * Back to the controls, moving the pages to the right.
     */
    public void scrollToRight() {
        page = 0;
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        scrollTo(page * width, 0);
    }
}
