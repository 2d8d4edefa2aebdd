/*
 * Sends a Wi-Fi network name and password to a doorbell device so it can join that network, then
 * moves to the next screen. When opened from ConfigActivity, the stored device parameters are
 * looked up by gid and sent straight through configWifi. Otherwise the phone must be on the
 * device's own network, named "UID" plus the gid. searchDevice then finds the device on the LAN,
 * retrying and binding to Wi-Fi when needed, and its success hands the found gid to configWifi.
 * The search listener, the timeout timer and the callbacks share searchAttempts, deviceFound,
 * wifiBound, lanSearch and timerDisposable, each of which holds one search's state at a time.
 */
package com.taltalia.bell.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvNetUtil;
import com.taltalia.qvlib.util.QvWifiUtil;

import app.core.GlnkManager;
import app.db.DeviceDao;
import app.protocol.WifiCredentialsPacket;
import app.protocol.BooleanStatus;
import app.protocol.DeviceCallback;
import app.protocol.DeviceSession;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import callback.FetchCallback;
import task.SaveTask;

public class DeviceConfWifiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 待配置的wifi名
     */
    private String wifiName = null;
    /**
     * Starts as the GID extra and is replaced by the gid a LAN search reports. It feeds the Wi-Fi
     * name check, the prompt text and the parameters sent by configWifi.
     */
    private String gid = null;
    /**
     * Value of the "before" extra. "ConfigActivity" selects the direct path, which skips the LAN
     * search and the Wi-Fi name check.
     */
    private String sourceActivity = null;
    private TextView wifiNameText;
    private EditText passwordInput;
    private ImageView showPasswordButton;
    private Button nextButton;
    private ImageView backButton, cancelButton;
    /**
     * False means masked, which matches the password mask set in initListeners;
     * togglePasswordVisibility flips it.
     */
    private boolean passwordVisible = false;
    /**
     * 设备搜索次数：第一次未搜到则重试，第二次绑定wifi后重试，第三次回调失败
     */
    private int searchAttempts = 1;
    /**
     * Whether a device answered the current search round.
     */
    private boolean deviceFound;

    /**
     * Set once bindWifiConnect has been requested. cancelBindWifi checks it, so unbindWifiConnect
     * runs only after a bind and only once per bind.
     */
    private boolean wifiBound;

    /**
     * The running LAN search, or null once stopLanSearch has stopped and released it.
     */
    private LanSearchIndep lanSearch;
    /**
     * Handle of the current round's 10-second timeout. It is assigned in onSubscribe and disposed
     * when the search finishes or the activity is destroyed.
     */
    private Disposable timerDisposable;

    /**
     * 搜索设备，未搜到时先重试一次，再绑定wifi后重试，仍未搜到则回调失败
     */
    private void searchDevice(FetchCallback callback) {
        LogUtil.i("搜索设备开始");
        callback.onStart();
        // Cleared before every round so a hit from an earlier round cannot count for this one.
        deviceFound = false;

        lanSearch = new LanSearchIndep(this, new OnLanSearchListener() {
            @Override
            public void onSearched(String qvGid, String devGid) {
                // The reported gid replaces the Intent's gid and is what onSuccess passes on.
                gid = qvGid;
                deviceFound = true;
            }

            @Override
            public void onSearched2(String qvGid, String devGid) {

            }

            @Override
            public void onSearchFinish() {
                // The search ended by itself, so the timeout is cancelled before it can start its
                // own retry.
                timerDisposable.dispose();
                stopLanSearch();
                if (!deviceFound) {
                    LogUtil.i("搜索设备结果为空");
                    // Nothing found: attempt 1 becomes 2 and searches again at once. Attempt 2
                    // becomes 3 and binds to Wi-Fi; if the bind returns code 0, GlnkManager
                    // restarts and a third search runs. Attempt 3 resets to 1 and fails.
                    if (searchAttempts < 2) {
                        searchAttempts++;
                        searchDevice(callback);
                    } else {
                        if (searchAttempts == 2) {
                            searchAttempts++;
                            QvWifiUtil.getInstance().bindWifiConnect(DeviceConfWifiActivity.this, code -> {
                                wifiBound = true;
                                LogUtil.i("code = " + code);
                                if (code == 0) {
                                    // The retry runs only once the restart has called back, and it
                                    // reuses the same callback.
                                    GlnkManager.getInstance().restart(() -> searchDevice(callback));
                                } else {
                                    // A nonzero bind code prompts the user to switch Wi-Fi and
                                    // fails the search. onFailure then calls cancelBindWifi, which
                                    // sees wifiBound set just above.
                                    showSwitchWifiDialog();
                                    callback.onFailure();
                                }
                            });
                        } else {
                            searchAttempts = 1;
                            // The callback goes through runOnUiThread, because it shows toasts and
                            // starts activities.
                            runOnUiThread(() -> {
                                LogUtil.i("搜索设备失败");
                                callback.onFailure();
                            });
                        }
                    }
                } else {
                    searchAttempts = 1;
                    runOnUiThread(() -> {
                        LogUtil.i("搜索设备成功");
                        callback.onSuccess(gid);
                    });
                }
            }
        });
        lanSearch.start();

        // If 10 seconds pass, this stops the search on the main thread and follows the same retry
        // steps as onSearchFinish, except that the first retry also calls onRetry and wifiBound is
        // set before the bind instead of in its result.
        Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so onSearchFinish and onDestroy can cancel this timer.
                        timerDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        LogUtil.i("搜索超时");
                        stopLanSearch();
                        if (searchAttempts < 2) {
                            searchAttempts++;
                            callback.onRetry();
                            searchDevice(callback);
                        } else {
                            if (searchAttempts == 2) {
                                searchAttempts++;
                                wifiBound = true;
                                QvWifiUtil.getInstance().bindWifiConnect(DeviceConfWifiActivity.this, code -> {
                                    if (code == 0) {
                                        GlnkManager.getInstance().restart(() -> searchDevice(callback));
                                    } else {
                                        showSwitchWifiDialog();
                                        callback.onFailure();
                                    }
                                });
                            } else {
                                searchAttempts = 1;
                                LogUtil.i("搜索设备超时-失败");
                                callback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The null check turns repeat calls into no-ops. This matters because onSearchFinish, the
     * timeout and onDestroy may all call it for the same search.
     */
    private void stopLanSearch() {
        if (lanSearch != null) {
            lanSearch.stop();
            lanSearch.release();
            lanSearch = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_config_wifi);
        // Views are looked up first because initListeners and initData both use the view fields.
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLanSearch();
        // Disposing the timer keeps a pending timeout from retrying or calling back after the
        // activity is gone.
        if (timerDisposable != null) timerDisposable.dispose();
    }

    @Override
    protected void initViews() {
        wifiNameText = findViewById(R.id.tv_wifi_name);
        passwordInput = findViewById(R.id.et_wifi_password);
        showPasswordButton = findViewById(R.id.iv_show_pwd);
        nextButton = findViewById(R.id.btn_next);
        backButton = findViewById(R.id.iv_back);
        cancelButton = findViewById(R.id.iv_dev_config_cancel);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        wifiName = intent.getStringExtra("SSID");
        sourceActivity = intent.getStringExtra("before");
        gid = intent.getStringExtra("GID");
        LogUtil.d("to be configured wifiName = " + wifiName);
        wifiNameText.setText("\"" + wifiName + "\"");
        // Outside the ConfigActivity path, the gid is registered with GlnkManager before any
        // search uses it.
        if (!"ConfigActivity".equals(sourceActivity)) {
            GlnkManager.getInstance().addGid(gid);
        }
    }

    @Override
    protected void initListeners() {
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPasswordButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Direct path: the device is already stored, so its parameters come from DeviceDao
                // by gid.
                if ("ConfigActivity".equals(sourceActivity)) {
                    HashMap<String, Object> devInfos = DeviceDao.queryByGid(this, gid);
                    // With no stored row for the gid, nothing is sent and only the failure toast
                    // shows.
                    if (devInfos == null) {
                        LogUtil.e("未查询到设备!");
                        showToastById(R.string.DM_Configuration_Fail);
                        return;
                    }
                    configWifi(devInfos, wifiName, passwordInput.getText().toString(), new SaveTask(this) {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                            showToastById(R.string.DM_Configuration_Fail);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            Intent intent = new Intent(DeviceConfWifiActivity.this, ConfigActivity.class);
                            // REORDER_TO_FRONT brings an existing ConfigActivity instance forward
                            // instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    });
                } else {
                    //检查当前连接的wifi是否是GID对应的wifi
                    if (!checkCurrentWifi()) {
                        return;
                    }
                    //搜索设备gid
                    searchDevice(new SaveTask(this) {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                            showToastById(R.string.DM_Configuration_Fail);
                            // A failed search may have left a Wi-Fi bind from its third attempt,
                            // so it is released here.
                            cancelBindWifi();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            // The parameters are built from the gid the search found plus fixed
                            // login values, in the keys configWifi passes to DeviceSession.
                            HashMap<String, Object> devInfos = new HashMap<>();
                            devInfos.put("_username", "admin");
                            devInfos.put("_passwd", "1234");
                            devInfos.put("_gid", gid);
                            configWifi(devInfos, wifiName, passwordInput.getText().toString(), new SaveTask(DeviceConfWifiActivity.this) {
                                @Override
                                public void onFailure() {
                                    super.onFailure();
                                    // On failure the bind is released and the toast shown.
                                    // checkCurrentWifi then prompts again if the phone is now on a
                                    // different network.
                                    cancelBindWifi();
                                    showToastById(R.string.DM_Login_ConnectServer_Error);
                                    checkCurrentWifi();
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    super.onSuccess(data);
                                    // The bind is released before moving on, so the next screen
                                    // does not run on the device's network binding.
                                    cancelBindWifi();
                                    showToastById(R.string.DM_Device_Configed_Successfully);
                                    Intent intent = new Intent(DeviceConfWifiActivity.this, AfterWifiConfigDeviceAddActivity.class);
                                    intent.putExtra("GID", gid);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.iv_show_pwd:
                togglePasswordVisibility();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_dev_config_cancel:
                //离开配网界面，跳回主页
                startActivity(new Intent(this, MainTabActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The flag guard means an unbind happens only after a bind, and the flag is cleared so a
     * second call does nothing.
     */
    private void cancelBindWifi() {
        LogUtil.i("cancelBindWifi");
        if (wifiBound) {
            QvWifiUtil.getInstance().unbindWifiConnect(this);
            wifiBound = false;
        }
    }

    /**
     * Example: gid "ABC" gives target "UIDABC". A current name of "UIDABC" passes, any other name
     * shows the prompt and returns false, and an empty or null name also passes.
     */
    private boolean checkCurrentWifi() {
        String currentWifi = QvNetUtil.getCurrentWifiName(this);
        String targetWifi = "UID" + gid;
        LogUtil.i("current: " + currentWifi + " target: " + targetWifi);
        if (!TextUtils.isEmpty(currentWifi) && !currentWifi.equals(targetWifi)) {
            showSwitchWifiDialog();
            return false;
        } else {
            return true;
        }
    }

    private void showSwitchWifiDialog() {
        // The prompt text ends with the gid, so the user can tell which device network to join.
        String info = getString(R.string.DM_WiFi_PromptInfo) + gid;

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(info)
                .setPositiveButton(R.string.CL_OK, this::openWifiSettings)
                .setNegativeButton(R.string.CL_Cancel, DeviceConfWifiActivity::ignoreDialogClick)
                .show();
    }

    /**
     * Opens the system Wi-Fi settings. The catch keeps a missing settings screen, such as an
     * ActivityNotFoundException, from crashing the activity.
     */
    private void openWifiSettings(DialogInterface dialog, int which) {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No action is needed on Cancel, because AlertDialog buttons dismiss the dialog themselves.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false;
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordButton.setImageResource(R.drawable.btn_show_password_big);
        } else {
            passwordVisible = true;
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPasswordButton.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        // Moves the cursor back to the end of the text after the transformation method is swapped.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * @param deviceParams 当前连接的gid 的设备参数
     * @param ssid       要配置的wifi的名称
     * @param password   要配置的wifi的密码
     */
    private void configWifi(HashMap<String, Object> deviceParams, String ssid, String password, FetchCallback callback) {
        // A null map fails at once without onStart, so callers get onFailure with no matching
        // start.
        if (deviceParams == null) {
            callback.onFailure();
            return;
        }
        callback.onStart();
        // SSID and password travel together as a single WifiCredentialsPacket byte payload in one
        // DeviceSession call.
        WifiCredentialsPacket req = new WifiCredentialsPacket(ssid, password);
        // The packet bytes are sent to the device described by deviceParams, and the reply arrives
        // in the DeviceCallback below.
        DeviceSession.createSimple(deviceParams, req.toBytes(), new DeviceCallback() {
            @Override
            public void onError(int error) {
                LogUtil.i("config wifi fail : " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(int what, Object data) {
                LogUtil.i("config wifi result : " + data);
                try {
                    // The reply must be a byte array that BooleanStatus can parse; isEnabled true
                    // means the device accepted the credentials.
                    BooleanStatus result = new BooleanStatus((byte[]) data);
                    if (result.isEnabled()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        });
    }

}
