/*
 * Runs the screen for adding a device. The user enters a name, a GID, a username, a password and a
 * channel count; the GID can also come from the launching intent's "GID" extra or from a QR scan.
 * On confirm, addDevice checks the input against empty fields and existing tb_device rows,
 * registers the GID with GlnkManager, and hands off to verifyDevice, which opens a DeviceSession.
 * Only the custom code "G0001" from that session leads to the row being inserted,
 * CallState.pendingDeviceId being set, a second addGid three seconds later, and MainTabActivity
 * being opened. The customCode and channelNum fields carry values from the session callback and
 * the channel dialog into that insert.
 */
package com.taltalia.bell.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.zxing.activity.CaptureActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import adapter.ChannelListAdapter;
import app.config.CallState;
import callback.FetchCallback;
import app.core.AppPreferences;
import app.core.GlnkManager;
import app.db.DeviceDatabase;
import app.protocol.DeviceCallback;
import app.protocol.DeviceSession;
import task.SaveTask;

public class DeviceAddActivity extends BaseActivity implements View.OnClickListener{
	private EditText devNameEdit;//设备名称编辑框
	private EditText gidEdit;//GID值编辑框
	private EditText usernameEdit;//设备用户编辑框
	private EditText passwordEdit;//设备密码编辑框
	private TextView channelText;//通道选择编辑框
	private ImageView showPwdImage;//密码显示图片
	private Button confirmButton;//确认按钮
	private ImageView backImage;//返回按钮
	/**
	 * Whether the password shows as plain text. It starts false to match the masking set in
	 * initData and changes only in togglePwdVisible.
	 */
	private boolean pwdVisible = false;
	/**通道号选择*/
	private Dialog channelDialog;
	
	/**
	 * Set by the session's custom-code callback before callback.onSuccess runs, so the insert can
	 * read it. It is bound in the _reserve1 position of the insert.
	 */
	private String customCode;
	private HashMap<String, Integer> gidStatusMap = new HashMap<String, Integer>();

	/**
	 * 1-based position of the chosen option in channelOptions, while the dialog takes a 0-based
	 * index. Picking "2" at position 1 makes this 2, and the dialog later receives 2-1=1.
	 */
	private int channelIndex = 1;
	/**
	 * Parsed value of the chosen option, written to the _channels column. It defaults to 1 to
	 * match the "1" set in initData.
	 */
	private int channelNum = 1;
	private String[] channelOptions = { "1", "2" };

	/**
	 * 初始化界面控件
	 */
	@Override
	protected void initViews() {
		devNameEdit = (EditText)findViewById(R.id.et_dev_name);
		gidEdit = (EditText)findViewById(R.id.et_GID);
		usernameEdit = (EditText)findViewById(R.id.et_dev_username);
		passwordEdit = (EditText)findViewById(R.id.et_dev_userpwd);
		channelText = (TextView)findViewById(R.id.et_dev_channel);
		showPwdImage = (ImageView)findViewById(R.id.iv_show_pwd);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		backImage = (ImageView)findViewById(R.id.iv_back);
	}

	/**
	 * 初始化界面监听器
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initListeners() {
		confirmButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		channelText.setOnClickListener(this);
		showPwdImage.setOnClickListener(this);
		// Treats a tap on the field's right compound drawable (array index 2) as a scan button.
		gidEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(gidEdit.getCompoundDrawables()[2] != null){
						// X must fall between the start of the right padding area (width minus
						// total right padding) and the inner edge of the plain right padding,
						// which is the strip the drawable is drawn in.
						boolean touchable = (int)event.getX() > (gidEdit.getWidth() - gidEdit.getTotalPaddingRight()) && ((int)event.getX() < ((gidEdit.getWidth() - gidEdit.getPaddingRight())));
						int x = (int)event.getX();
						int y = (int)event.getY();
						int drawableHeight = gidEdit.getCompoundDrawables()[2].getBounds().height();
						// Assumes the drawable is vertically centred. For a 100px field and a 40px
						// drawable, top is 30 and bottom is 70, so only y from 31 to 69 counts.
						int top = (gidEdit.getHeight() - drawableHeight)/2;
						int bottom = top + drawableHeight;
						if(touchable && y > top && y < bottom) {
							// The capture screen starts with request code 0 only once camera
							// permission is granted.
							QvPermissionUtils.launchCamera(DeviceAddActivity.this, new QvPermissionUtils.SimpleRequestPermission(DeviceAddActivity.this) {
								@Override
								public void onRequestPermissionSuccess() {
									Intent intent = new Intent(DeviceAddActivity.this, CaptureActivity.class);
									startActivityForResult(intent, 0);
								}
							});
							// Consuming the down event stops the EditText from handling it. Every
							// other touch returns false and behaves normally.
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 初始化界面数据
	 */
	@Override
	protected void initData() {
		this.channelText.setText("1");		
		this.devNameEdit.setText(getString(R.string.OT_Default_DeviceName));
		this.usernameEdit.setText(getString(R.string.OT_Default_Username));
		this.passwordEdit.setText(getString(R.string.OT_Default_Password));
		this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		Intent intent = this.getIntent();
		// A GID passed by the caller prefills the field, and a null extra leaves it empty.
		String gid = intent.getStringExtra("GID");//传入的GID
		if(gid!=null){
			this.gidEdit.setText(gid);
		}
	}
	
