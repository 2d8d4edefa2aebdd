/*
 * Gives subclasses a shared title bar: initViews finds the left and right image buttons. Left
 * closes the screen, and right opens MainTabActivity before closing.
 */
package com.taltalia.bell.app;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.activity.MainTabActivity;

public abstract class TitleBarBaseActivity extends BaseActivity {

    protected ImageView leftButton;
    protected ImageView rightButton;

    /**
     * Subclasses that override initViews must call super, or leftButton and rightButton stay null
     * and get no click handling.
     */
    @Override
    protected void initViews() {
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TitleBarBaseActivity.this, MainTabActivity.class));
                finish();
            }
        });
    }
}
