/*
 * Lets the user change a door device's password. Old and new entries must not be empty, and the
 * new one must match the confirmation; then both are sent through DeviceManager. On success the
 * new password is written to the tb_device row for the device's _gid and the screen closes; on
 * error a failure toast is shown. The device map from the "dev" extra is shared by the click
 * handler and the callback.
 */
package com.taltalia.bell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;

import java.util.HashMap;

import app.db.DeviceDatabase;
import app.protocol.DeviceManager;
import app.protocol.DeviceResultCallback;

public class DoorPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText mEtNew;
	private EditText mEtOld;
	private EditText mEtConfirm;
	private ImageView mIvSave;
	private ImageView mIvBack;
	private HashMap<String, Object> mDeviceInfo = null;
	private String mNewPwd,mOldPwd,mConfirmPwd;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		mDeviceInfo = (HashMap<String, Object>) this.getIntent().getSerializableExtra("dev");
	}

	@Override
	protected void initListeners() {
		mEtOld.requestFocus();
		mIvBack.setOnClickListener(this);
		mIvSave.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvSave = (ImageView) findViewById(R.id.iv_save);
		mEtOld = (EditText) findViewById(R.id.et_input_old_pass);
		mEtNew = (EditText) findViewById(R.id.et_input_pass);
		mEtConfirm = (EditText) findViewById(R.id.et_confirm_pass);
	}
	
	protected void updatePassword() {
		// The map handed to sendPassword carries the old password as typed, replacing whatever
		// _passwd it held from the extra.
		mDeviceInfo.put("_passwd", mOldPwd);
		showProgress();
		// The progress dialog can't be dismissed by the user, so only onSuccess or onError closes
		// it.
		progressDialog.setCancelable(false);
		DeviceManager.getInstance(this).sendPassword(mDeviceInfo, mOldPwd, mNewPwd, new DeviceResultCallback() {
			
			@Override
			public void onSuccess(Object data) {
				dismissProgress();
				DeviceDatabase db = new DeviceDatabase(DoorPasswordActivity.this);
		  		// The local row is changed only after the device reports success, so a failed send
		  		// leaves the stored password as it was.
		  		db.execSqlWithArgs("update tb_device set _passwd=? where _gid=?",
		  				new Object[] { mNewPwd, mDeviceInfo.get("_gid") });
				finish();
				showToastById(R.string.DM_EditPwd_Success);
			}
			
			@Override
			public void onError(int errorCode) {
				dismissProgress();
				showToastById(R.string.DM_EditPwd_Fail);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_save:
			mOldPwd = mEtOld.getText().toString();
			mNewPwd = mEtNew.getText().toString();
			mConfirmPwd = mEtConfirm.getText().toString();
			LogUtil.e("------mNewPwd length "+mNewPwd.length()+"-----mOldPwd length "+mOldPwd.length()+"------mConfirmPwd length "+mConfirmPwd.length());
			// An empty confirmation alone passes this check but is caught by the mismatch test
			// below, unless the new password is also empty.
			if (mOldPwd.equals("") || mNewPwd.equals("")) {
				showToast(getString(R.string.DM_Input_Pwd));
					return;
			}

			// A new password that differs from the confirmation shows a toast and sends nothing.
			if (!mNewPwd.equals(mConfirmPwd)) {
				showToast(getString(R.string.DM_Device_OldPwd_Error));
				return;
			}

			updatePassword();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_password);
		initViews();
		initListeners();
		// initData runs last. mDeviceInfo stays null until it has read the "dev" extra.
		initData();
	}
}