	/**
     * 初始化设备连接会话
     */
   private void verifyDevice(String gid, String username,
                             String password, FetchCallback callback) {
        // Reports start before any connection work, so the caller sees onStart followed later by
        // exactly one outcome from either listener.
        callback.onStart();
        HashMap<String, Object> devinfo = new HashMap<String, Object>();//准备连接设备所需的设备信息
        devinfo.put("_gid", gid);//设置GID
        devinfo.put("_username", username);//设置用户名
        devinfo.put("_passwd", password);//设置密码
        DeviceSession connection = new DeviceSession();
		// The DeviceCallback success hook does nothing; success is decided only in the custom-code
		// listener below.
		connection.setDevice(devinfo, false, new DeviceCallback() {
			@Override
			public void onSuccess(int what, Object data) {

			}

			@Override
			public void onError(int errorCode) {
				LogUtil.i("errorCode : " + errorCode);
				// Error code -10004 gets the password-error toast and every other code gets the
				// generic one. onFailure is called in both cases.
				if(errorCode == -10004){
					showToastById(R.string.DM_Pass_Error);
				} else{
					showToastById(R.string.DM_Operation_Fail);
				}
				callback.onFailure();
			}
		});
        connection.setCustomCodeListener(new DeviceSession.CustomCodeListener() {
			@Override
			public void onCustomCodeReady(String code) {
				// Only the custom code "G0001" counts as success. It is kept in customCode and
				// later stored with the new row. Any other code fails the add.
				if("G0001".equals(code)){
					customCode=code;
					callback.onSuccess(null);
				}else {
					showToastById(R.string.DM_Operation_Fail);
					callback.onFailure();
				}
			}
		});
		// Both listeners are registered before the connection starts.
		connection.startConnect();
    }
	
	/**
	 * 验证编辑框的取值
	 */
	private boolean validateInput(String gid,String username,String password,
								  String name) {
		// Fields are checked in order: name, GID, username, password. Only the first empty one
		// gets its toast.
		if(TextUtils.isEmpty(name)){
			showToastById(R.string.DM_Input_Device_Name);	
			return false;
		}
		if(TextUtils.isEmpty(gid)){
			showToastById(R.string.DM_Input_GID);
			return false;
		}
		if(TextUtils.isEmpty(username)) {
			showToastById(R.string.DM_Input_Username);
			return false;
		}
		if(TextUtils.isEmpty(password)) {
			showToastById(R.string.DM_Input_Pwd);
			return false;
		}

		// Duplicate checks run after the emptiness checks. The database is closed before either
		// result is acted on.
		DeviceDatabase db = new DeviceDatabase(this);
		HashMap<String, Object> sameName = db.queryFirst("select * from tb_device where _name=?", new String[]{name});
		HashMap<String, Object> sameGid = db.queryFirst("select * from tb_device where _gid=?", new String[]{gid});
		db.close();
		// The name is checked before the GID, so when both already exist only the name message is
		// shown.
		if(sameName != null) {
			showToastById(R.string.DM_Device_Exist);	
			return false;
		}
		if(sameGid != null) {
			showToastById(R.string.DM_GID_Exist);	
			return false;
		}
		return true;
	}

