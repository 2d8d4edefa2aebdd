/*
 * Shows a saved device's name, id, user, password and channel count in disabled fields, and writes
 * edits to the device database on save. Editing is unlocked only when the ring and move
 * preferences for the device's gid are both true. The map from the "dev" extra fills the fields
 * and is also the baseline that saveDevice compares against. The channel count is picked from a
 * bottom dialog; the pick updates channelNum and a "channel:"+gid preference, which onResume and
 * the channel click read back. onCreate must run initViews before initData, since initData writes
 * into the views.
 */
package com.taltalia.bell.activity;

import android.app.Dialog;
import android.app.Service;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;

import java.util.HashMap;

import adapter.ChannelListAdapter;
import app.core.AppPreferences;
import app.db.DeviceDatabase;

public class EditActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtDevName;
	private EditText mEtDevGid;
	private EditText mEtDevUser;
	private EditText mEtDevPwd;
	private ImageView mIvBackEdit;
	private ImageView mIvEdit;
	private ImageView mIvSave;
	private HashMap<String , Object> mDeviceInfo = new HashMap<String, Object>();
	private TextView mTvChannel;
	/**
	 * Dialog choices; list position p stands for a channel count of p+1.
	 */
	private String[] mChannelList = { "1", "2" };
	private int mChannelNumber = 1;
	/**
	 * Becomes true after a save writes the database; the channel click then reads the count from
	 * the updated map rather than from preferences.
	 */
	private boolean isChange = false;
	private Dialog mDialog;
	/**
	 * One-based channel count currently chosen; saveDevice compares it with oldChannelNum to
	 * detect a channel-only edit.
	 */
	private int channelNum;
	DeviceDatabase db;
	private int oldChannelNum;
	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		mDeviceInfo = (HashMap<String, Object>) this.getIntent().getSerializableExtra("dev");
		mEtDevName.setText(mDeviceInfo.get("_name").toString());
		mEtDevGid.setText(mDeviceInfo.get("_gid").toString());
		mEtDevUser.setText(mDeviceInfo.get("_username").toString());
		mEtDevPwd.setText(mDeviceInfo.get("_passwd").toString());
		mTvChannel.setText(mDeviceInfo.get("_channels").toString());
		db = new DeviceDatabase(this);
		// "_channels" must hold an Integer in the map, or this cast throws ClassCastException.
		oldChannelNum = (Integer) mDeviceInfo.get("_channels");
		channelNum = (Integer) mDeviceInfo.get("_channels");
		LogUtil.i("mTvChannel set Text ==> "+mDeviceInfo.get("_channels"));
	}

	@Override
	protected void initListeners() {
		mIvBackEdit.setOnClickListener(this);
		mIvEdit.setOnClickListener(this);
		mIvSave.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		mIvBackEdit = (ImageView) findViewById(R.id.iv_back_edit);
		mIvEdit = (ImageView) findViewById(R.id.iv_edit);
		mIvSave = (ImageView) findViewById(R.id.iv_save);
		mEtDevName = (EditText) findViewById(R.id.et_dev_name);
		mEtDevGid = (EditText) findViewById(R.id.et_dev_gid);
		mEtDevUser = (EditText) findViewById(R.id.et_dev_user);
		mEtDevPwd = (EditText) findViewById(R.id.et_dev_pwd);
		mTvChannel = (TextView) findViewById(R.id.device_add_activity_tv_dev_channel);
		mEtDevName.setEnabled(false);
		mEtDevGid.setEnabled(false);
		mEtDevUser.setEnabled(false);
		mEtDevPwd.setEnabled(false);
		mTvChannel.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_edit:
			mEtDevName.setText(mDeviceInfo.get("_name").toString());
			mEtDevGid.setText(mDeviceInfo.get("_gid").toString());
			mEtDevUser.setText(mDeviceInfo.get("_username").toString());
			mEtDevPwd.setText(mDeviceInfo.get("_passwd").toString());
			mTvChannel.setText(mDeviceInfo.get("_channels").toString());
			finish();
			break;
		case R.id.iv_edit:
			// Both isRing and isMove must be true for this gid to enable editing; otherwise only a
			// toast appears and the fields stay disabled.
			if(AppPreferences.getInstance(this).isRing(mDeviceInfo.get("_gid").toString())&&
					AppPreferences.getInstance(this).isMove(mDeviceInfo.get("_gid").toString())){
				mIvEdit.setVisibility(View.GONE);
				mIvSave.setVisibility(View.VISIBLE);
				mEtDevName.setEnabled(true);
				mEtDevName.requestFocus();
				mEtDevGid.setEnabled(false);
				mEtDevUser.setEnabled(true);
				mEtDevPwd.setEnabled(true);
				mTvChannel.setEnabled(true);
				// Returning false lets the touch still reach the field; the listener only adds a
				// hint toast on each finger lift.
				mEtDevPwd.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Toast.makeText(getApplicationContext(), getString(R.string.DM_Pwd_Only_Number), Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				});
			}else {
				Toast.makeText(this, getString(R.string.DM_Turn_Off_Ring_Alerts_First), Toast.LENGTH_SHORT).show();
			}
			 break;
			
		case R.id.iv_save:
			// finish runs whatever saveDevice returns, so a rejected or unchanged edit also closes
			// the screen.
			saveDevice();
			finish();
			break;
		}
	}
	
	private boolean saveDevice(){
		
	  	String newGid = mEtDevGid.getText().toString();
	  	String newUser = mEtDevUser.getText().toString();
	  	String newPwd = mEtDevPwd.getText().toString();
	  	String newName = mEtDevName.getText().toString();
	  	
	  	// The gid field is never enabled, so this only stops a save when the device map held an
	  	// empty gid.
	  	if (newGid == null || "".equals(newGid.trim())){
	  		return false;
	  	}
	  	
	  	LogUtil.e("---"+mDeviceInfo.get("_username")+"--user-"+newUser+"---oldChannelNum"+oldChannelNum+"---channelNum"+channelNum);
	  	
	  	// A rename is refused when any tb_device row already has the new name.
	  	if (!mDeviceInfo.get("_name").equals(newName)){
	  		LogUtil.i("name is not same");
			if(db.queryFirst("select * from tb_device where _name=?", new String[]{ newName }) != null){
	  			Toast.makeText(this, R.string.DM_Device_Exist, Toast.LENGTH_SHORT).show();
		  		return false;
	  		}
	  	} else {
	  		LogUtil.i("name is same");
	  		// With the name unchanged, nothing is written unless user, password or channel differ;
	  		// for example, changing only the channel from 1 to 2 passes and saves.
	  		if (mDeviceInfo.get("_username").equals(newUser)
	  				&&mDeviceInfo.get("_passwd").equals(newPwd)&&
	  				oldChannelNum==channelNum){
	  			LogUtil.i("nothing change");
					return false;
	  		}
	  	}
	  	
	  	// The map is updated in place, so later channel clicks with isChange set read the new
	  	// _channels value.
	  	mDeviceInfo.put("_name", newName);
	  	mDeviceInfo.put("_gid", newGid);
	  	mDeviceInfo.put("_username", newUser);
	  	mDeviceInfo.put("_passwd", newPwd);
	  	mDeviceInfo.put("_channels", channelNum);
	  	db.updateDevice(mDeviceInfo);
	  	db.close();
	  	// A saved channel above the new channel count falls back to 1. For example, a value of
	  	// 2 with 1 channel becomes 1.
	  	if(AppPreferences.getInstance(this).getSavedChannel(newGid)>channelNum){
	  		AppPreferences.getInstance(this).setSavedChannel(newGid, 1);
	  	}
	  	isChange = true;
		return true;
	}
	
	/**
	 * Called from both onCreate and onResume; each call replaces the previous listener on
	 * mTvChannel.
	 */
	private void bindChannelClick() {
		mTvChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChange) {
					mChannelNumber = (Integer) mDeviceInfo.get("_channels");
				}else {
					// getIntByKey returning -1 is treated as no stored channel, leaving
					// mChannelNumber unchanged.
					if (AppPreferences.getInstance(EditActivity.this).getIntByKey("channel:"+mEtDevGid.getText().toString()) !=-1) {
						mChannelNumber = AppPreferences.getInstance(EditActivity.this).getIntByKey("channel:"+mEtDevGid.getText().toString());
					}
				}
				LogUtil.i("mTvChannel set OnClickListener ==> "+mChannelNumber);
				// The third argument is zero-based, so a stored channel of 2 gives 1.
				showChannelDialog(getString(R.string.DM_Device_Channel), mChannelList, mChannelNumber-1);
			}			
		});	
	}
	
	
	public LayoutInflater getDialogInflater() {
		return (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	}
	
	private void setupChannelList(ListView list,final String[] chls,int selected) {
		// The highlighted row comes from channelNum, not from the selected argument.
		final ChannelListAdapter channelListAdapter = new ChannelListAdapter(this, chls,channelNum-1);

		list.setAdapter(channelListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks update the adapter, label, channelNum and preference at once; the
				// database is written only on save.
				channelListAdapter.selectedPosition = position;
				channelListAdapter.notifyDataSetChanged();
				
				mDialog.dismiss();
				mTvChannel.setText(channelListAdapter.getItem(position));
				// Position 0 gives channelNum 1 and position 1 gives 2.
				channelNum = position+1;
				mChannelNumber = position;
				// Keyed by the map's _gid, which is the same text the gid field shows, so onResume
				// and the channel click find this value.
				AppPreferences.getInstance(EditActivity.this).putInt("channel:"+mDeviceInfo.get("_gid").toString(), channelNum);
			}
		});
	}

	private void showChannelDialog(String title, final String[] chls,
			int selected) {

		// Inflated without a parent; the Dialog created below becomes its container.
		LinearLayout dlgView = (LinearLayout) getDialogInflater().inflate(
				R.layout.adddev_dialog, null);
		TextView okText = (TextView) dlgView.findViewById(R.id.tv_adddev);

		TextView titleText = (TextView) dlgView
				.findViewById(R.id.tv_dialog_title);
		titleText.setText(title);

		okText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				
			}
		});

		ListView list = (ListView) dlgView.findViewById(R.id.lv_adddev);
		setupChannelList(list, chls,selected);

		// A new Dialog is built on each channel click, and mDialog always refers to the latest
		// one, which the list and OK handlers dismiss.
		mDialog = new Dialog(this, R.style.CustomDialogTheme);
		mDialog.setContentView(dlgView);

		Window window = mDialog.getWindow();
		// Shown at the bottom of the screen at full width, with height fitting its content.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		window.setAttributes(lp);
		mDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		initViews();
		initListeners();
		initData();
		bindChannelClick();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		String gid = mEtDevGid.getText().toString();
		// By the first onResume, initData has already filled the gid field from the map.
		if (gid!=null&&!gid.equals("")) {
			if (AppPreferences.getInstance(EditActivity.this).getIntByKey("channel:"+gid) !=-1) {
				mChannelNumber = AppPreferences.getInstance(this).getIntByKey("channel:"+gid);	
				LogUtil.i("onResume mChannelNumber = "+mChannelNumber);
			}
		}
		bindChannelClick();
	}
}
