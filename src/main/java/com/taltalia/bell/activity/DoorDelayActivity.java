/*
 * Lets the user pick a door-open delay on a MySeekbar and saves the delay and its seekbar position
 * to the tb_device row for the given gid. The selection is read from MySeekbar's static lastResult
 * when the user saves. The gid and the delay label sit in static fields, so code outside this
 * instance can reach them.
 */
package com.taltalia.bell.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.godrej.seethru.R;
import com.taltalia.bell.widget.MySeekbar;
import com.taltalia.qvlib.base.QvBaseApp;

import app.db.DeviceDatabase;

public class DoorDelayActivity extends Activity {
    /**
     * Static label that each new screen overwrites in initViews; onDestroy clears it only while it
     * still belongs to this screen.
     */
    public static TextView delayTimeText;
    /**
     * Overwritten by every onCreate, so it holds the gid of the most recently opened screen.
     */
    public static String gid;
    private ImageView backButton, saveButton;
    private MySeekbar delaySeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gid = getIntent().getStringExtra("gid");
        QvBaseApp.addActivity(this);
        setContentView(R.layout.activity_door_delay);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static label is let go, unless a newer screen has already taken its place.
        if (delayTimeText == findViewById(R.id.tv_delay_time)) delayTimeText = null;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back_door_delay);
        saveButton = (ImageView) findViewById(R.id.iv_save_door_delay);
        delaySeekBar = (MySeekbar) findViewById(R.id.seekbar_cloud_step);
        delayTimeText = (TextView) findViewById(R.id.tv_delay_time);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String delayTime;
                int seekbarPosition;
                // With no selection in lastResult, the delay is stored as "0" and the position as
                // 0.
                if (MySeekbar.lastResult == null) {
                    delayTime = "0";
                    seekbarPosition = 0;
                    DeviceDatabase db = new DeviceDatabase(DoorDelayActivity.this);
                    // The two columns are updated in separate statements, both keyed by _gid; if
                    // no row has that gid, neither changes.
                    db.execSqlWithArgs("update tb_device set _delay_time=? where _gid=?", new Object[]{delayTime, gid});
                    db.execSqlWithArgs("update tb_device set _seekbar_position=? where _gid=?", new Object[]{seekbarPosition, gid});
                }else{
                    delayTime = MySeekbar.lastResult.getName();
                    seekbarPosition = MySeekbar.lastResult.getCount();
                    DeviceDatabase db = new DeviceDatabase(DoorDelayActivity.this);
                    db.execSqlWithArgs("update tb_device set _delay_time=? where _gid=?", new Object[]{delayTime, gid});
                    db.execSqlWithArgs("update tb_device set _seekbar_position=? where _gid=?", new Object[]{seekbarPosition, gid});
                }
                // The toast and finish follow both writes whichever branch ran.
                Toast.makeText(DoorDelayActivity.this, "Save successfully", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
