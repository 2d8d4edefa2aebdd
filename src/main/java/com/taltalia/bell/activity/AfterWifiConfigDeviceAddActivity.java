/*
 * Collects a name, GID, username, password and channel for a device, stores them as a row in
 * tb_device, then moves to MainTabActivity. initData fills in defaults first, then values from an
 * existing row when an "_id" extra is given, then a "GID" extra. On confirm, saveDevice validates
 * the fields, rejects a duplicate name or GID and inserts the row, then records the GID in
 * CallState and hands it to GlnkManager three seconds later. The channel comes from a bottom
 * dialog whose list updates channelNo and channelIndex.
 */
package com.taltalia.bell.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import adapter.ChannelListAdapter;
import app.config.CallState;
import app.db.DeviceDatabase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.core.GlnkManager;

public class AfterWifiConfigDeviceAddActivity extends BaseActivity implements View.OnClickListener {
    private EditText devNameEdit;
    private TextView channelText;
    private EditText gidEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageView showPwdImage;
    private Button confirmButton;
    private ImageView cancelImage;

    private Dialog channelDialog;

    /**
     * Value written to the _channels column, parsed from the text of the picked option.
     */
    private int channelNo = 1;
    /**
     * One-based position of the picked option. showChannelDialog receives it minus one so the list
     * opens on the current choice.
     */
    private int channelIndex = 1;
    private String[] channelOptions = {"1", "2"};

    /**
     * The row loaded in initData when an "_id" extra is present; it stays null otherwise.
     */
    private HashMap<String, Object> deviceRecord = null;
    /**
     * saveDevice writes the entered GID here with value 0 before any validation, so rejected
     * entries are recorded too.
     */
    private HashMap<String, Integer> deviceGidMap = new HashMap<String, Integer>();
    private boolean pwdVisible = false;