	/**
	 * 延时3秒后再次添加GID
	 */
	private void delayedRefresh(final String gid){
		// Emits a single value after 3 seconds. The value is delivered on the main thread, where
		// the same GID is registered with GlnkManager again.
		Observable.timer(3, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Long>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(Long o) {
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
	 * 添加设备
	 */
	private void addDevice(FetchCallback callback) {
		// onStart comes before validation, so a validation failure still pairs it with onFailure.
		callback.onStart();
		final String gid = gidEdit.getText().toString();
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String deviceName = devNameEdit.getText().toString();
		if(!validateInput(gid,username,password,deviceName)) {
			callback.onFailure();
			return;
		}
		// The GID is registered before verification and again by delayedRefresh after the row is
		// saved.
		gidStatusMap.put(gid, 0);
		GlnkManager.getInstance().addGid(gidEdit.getText().toString());
		// This SaveTask wraps the caller's callback. Each override runs the super call first and
		// then forwards the outcome.
		verifyDevice(gid, username, password, new SaveTask() {
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				DeviceDatabase db = new DeviceDatabase(DeviceAddActivity.this);
				LogUtil.i("insert channels DeviceAddActivity ==> " + channelNum);
				String sql = "insert into tb_device (" +
						"_id," +
						"_name," +
						"_gid," +
						"_ip," +
						"_port," +
						"_username," +
						"_passwd," +
						"_channels," +
						"_alarmSW," +
						"_alarmCount," +
						"_validation," +
						"_status," +
						"_version," +
						"_type," +
						"_descrip," +
						"_reserve1," +
						"_delay_time," +
						"_seekbar_position," +
						"_unlock_time," +
						"_reserve2," +
						"_reserve3," +
						"_reserve4" +
						") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Values are bound in column order: _id null, then name, GID, empty ip and port,
				// credentials, channelNum, three zeros, four empty strings and customCode.
				Object[] objects = new Object[]{null ,deviceName,gid, "", "", username,
						password, channelNum, 0, 0, 0,"","","","",customCode};
				db.execSqlWithArgs(sql, objects);
				db.close();
				// CallState.pendingDeviceId points at the new device only after its row has been
				// written.
				CallState.pendingDeviceId = gid;
				delayedRefresh(gid);
				callback.onSuccess(null);
			}

			@Override
			public void onFailure() {
				super.onFailure();
				callback.onFailure();
			}
		});

	}

	/**
	 * 绑定通道列表内容
	 */
	private void bindChannelList(final ListView listview, String[] data, int selectedIndex){
		final ChannelListAdapter adapter = new ChannelListAdapter(this, data, selectedIndex);
		listview.setAdapter(adapter);	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Updates the highlight, closes the dialog, then copies the chosen text into
				// channelText and channelNum.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				// channelDialog is assigned in showChannelDialog before show(), so it is set by
				// the time a row can be tapped.
				channelDialog.dismiss();
				channelText.setText(adapter.getItem(position));
				channelNum = Integer.parseInt(adapter.getItem(position));
				channelIndex = position+1;
				// Saves the index under a key built from the GID typed at this moment. With GID
				// "ABC" and option "2", 2 is stored under "addDevChnNum:ABC".
				AppPreferences.getInstance(DeviceAddActivity.this).setIntByKey("addDevChnNum:"+gidEdit.getText().toString(), channelIndex);
			}
		});
	}

	/**
	 * 显示和隐藏设备密码
	 */
	private void togglePwdVisible() {
		if(pwdVisible){
			pwdVisible = false;
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			showPwdImage.setImageResource(R.drawable.btn_show_password_big);
		}else{
			pwdVisible = true;
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			showPwdImage.setImageResource(R.drawable.btn_show_password_big_selected);
		}
		// Puts the cursor after the last character once the transformation has changed.
		passwordEdit.setSelection(passwordEdit.getText().length());
	}
	
	/**
	 * 显示设备的通道号信息
	 */
	private void showChannelDialog(String title, String[] data, int selectedIndex) {
		// Inflated without a parent, and a new Dialog is built on every call, replacing the
		// previous reference.
		LinearLayout layout = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
		TextView addDevText = (TextView)layout.findViewById(R.id.tv_adddev);
		TextView titleText = (TextView)layout.findViewById(R.id.tv_dialog_title);
		titleText.setText(title);
		// This text only closes the dialog and leaves the current selection unchanged.
		addDevText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				channelDialog.dismiss();
			}
		});
		ListView listview = (ListView)layout.findViewById(R.id.lv_adddev);
		bindChannelList(listview, data, selectedIndex);
		channelDialog = new Dialog(this, R.style.CustomDialogTheme);
		channelDialog.setContentView(layout);
		Window window = channelDialog.getWindow();
		// Anchors the dialog to the bottom edge at full screen width, with height fitted to its
		// content.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attrs);
		channelDialog.show();
	}

	public LayoutInflater getInflater(){
		return (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK is taken as a scan result. The "result" extra replaces
		// the GID field.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			//二维码扫描结果
			gidEdit.setText(scanResult);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_dev_channel:
			// Converts the stored 1-based channelIndex back to the 0-based row the dialog
			// highlights.
			showChannelDialog(getString(R.string.DM_Device_Channel), channelOptions, channelIndex-1);
			break;
		case R.id.btn_confirm:
			// On success, sets RESULT_OK for the caller and opens MainTabActivity. This activity
			// is not finished here.
			addDevice(new SaveTask(this) {
				@Override
				public void onFailure() {
					super.onFailure();
				}

				@Override
				public void onSuccess(Object data) {
					super.onSuccess(data);
					setResult(RESULT_OK);
					startActivity(new Intent(DeviceAddActivity.this, MainTabActivity.class));
				}
			});
			break;
		case R.id.iv_show_pwd:
			togglePwdVisible();
			break;
		case R.id.iv_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The title feature must be requested before setContentView, and the views must exist
		// before initListeners and initData use the fields set by initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_add);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
