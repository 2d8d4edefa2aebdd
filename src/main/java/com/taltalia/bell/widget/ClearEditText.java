/*
 * A single-line edit field with a clear icon at its right end. The text watcher shows the icon
 * only while there is text and the field is editable. onTouchEvent checks whether a touch falls on
 * the icon: a press swaps in the pressed image, and a release empties the text, which through
 * onTextChanged hides the icon again.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.godrej.seethru.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher {

    private Drawable clearIcon;
    /**
     * When false, setClearIconVisible never shows the icon, and the field cannot take focus.
     */
    private boolean editable = true;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setClearIcon(R.drawable.deviceadd_btn_clear_n);
        setClearIconVisible(false);
        addTextChangedListener(this);
        setSingleLine();
    }

    /**
     * The hit box spans the right padding area minus the plain padding, and is vertically centred
     * on the icon's height. For example, width 600, total right padding 80, padding 20, height 100
     * and a 40 px icon give x in (520,580) and y in (30,70).
     */
    public boolean isClearIconTouched(MotionEvent event) {
        boolean touched = false;
        if (getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int height = getCompoundDrawables()[2].getBounds().height();
            int left = getWidth() - getTotalPaddingRight();
            int right = getWidth() - getPaddingRight();
            int top = (getHeight() - height) / 2;
            int bottom = top + height;
            touched = x > left && x < right && y > top && y < bottom;
        }
        return touched;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including setText(""), so clearing the text hides the icon.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isClearIconTouched(event)) {
                    // Empties the text, which triggers onTextChanged and hides the icon. The
                    // normal image is then restored for the next time it shows.
                    setText("");
                    setClearIcon(R.drawable.deviceadd_btn_clear_n);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (isClearIconTouched(event)) {
                    setClearIcon(R.drawable.deviceadd_btn_clear_pre);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only replaces the stored drawable. The field shows the new one when setClearIconVisible next
     * runs.
     */
    public void setClearIcon(int id) {
        clearIcon = getResources().getDrawable(id);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    }

    /**
     * 根据输入的显示隐藏按钮
     *
     * @param visible 是否显示
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = editable && visible ? clearIcon : null;
        // The left, top and bottom drawables are kept; only the right one is replaced.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],right,
                getCompoundDrawables()[3]);
    }

    /**
     * Affects focus at once. The icon follows the new flag at the next text change.
     */
    public void setEditAble(boolean editAble) {
        this.editable = editAble;
        this.setFocusable(editAble);
        this.setFocusableInTouchMode(editAble);
    }

}
