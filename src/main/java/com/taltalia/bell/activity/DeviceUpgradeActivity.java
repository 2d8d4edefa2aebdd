/*
 * Shows a device's current and latest firmware versions and runs a firmware upgrade on request.
 * Versions come from the "dev_info" map's "_version" entry. When that entry is not two
 * comma-separated parts, they come from DeviceManager.fetchInfo, are stored back through
 * DeviceDao, and are formatted for display by formatVersion. Tapping upgrade compares the two as
 * integers and asks for confirmation. startUpgrade then drives a progress dialog from
 * DeviceManager.upgrade callbacks, and showMessageDialog reports the outcome. Leaving by back
 * returns currentVersion to the caller.
 */
package com.taltalia.bell.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;

import app.core.AppUtils;
import app.db.DeviceDao;
import app.model.DeviceModel;
import app.protocol.DeviceCallback;
import app.protocol.DeviceManager;
import app.protocol.VersionInfo;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

import task.SaveTask;

import dialog.ConfirmDialog;
import dialog.LoadingDialog;

public class DeviceUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private TextView currentVersionText, newVersionText;
    private Button upgradeButton;
    private ImageView backButton;
    private CompositeDisposable disposables;
    private DeviceModel deviceParams;
    /**
     * Nine-digit version strings, or null while unknown. The upgrade check needs both to be
     * present.
     */
    private String currentVersion, latestVersion;

    /**
     * The single message dialog, held until it is confirmed or cancelled and null otherwise.
     */
    private ConfirmDialog confirmDialog;
    /**
     * The device map from the Intent. It is passed to fetchInfo, upgrade and DeviceDao.
     */
    private HashMap<String, Object> devInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);
        initViews();
        initListeners();
        initData();
        // queryVersion runs after initData, which may already have filled both versions from the
        // map.
        queryVersion();
    }

    @Override
    protected void initViews() {
        currentVersionText = findViewById(R.id.current_version_contain);
        newVersionText = findViewById(R.id.new_version_contain);
        upgradeButton = findViewById(R.id.upgrade_button);
        backButton = findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        disposables = new CompositeDisposable();
        // The caller passes "dev_info" as a serialized HashMap, and its keys feed every later
        // step.
        devInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("dev_info");
        deviceParams = new DeviceModel();

        // Concatenating with "" turns a missing value into the text "null" instead of a null
        // reference.
        deviceParams.setDid(devInfo.get("_id") + "");
        deviceParams.setDevNo(devInfo.get("_gid") + "");
        deviceParams.setDevUser(devInfo.get("_username") + "");
        deviceParams.setDevPwd(devInfo.get("_passwd") + "");
        deviceParams.setChannelNums("" + devInfo.get("_channels"));

        // Example: "100200300,100200400" gives current 100200300 and latest 100200400. Any other
        // shape leaves both null, so queryVersion asks the device instead.
        String version = devInfo.get("_version") + "";
        String[] numbers = version.split(",");
        if (numbers.length == 2) {
            currentVersion = numbers[0];
            latestVersion = numbers[1];
        }
    }

    @Override
    protected void initListeners() {
        upgradeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Splits a nine-character version into three groups. Example: "123456789" becomes
     * "V123R456B789". Other lengths, or null, become an empty string.
     */
    private String formatVersion(String version) {
        if (version != null && version.length() == 9) {
            StringBuilder sb = new StringBuilder();
            sb.append("V");
            sb.append(version, 0, 3);
            sb.append("R");
            sb.append(version, 3, 6);
            sb.append("B");
            sb.append(version.substring(6));
            return sb.toString();
        } else {
            return "";
        }
    }

    private void queryVersion() {
        // When both versions are already known, they are only displayed and the device is not
        // contacted.
        if (latestVersion != null && currentVersion != null) {
            currentVersionText.setText(formatVersion(currentVersion));
            newVersionText.setText(formatVersion(latestVersion));
        } else {
            DeviceManager.getInstance(this).fetchInfo(devInfo, new SaveTask(this) {
                @Override
                public void onFailure() {
                    super.onFailure();
                    showToast(getString(R.string.K2686_queryVersionFailed));
                    // On failure, currentVersion fills both fields, and both show empty when it is
                    // still null.
                    currentVersionText.setText(formatVersion(currentVersion));
                    newVersionText.setText(formatVersion(currentVersion));
                }

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    VersionInfo info = (VersionInfo) data;
                    latestVersion = info.hdVersion;
                    currentVersion = info.appCom;
                    // Saving the fetched pair lets a later visit take the no-fetch branch above.
                    DeviceDao.updateVersionByMap(DeviceUpgradeActivity.this, devInfo, currentVersion, latestVersion);
                    currentVersionText.setText(formatVersion(currentVersion));
                    newVersionText.setText(formatVersion(latestVersion));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after either outcome, so DeviceManager is released whether or
                    // not the query succeeded.
                    DeviceManager.getInstance(DeviceUpgradeActivity.this).release();
                }
            });
        }
    }

    private void showMessageDialog(String message) {
        // Clears the keep-screen-on flag that startUpgrade sets, since every upgrade outcome ends
        // in this method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // While a dialog is held, a later call shows it again without changing its message.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(DeviceUpgradeActivity.this);
            confirmDialog.setMessage(message);
            confirmDialog.setPositiveButton(getString(R.string.yes), new ConfirmDialog.OnPositiveClickListener() {
                @Override
                public void onPositive() {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            });
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    confirmDialog = null;
                }
            });
        }
        confirmDialog.show();
    }

    private void onUpgradeSuccess(String message) {
        // Once current equals latest, the upgrade button's check reports that the device is
        // already up to date.
        currentVersion = latestVersion;
        currentVersionText.setText(formatVersion(currentVersion));
        DeviceDao.updateVersionByMap(DeviceUpgradeActivity.this, devInfo, currentVersion, latestVersion);
        showMessageDialog(message);
    }

    private void startUpgrade() {
        // Without network access, the failure message shows and the device is not contacted.
        if (!AppUtils.isNetworkAvailable(this)) {
            showMessageDialog(getString(R.string.K2690_upgradeFailed));
            return;
        }
        // The screen stays on for the whole upgrade; showMessageDialog clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LoadingDialog progressDialog = new LoadingDialog(DeviceUpgradeActivity.this);
        // The progress dialog cannot be cancelled, so it stays up until a callback dismisses it.
        // Its range is 0 to 100.
        progressDialog.setCancelable(false)
                .setMax(100)
                .setMessage(getString(R.string.K2691_upgradeProgress) + "...")
                .show();
        DeviceManager.getInstance(DeviceUpgradeActivity.this).upgrade(devInfo, new DeviceCallback() {
            @Override
            public void onError(int error) {
                LogUtil.i("error: " + error);
                // Every error dismisses the progress dialog. -11 and any unlisted code show the
                // same upgrade-failed message.
                switch (error) {
                    case -11:
                        progressDialog.dismiss();
                        showMessageDialog(getString(R.string.K2690_upgradeFailed));
                        break;
                    case -12://正在升级
                        progressDialog.dismiss();
                        showMessageDialog(getString(R.string.K2693_upgrading));
                        break;
                    case -16://服务器忙，升级失败
                        progressDialog.dismiss();
                        showMessageDialog(getString(R.string.K2694_server_busy));
                        break;
                    default:
                        progressDialog.dismiss();
                        showMessageDialog(getString(R.string.K2690_upgradeFailed));
                        break;
                }
            }

            @Override
            public void onSuccess(int code, Object data) {
                // Code 10 does nothing, 13 updates progress, and 17 is success. 18 is success only
                // when data matches latestVersion, and any other code fails.
                switch (code) {
                    case 10:
                        break;
                    case 13:
                        //更新进度
                        progressDialog.setProgress(Integer.valueOf(String.valueOf(data)));
                        break;
                    case 17:
                        progressDialog.dismiss();
                        onUpgradeSuccess(getString(R.string.K2688_upgradeSuccess_1));
                        break;
                    case 18:
                        // latestVersion is compared with data, which counts as success only when
                        // the reported version equals it.
                        if (data.equals(latestVersion)) {
                            LogUtil.d("current version is latest ");
                            progressDialog.dismiss();
                            onUpgradeSuccess(getString(R.string.K2689_upgradeSuccess));
                        } else {
                            progressDialog.dismiss();
                            showMessageDialog(getString(R.string.K2690_upgradeFailed));
                        }
                        break;
                    default:
                        progressDialog.dismiss();
                        showMessageDialog(getString(R.string.K2690_upgradeFailed));
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_button://开始升级 先弹出提示框  确定后开始升级
                // Example: current "100200300" and latest "100200400" differ by 100, which is
                // above 0, so the confirmation opens. Equal or lower values, or a missing version,
                // show the already-latest message.
                if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(currentVersion) || Integer.valueOf(latestVersion) - Integer.valueOf(currentVersion) <= 0) {
                    showMessageDialog(getString(R.string.K2685_isNewVersion));
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setMessage(getString(R.string.K2687_upgradeInfo));
                    dialog.setPositiveButton(getString(R.string.yes), new ConfirmDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            startUpgrade();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.no), new ConfirmDialog.OnNegativeClickListener() {
                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.iv_back:
                finishWithResult();
                break;
            default:
                break;
        }
    }

    private void finishWithResult() {
        final Intent intent = new Intent();
        // Back and the back button both return currentVersion, so the caller sees the version
        // after a successful upgrade.
        intent.putExtra("dev_info_callback", currentVersion);
        // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller has to read the
        // extra to learn the version.
        setResult(0, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