    /**
     * Sets the screen up itself rather than through getLayoutId. The window feature is requested
     * before setContentView, which Android requires. The three init steps run only after the views
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_add_after_config_wifi);
        initViews();
        initListeners();
        initData();
        QvBaseApp.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        devNameEdit = findViewById(R.id.et_dev_name);
        gidEdit = findViewById(R.id.et_GID);
        usernameEdit = findViewById(R.id.et_dev_username);
        passwordEdit = findViewById(R.id.et_dev_userpwd);
        channelText = findViewById(R.id.tv_after_wifi_config_dev_channel);
        showPwdImage = findViewById(R.id.iv_show_pwd);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelImage = findViewById(R.id.iv_config_device_cancel);
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        channelText.setOnClickListener(this);
        showPwdImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // When the save fails, saveDevice has already shown a toast, and the screen stays
                // open for correction.
                if (saveDevice()) {
                    // The result is set before navigating, and this method does not call finish().
                    setResult(RESULT_OK);
                    goToMainTab();
                }

                break;

            case R.id.tv_after_wifi_config_dev_channel:
                showChannelDialog(getString(R.string.DM_Device_Channel), channelOptions, channelIndex-1);
                break;

            case R.id.iv_show_pwd:
                togglePasswordVisibility();
                break;

            case R.id.iv_config_device_cancel:
                goToMainTab();
                break;
        }
    }

    @Override
    protected void initData() {

        channelText.setText("1");
        devNameEdit.setText(getString(R.string.OT_Default_DeviceName));
        usernameEdit.setText(getString(R.string.OT_Default_Username));
        passwordEdit.setText(getString(R.string.OT_Default_Password));

        // Password is hidden by default
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Intent intent = getIntent();

        String id = intent.getStringExtra("_id");
        // A null, blank or whitespace-only id skips the lookup and leaves the default username and
        // password in place.
        if (id!=null && !"".equals(id.trim())) {
            DeviceDatabase db = new DeviceDatabase(this);
            String sql = "select * from tb_device where _id=?";

            this.deviceRecord = db.queryFirst(sql, new String[]{id});
            db.close();

            // The name field keeps its default; only the GID and the credentials come from the
            // row, and each column value is turned into text by the "" concatenation.
            gidEdit.setText(""+deviceRecord.get("_gid"));
            usernameEdit.setText(""+deviceRecord.get("_username"));
            passwordEdit.setText(""+deviceRecord.get("_passwd"));
        }

        // Applied after the row, so a "GID" extra overrides the GID from the row.
        String gid = intent.getStringExtra("GID");
        if (gid !=null) {
            gidEdit.setText(gid);
        }
    }

    // Hands the GID to the manager after a 3 second delay
    private void notifyGidDelayed(final String gid) {
        // The timer waits off the main thread, and onNext runs on the main thread. The Disposable
        // is not kept, so the call still happens if the screen is left within the three seconds;
        // errors are ignored.
        Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long aLong) {
                GlnkManager.getInstance().addGid(gid);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns true only after a new row is inserted. Any validation failure or duplicate shows a
     * toast and returns false. Checks run in the order name, GID, username, password, so only the
     * first problem is reported. Trimming is used only for the blank tests; the values are saved
     * exactly as typed.
     */
    private boolean saveDevice() {
        String gid = gidEdit.getText().toString();
        String userName = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String alias = devNameEdit.getText().toString();

        deviceGidMap.put(gid, 0);

        if (alias == null || alias.trim().equals("")) {
            Toast.makeText(this, R.string.DM_Input_Device_Name, Toast.LENGTH_SHORT).show();
            return false;
        }

        //check gid
        if (gid==null || gid.trim().equals("")) {
            Toast.makeText(this, R.string.DM_Input_GID, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userName==null || userName.trim().equals("")) {
            Toast.makeText(this, R.string.DM_Input_Username, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (password==null || password.trim().equals("")) {
            Toast.makeText(this, R.string.DM_Input_Pwd, Toast.LENGTH_SHORT).show();
            return false;
        }

        //save
        DeviceDatabase db = new DeviceDatabase(this);

        // The name is looked up first, so when both the name and the GID already exist, the name
        // message is the one shown.
        String sql = "select * from tb_device where _name=?";
        HashMap<String, Object> sameName = db.queryFirst(sql, new String[]{alias});

        sql = "select * from tb_device where _gid=?";
        HashMap<String, Object> sameGid = db.queryFirst(sql, new String[]{gid});

        if (sameName==null && sameGid==null) {
            sql = "insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4) "
                    + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            LogUtil.i("insert channels AfterWifiConfigDeviceAddActivity ==> " + channelNo);

            String customCode = "G0001";
            // Values bind by position: null for _id, then the name and GID, blank _ip and _port,
            // the credentials, channelNo for _channels, zeros for _alarmSW, _alarmCount and
            // _validation, blanks through _descrip, and customCode for _reserve1.
            db.execSqlWithArgs(sql, new Object[]{null,alias,gid,"", "", userName, password, channelNo, 0, 0, 0, "", "", "", "", customCode});

            // Only a newly inserted device reaches this point, so a rejected save leaves CallState
            // and GlnkManager unchanged.
            CallState.pendingDeviceId = gid;    //保存 GID
            notifyGidDelayed(gid);
        }	else {
            if (sameName != null) {
                Toast.makeText(this, R.string.DM_Device_Exist, Toast.LENGTH_SHORT).show();
                // Each early return closes the database itself, because the close at the end of
                // the method is never reached.
                db.close();
                return false;
            }

            if (sameGid != null) {
                Toast.makeText(this, R.string.DM_GID_Exist, Toast.LENGTH_SHORT).show();
                db.close();
                return false;
            }
        }

        db.close();

        return true;


    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainTabActivity is started, the same as with cancel.
        super.onBackPressed();
        goToMainTab();
    }

    public LayoutInflater getInflater(){
        return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result with RESULT_OK is read as a Bundle holding a "result" string, which
        // replaces the GID text.
        if (resultCode==RESULT_OK) {
            Bundle bundle = data.getExtras();
            String value = bundle.getString("result");
            gidEdit.setText(value);
        }
    }

    /**
     * Builds the channel list with defaultIndex highlighted; tapping a row marks it, closes the
     * dialog and stores the choice. The option strings must be integers because the tap parses
     * them. For example, tapping "2" at position 1 sets channelNo to 2 and channelIndex to 2, so
     * the next dialog opens on index 1.
     */
    private void setupChannelList(ListView listView, String[] values, int defaultIndex){
        final ChannelListAdapter adapter = new ChannelListAdapter(this, values, defaultIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                // channelDialog is assigned in showChannelDialog after this list is built. No tap
                // can happen before the dialog is shown, so the field is set by then.
                channelDialog.dismiss();
                channelText.setText(adapter.getItem(position));

                channelNo = Integer.parseInt(adapter.getItem(position));
                LogUtil.i("onItemChlick() = " + channelNo);
                channelIndex = position + 1;
            }

        });
    }

    /**
     * Flips pwdVisible and swaps both the masking and the eye icon, so the two always match.
     */
    private void togglePasswordVisibility(){
        if (pwdVisible) {
            pwdVisible = false;
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdImage.setImageResource(R.drawable.btn_show_password_big);
        }else {
            pwdVisible = true;
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdImage.setImageResource(R.drawable.btn_show_password_big_selected);
        }

        // Moves the cursor to the end, so it stays after the last character when the masking
        // changes.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    /**
     * Each call builds a new Dialog and replaces channelDialog. The OK text only closes it; a
     * choice is stored only when a list row is tapped.
     */
    private void showChannelDialog(String title, String[] values, int defaultIndex ){
        LinearLayout layout = (LinearLayout)getInflater().inflate(R.layout.adddev_dialog, null);

        TextView okButton = layout.findViewById(R.id.tv_adddev);
        TextView titleText = layout.findViewById(R.id.tv_dialog_title);
        titleText.setText(title);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelDialog.dismiss();
            }
        });
        ListView listView = layout.findViewById(R.id.lv_adddev);
        setupChannelList(listView, values, defaultIndex);

        channelDialog = new Dialog(this, R.style.CustomDialogTheme);
        channelDialog.setContentView(layout);

        // Anchors the dialog to the bottom of the screen at full width and content height.
        Window window = channelDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        channelDialog.show();
    }

    private void goToMainTab(){
        // Does not finish this activity, so the user can come back to it.
        startActivity(new Intent(this, MainTabActivity.class));
    }
}
