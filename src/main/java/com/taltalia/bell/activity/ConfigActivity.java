/*
 * Shows and changes the settings of one device whose record arrives as the "dev_info" map extra.
 * initViews reads that map, builds the option labels and alert switches, then opens a
 * DeviceSession to ask the device for its current stream mode. onResume reloads the map from
 * DeviceDao and refreshes the name, lock count and upgrade icon. Taps on the ring and motion
 * switches compute a new combined alarm type and send it through PushManager. The result comes
 * back through AlarmHandler, which updates the switches and the inverted ring/move flags in
 * AppPreferences; other rows open related screens, sync time, switch stream mode or delete the
 * device record.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.godrej.seethru.R;
import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.push.PushManager;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;

import adapter.ChannelListAdapter;
import callback.FetchCallback;
import app.core.AppPreferences;
import app.core.MessageUtil;
import app.db.DeviceDao;
import app.db.DeviceDatabase;
import app.device.DeviceTypes;
import app.device.OnOptionSelectedListener;
import app.packet.CommandPackets;
import app.protocol.DeviceCallback;
import app.protocol.DeviceManager;
import app.protocol.DeviceResultCallback;
import app.protocol.DeviceSession;
import task.SaveTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public class ConfigActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.iv_ring_alert)
    ImageView ivRingAlert;
    @BindView(R.id.iv_move_alert)
    ImageView ivMoveAlert;
    @BindView(R.id.rl_ring_alert)
    RelativeLayout rlRingAlert;
    @BindView(R.id.rl_move_alert)
    RelativeLayout rlMoveAlert;
    @BindView(R.id.iv_upgrade)
    ImageView ivUpgrade;
    @BindView(R.id.ll_select_lock_num)
    LinearLayout llSelectLockNum;
    @BindView(R.id.ll_bit_switch)
    LinearLayout llBitSwitch;
    @BindView(R.id.ll_config_wifi)
    LinearLayout llConfigWifi;
    @BindView(R.id.ll_modify_password)
    LinearLayout llModifyPassword;
    @BindView(R.id.ll_upgrade)
    LinearLayout llUpgrade;
    @BindView(R.id.bt_syn_time)
    Button btSynTime;
    @BindView(R.id.bt_del_device)
    Button btDelDevice;
    @BindView(R.id.tv_bit_current)
    TextView tvBitCurrent;
    @BindView(R.id.tv_dev_name)
    TextView tvDevName;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_dev_config)
    TextView tvDevConfig;
    @BindView(R.id.ll_setting)
    LinearLayout llSetting;
    @BindView(R.id.tv_lock_num)
    TextView tvLockNum;
    private DeviceSession protocolSender;
    /**
     * Index into bitStreamOptions of the mode the device last reported or accepted;
     * showBitStreamError falls back to this label when a query fails.
     */
    private int bitStreamIndex = 0;
    /**
     * The option dialog most recently built by showOptionDialog; row clicks and the OK text
     * dismiss it through this field.
     */
    private Dialog dialog;
    /**
     * Label chosen in switchBitStreamMode; it holds the array element itself, so the success
     * callback finds its index by reference comparison.
     */
    private String selectedBitStream;
    private String[] bitStreamOptions;
    private int lockNum = 1;
    private String[] lockNumOptions = { "1", "2" };
    private String[] talkModeOptions = new String[2];
    private String currentVersion;
    private String latestVersion;
    private String deviceGid;
    /**
     * Tells showPushResult whether the pending push result came from the ring switch (true) or the
     * motion switch (false), so it picks the matching toast wording.
     */
    private boolean isRingMode = true;
    private HashMap<String, Object> devInfo = null;
    /**
     * Ring switch state as shown on screen, kept in step with the switch image by
     * refreshAlertSwitches and AlarmHandler, and read by both toggle methods to compute the next
     * alarm type.
     */
    private boolean ringAlertOn;
    private boolean moveAlertOn;
    /**
     * Created while the activity is constructed on the main thread, so it uses that looper; push
     * results reach the UI through it.
     */
    AlarmHandler handler = new AlarmHandler(this);
    /**
     * Carries the target alarm type of the push request in flight: created in initOptions, filled
     * by buildDeviceBean before each PushManager call, then read by AlarmHandler and
     * showPushResult to decide what the result means.
     */
    private BeanCollections.DeviceBean deviceBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config;
    }

    /**
     * Receives push results on the activity's thread and holds the activity only weakly, so a
     * message arriving after the activity has been collected is dropped instead of keeping it
     * alive.
     */
    private static class AlarmHandler extends Handler {
        private final WeakReference<ConfigActivity> activityReference;

        private AlarmHandler(ConfigActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        /**
         * Every message shows a toast and closes the progress dialog; only what == 1 (success)
         * goes on to change the switches, so on failure (-11) switches and preferences stay as
         * they were. The alarm type compared here is the one buildDeviceBean stored from the same
         * DeviceTypes.alarmTypes array, so the == checks match by reference. Each branch stores
         * the inverse flags: type 2, for example, turns both switches on and saves setRing(false)
         * and setMove(false).
         */
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConfigActivity activity = activityReference.get();
            if (activity != null) {
                activity.showPushResult(msg.what);
                activity.dismissProgress();
                if (msg.what != 1) {
                    return;
                }
                // alarm types: 0 ring only, 1 motion only, 2 ring and motion, 3 none
                if (activity.deviceBean.alarmtype == DeviceTypes.alarmTypes[0]) {
                    activity.ivRingAlert.setImageResource(R.drawable.btn_switch_on);
                    activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
                    activity.ringAlertOn = true;
                    activity.moveAlertOn = false;
                    AppPreferences.getInstance(activity).setRing(activity.deviceGid, false);
                    AppPreferences.getInstance(activity).setMove(activity.deviceGid, true);
                } else if (activity.deviceBean.alarmtype == DeviceTypes.alarmTypes[1]) {
                    activity.ivRingAlert.setImageResource(R.drawable.btn_switch_off);
                    activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
                    activity.ringAlertOn = false;
                    activity.moveAlertOn = true;
                    AppPreferences.getInstance(activity).setRing(activity.deviceGid, true);
                    AppPreferences.getInstance(activity).setMove(activity.deviceGid, false);
                } else if (activity.deviceBean.alarmtype == DeviceTypes.alarmTypes[2]) {
                    activity.ivRingAlert.setImageResource(R.drawable.btn_switch_on);
                    activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
                    activity.ringAlertOn = true;
                    activity.moveAlertOn = true;
                    AppPreferences.getInstance(activity).setRing(activity.deviceGid, false);
                    AppPreferences.getInstance(activity).setMove(activity.deviceGid, false);
                } else if (activity.deviceBean.alarmtype == DeviceTypes.alarmTypes[3]) {
                    activity.ivRingAlert.setImageResource(R.drawable.btn_switch_off);
                    activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
                    activity.ringAlertOn = false;
                    activity.moveAlertOn = false;
                    AppPreferences.getInstance(activity).setRing(activity.deviceGid, true);
                    AppPreferences.getInstance(activity).setMove(activity.deviceGid, true);
                }
            }
        }
    }

    /**
     * Puts the label back to the last known mode, then chooses a toast by error code: -10003 shows
     * nothing, 4 shows the timeout message, and any other code shows the generic failure message.
     */
    private void showBitStreamError(int errorCode) {
        LogUtil.i("onFailed   errCode:" + errorCode);
        tvBitCurrent.setText(bitStreamOptions[bitStreamIndex]);
        if (errorCode != -10003) {
            if (errorCode != 4) {
                showToast(getString(R.string.DM_Preview_Get_Failed));
            } else {
                showToast(getString(R.string.DM_Preview_Get_timeout));
            }
        }
    }

    /**
     * Because the bean already holds the target type, its value tells whether the request was to
     * open or close an alert. For example, tapping the ring switch while it is off produces type 0
     * or 2, so the toast reads open-push success when errorCode is 1 and open-push failure
     * otherwise.
     */
    private void showPushResult(int errorCode) {
        if (isRingMode) {
            if (deviceBean.alarmtype == DeviceTypes.alarmTypes[0]
                    || deviceBean.alarmtype == DeviceTypes.alarmTypes[2]) {
                if (errorCode == 1) {
                    showToast(getResources().getString(R.string.DM_OpenPush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_OpenPush_Fail));
                }
            } else if (deviceBean.alarmtype == DeviceTypes.alarmTypes[1]
                    || deviceBean.alarmtype == DeviceTypes.alarmTypes[3]) {
                if (errorCode == 1) {
                    showToast(getResources().getString(R.string.DM_ClosePush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_ClosePush_Fail));
                }
            }
        } else {
            if (deviceBean.alarmtype == DeviceTypes.alarmTypes[1]
                    || deviceBean.alarmtype == DeviceTypes.alarmTypes[2]) {
                if (errorCode == 1) {
                    showToast(getResources().getString(R.string.DM_OpenMotionPush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_OpenMotionPush_Fail));
                }
            } else if (deviceBean.alarmtype == DeviceTypes.alarmTypes[0]
                    || deviceBean.alarmtype == DeviceTypes.alarmTypes[3]) {
                if (errorCode == 1) {
                    showToast(getResources().getString(R.string.DM_CloseMotionPush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_CloseMotionPush_Fail));
                }
            }
        }
    }

    /**
     * Reads "_version" as "current,latest": "12,15" gives a difference of 3 and shows the upgrade
     * icon, while "15,15" hides it. A value that does not split into exactly two parts, including
     * a missing key read as "null", leaves the previously stored versions in place. The icon is
     * hidden when either version is empty, and parts that are not integers make Integer.valueOf
     * throw NumberFormatException.
     */
    private void updateUpgradeIcon() {
        String versionStr = String.valueOf(devInfo.get("_version"));
        String[] splitStr = versionStr.split(",");
        if (splitStr.length == 2) {
            currentVersion = splitStr[0];
            latestVersion = splitStr[1];
        }
        if (!TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(currentVersion)) {
            int latestVersionCode = Integer.valueOf(latestVersion);
            int currentVersionCode = Integer.valueOf(currentVersion);
            int diff = latestVersionCode - currentVersionCode;
            if (diff > 0) {
                ivUpgrade.setVisibility(View.VISIBLE);
            } else {
                ivUpgrade.setVisibility(View.GONE);
            }
        } else {
            ivUpgrade.setVisibility(View.GONE);
        }
    }

    @Override
    @OnClick({R.id.bt_del_device, R.id.bt_syn_time, R.id.ll_modify_password, R.id.ll_setting,
            R.id.iv_back, R.id.ll_bit_switch, R.id.ll_config_wifi, R.id.iv_move_alert,
            R.id.iv_ring_alert, R.id.ll_select_lock_num, R.id.ll_upgrade, R.id.ll_door_delay})
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_ring_alert:
            enableRingPush();
            break;
        case R.id.iv_move_alert:
            enableMovePush();
            break;
        case R.id.ll_upgrade:
            // Started for a result with request code 0; the upgrade screen receives the device map
            // plus both version strings parsed by updateUpgradeIcon.
            Intent intent = new Intent(ConfigActivity.this, DeviceUpgradeActivity.class);
            intent.putExtra("dev_info", devInfo);
            intent.putExtra("dev_current_version", currentVersion);
            intent.putExtra("dev_latest_version", latestVersion);
            startActivityForResult(intent, 0);
            break;
        case R.id.ll_door_delay:
            startActivity(new Intent(this, DoorDelayActivity.class).putExtra("gid", deviceGid));
            break;
        case R.id.ll_config_wifi:
            // The Wi-Fi setup screen opens only after the location permission request succeeds,
            // and it receives the gid and the name of this screen as "before".
            QvPermissionUtils.location(ConfigActivity.this,
                    new QvPermissionUtils.SimpleRequestPermission(ConfigActivity.this) {
                        @Override public void onRequestPermissionSuccess() {
                            Intent intent =
                                    new Intent(ConfigActivity.this, WifiInfoActivity.class);
                            intent.putExtra("GID", deviceGid);
                            intent.putExtra("before", "ConfigActivity");
                            startActivity(intent);
                        }
                    });
            break;
        case R.id.ll_select_lock_num:
            // The stored count is 1-based, with -1 meaning unset, so the dialog highlights row
            // lockNum - 1; a stored 2 highlights "2" at index 1.
            if (AppPreferences.getInstance(ConfigActivity.this).getLockNumber(deviceGid) != -1) {
                lockNum = AppPreferences.getInstance(ConfigActivity.this).getLockNumber(deviceGid);
            } else {
                lockNum = 1;
            }
            showOptionDialog(getString(R.string.DM_Lock_Number), lockNumOptions, lockNum - 1,
                    new OnOptionSelectedListener() {
                        @Override
                        public void onSelected(int selection) {
                            tvLockNum.setText(lockNumOptions[selection]);
                            lockNum = selection;
                            // Converts the 0-based row back to the stored 1-based count: choosing
                            // "2" (row 1) saves 2.
                            AppPreferences.getInstance(ConfigActivity.this)
                                    .setLockNumber(deviceGid, selection + 1);
                        }
                    });
            break;
        case R.id.ll_bit_switch:
            // The dialog opens on the mode index last reported by the device, and the picked row
            // index is passed to switchBitStreamMode as the new mode.
            showOptionDialog(getResources().getString(R.string.DM_PreviewMode), bitStreamOptions,
                    bitStreamIndex, new OnOptionSelectedListener() {
                        @Override
                        public void onSelected(int selection) {
                            switchBitStreamMode(selection, new SaveTask(ConfigActivity.this) {
                                @Override public void onSuccess(Object result) {
                                    super.onSuccess(result);
                                }
                            });
                        }
                    });
            break;
        case R.id.ll_setting:
            Intent editIntent = new Intent(this, EditActivity.class);
            editIntent.putExtra("dev", devInfo);
            startActivity(editIntent);
            break;
        case R.id.ll_modify_password:
            Intent passwordIntent = new Intent(this, DoorPasswordActivity.class);
            passwordIntent.putExtra("dev", devInfo);
            startActivity(passwordIntent);
            break;
        case R.id.bt_syn_time:
            // The progress dialog opened here is closed in both callbacks of syncTime.
            showProgress();
            DeviceManager.getInstance(ConfigActivity.this)
                    .syncTime(devInfo, new DeviceResultCallback() {
                        @Override public void onError(int errCode) {
                            dismissProgress();
                            showToastById(R.string.DM_Synchronization_Fail);
                        }

                        @Override public void onSuccess(Object data) {
                            dismissProgress();
                            showToastById(R.string.DM_Synchronization_Success);
                        }
                    });
            break;
        case R.id.bt_del_device:
            // Deletion is allowed only when both preferences read true, meaning both ring and
            // motion alerts are off; otherwise a toast asks the user to turn ring alerts off
            // first.
            if (AppPreferences.getInstance(this).isRing(deviceGid) && AppPreferences.getInstance(
                    this).isMove(deviceGid)) {

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.DM_Confirm_to_delete))
                        .setPositiveButton(getString(R.string.DM_Device_Delete),
                                new DialogInterface.OnClickListener() {

                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        // Removes the row whose _id matches the device map, closes
                                        // the database, then returns to MainTabActivity.
                                        DeviceDatabase db = new DeviceDatabase(ConfigActivity.this);
                                        db.execSqlWithArgs("delete from tb_device where _id=?",
                                                new Object[]{
                                                        String.valueOf(devInfo.get("_id"))
                                                });
                                        db.close();
                                        startActivity(new Intent(ConfigActivity.this,
                                                MainTabActivity.class));
                                    }
                                })
                        .setNegativeButton(getString(R.string.CL_Cancel),
                                new DialogInterface.OnClickListener() {

                                    // Empty handler; the alert dialog closes itself when a button
                                    // is pressed.
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create()
                        .show();
            } else {
                showToast(getString(R.string.DM_Turn_Off_Ring_Alerts_First));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Computes the alarm type that results from flipping the motion alert while keeping the ring
     * alert: motion and ring both on give type 0, motion on and ring off type 3, motion off and
     * ring on type 2, and both off type 1. The type is stored in deviceBean before the request so
     * AlarmHandler can apply it when the result arrives.
     */
    private void enableMovePush() {
        isRingMode = false;
        showProgress();
        LTPushSevices.getSingleton();
        String alarmType;
        if (moveAlertOn) {
            if (ringAlertOn) {
                alarmType = DeviceTypes.alarmTypes[0];
            } else {
                alarmType = DeviceTypes.alarmTypes[3];
            }
        } else {
            if (ringAlertOn) {
                alarmType = DeviceTypes.alarmTypes[2];
            } else {
                alarmType = DeviceTypes.alarmTypes[1];
            }
        }
        // The returned bean is not kept; the field created in initOptions is filled in place.
        buildDeviceBean(deviceBean, alarmType);
        PushManager.getInstance()
                .setDevicePushState(devInfo, alarmType, this::onMovePushResult);
    }

    /**
     * Flips the ring alert and keeps motion: ring and motion both on give type 1, ring on only
     * gives type 3, ring off with motion on gives type 2, and both off give type 0.
     */
    private void enableRingPush() {
        isRingMode = true;
        showProgress();
        LTPushSevices.getSingleton();
        String alarmType;
        if (ringAlertOn) {
            if (moveAlertOn) {
                alarmType = DeviceTypes.alarmTypes[1];
            } else {
                alarmType = DeviceTypes.alarmTypes[3];
            }
        } else {
            if (moveAlertOn) {
                alarmType = DeviceTypes.alarmTypes[2];
            } else {
                alarmType = DeviceTypes.alarmTypes[0];
            }
        }
        buildDeviceBean(deviceBean, alarmType);
        PushManager.getInstance()
                .setDevicePushState(devInfo, alarmType, this::onRingPushResult);
    }

    /**
     * Must run after deviceGid is set and the views are bound, because refreshAlertSwitches reads
     * the per-gid preferences and sets the switch images. The three stream labels are the rows of
     * the mode dialog, so their order defines the indexes used by switchBitStreamMode.
     */
    private void initOptions() {
        deviceBean = new BeanCollections.DeviceBean();
        bitStreamOptions = new String[3];
        bitStreamOptions[0] = getResources().getString(R.string.DM_Preview_AoWithVo_20);
        bitStreamOptions[1] = getResources().getString(R.string.DM_Preview_AoWithVo_10);
        bitStreamOptions[2] = getResources().getString(R.string.DM_Preview_PicWithVo);
        talkModeOptions[0] = getResources().getString(R.string.DM_Push_Talk);
        talkModeOptions[1] = getResources().getString(R.string.DM_Full_duplex_Speech);
        refreshAlertSwitches();
    }

    /**
     * Copies the device name and gid from devInfo and the target alarm type into the bean,
     * creating a new bean only when given null.
     */
    private BeanCollections.DeviceBean buildDeviceBean(BeanCollections.DeviceBean deviceBean,
            String alarmtype) {
        if (deviceBean == null) {
            deviceBean = new BeanCollections.DeviceBean();
        }
        deviceBean.comid = "YOUR_PUSH_COMPANY_ID";
        deviceBean.devname = (String) devInfo.get("_name");
        deviceBean.devno = (String) devInfo.get("_gid");
        deviceBean.alarmtype = alarmtype;
        return deviceBean;
    }

    /**
     * Turns the boolean into the message code AlarmHandler expects: 1 for success and -11 for
     * failure.
     */
    private void onMovePushResult(boolean success) {
        MessageUtil.sendResult(handler, success ? 1 : -11);
    }

    /**
     * Uses the same coding as onMovePushResult; isRingMode, not this method, tells the handler
     * which switch started the request.
     */
    private void onRingPushResult(boolean success) {
        MessageUtil.sendResult(handler, success ? 1 : -11);
    }

    // isRing/isMove return true when the alert is switched off
    private void refreshAlertSwitches() {
        // A stored true shows the switch off and clears the matching state field, so both fields
        // match the images before any toggle.
        if (AppPreferences.getInstance(ConfigActivity.this).isRing(deviceGid)) {
            ivRingAlert.setImageResource(R.drawable.btn_switch_off);
            ringAlertOn = false;
        } else {
            ivRingAlert.setImageResource(R.drawable.btn_switch_on);
            ringAlertOn = true;
        }
        if (AppPreferences.getInstance(ConfigActivity.this).isMove(deviceGid)) {
            ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
            moveAlertOn = false;
        } else {
            ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
            moveAlertOn = true;
        }
    }

    /**
     * Opens a fresh DeviceSession with one automatic retry and asks the device for its stream
     * mode; the query is queued before startConnect is called. Errors from either the connection
     * callback or the queued command end the same way: onFinish, an error toast and an upgrade
     * icon refresh. If building the query packet throws IOException, the method returns after
     * onStart without connecting and without calling onFinish.
     */
    private void queryBitStreamMode(boolean p2pType, FetchCallback callback) {
        callback.onStart();
        protocolSender = new DeviceSession();
        protocolSender.setMaxRetries(1);
        protocolSender.setAutoRetry(true);
        protocolSender.setDevice(devInfo, p2pType, new DeviceCallback() {
            @Override public void onError(int errCode) {
                callback.onFinish();
                showBitStreamError(errCode);
                updateUpgradeIcon();
            }

            @Override public void onSuccess(int what, Object data) {
            }
        });
        byte[] packets = null;
        try {
            packets = CommandPackets.createStreamModeQuery();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i("ProtocolSendData" + Arrays.toString(packets));
        protocolSender.enqueueManu(packets, false, new DeviceCallback() {
            @Override public void onError(int errCode) {
                callback.onFinish();
                showBitStreamError(errCode);
                updateUpgradeIcon();
            }

            @Override public void onSuccess(int what, Object data) {
                // Byte 3 of the reply holds the device's mode code, so the reply needs at least
                // four bytes; a code outside 0 to 2 keeps the previous index and label.
                byte[] recvBuffer = (byte[]) data;
                LogUtil.i("onsuccess" + Arrays.toString(recvBuffer));
                byte bstream = recvBuffer[3];
                LogUtil.i("curBitStream:" + Arrays.toString(recvBuffer));
                // device reports modes 1 and 2 in the reverse order of the option list
                switch (bstream) {
                case 0:
                    bitStreamIndex = 0;
                    break;
                case 1:
                    bitStreamIndex = 2;
                    break;
                case 2:
                    bitStreamIndex = 1;
                    break;
                default:
                    break;
                }
                tvBitCurrent.setText(bitStreamOptions[bitStreamIndex]);
                LogUtil.i("curBitStream:" + bitStreamIndex);
                // On this path the callback gets onSuccess with no data; this method does not call
                // onFinish here.
                callback.onSuccess(null);
            }
        });
        protocolSender.startConnect();
    }

    /**
     * Highlights the current row. A click moves the highlight, closes the dialog held in the
     * dialog field, then reports the row index. showOptionDialog assigns that field after this
     * call but before showing the dialog, so it is set by the time any row can be clicked.
     */
    private void setupOptionList(ListView optionListView, String[] list, int selection,
            final OnOptionSelectedListener listener) {
        final ChannelListAdapter adapter = new ChannelListAdapter(ConfigActivity.this, list,
                selection);
        optionListView.setAdapter(adapter);
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                listener.onSelected(position);
            }
        });
    }

    /**
     * Builds a full-width dialog docked at the bottom from adddev_dialog, holding the titled
     * option list; the OK text only closes it. Each call replaces the dialog field.
     */
    protected void showOptionDialog(String title, String[] list, int selection,
            final OnOptionSelectedListener listener) {
        LinearLayout view = (LinearLayout) getDialogInflater().inflate(R.layout.adddev_dialog,
                null);
        TextView okText = (TextView) view.findViewById(R.id.tv_adddev);
        TextView titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
        titleText.setText(title);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView optionListView = (ListView) view.findViewById(R.id.lv_adddev);
        setupOptionList(optionListView, list, selection, listener);
        // 创建dialog
        dialog = new Dialog(ConfigActivity.this, R.style.CustomDialogTheme);
        dialog.setContentView(view);
        // 获得window对象及布局参数
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置dialog宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Records the label for the requested row, asks DeviceManager to switch the device to that
     * mode, and on success moves bitStreamIndex and the label to it. Error code 4 shows a timeout
     * toast and any other code a generic failure toast, leaving the index and label unchanged. A
     * value outside 0 to 2 leaves selectedBitStream as set by an earlier call.
     */
    protected synchronized void switchBitStreamMode(final int bstream, final SaveTask callback) {
        callback.onStart();
        switch (bstream) {
        case 0:
            selectedBitStream = bitStreamOptions[0];
            break;
        case 1:
            selectedBitStream = bitStreamOptions[1];
            break;
        case 2:
            selectedBitStream = bitStreamOptions[2];
            break;
        default:
            break;
        }
        LogUtil.i("switchBitStreamMode--开始切换码流" + bstream);
        DeviceManager.getInstance(ConfigActivity.this)
                .switchStreamMode(bstream, devInfo, new DeviceResultCallback() {
                    @Override public void onError(int errCode) {
                        callback.onFailure();
                        if (errCode == 4) {
                            showToast(getString(R.string.DM_ModifyInfo_Timeout));
                        } else {
                            showToast(getString(R.string.DM_EditPwd_Fail));
                        }
                        LogUtil.i("onFailed   errCode:" + errCode);
                    }

                    @Override public void onSuccess(Object data) {
                        callback.onSuccess(data);
                        byte[] recvBuffer = (byte[]) data;
                        LogUtil.i("onsuccess" + Arrays.toString(recvBuffer));
                        // The identity comparison works because selectedBitStream was assigned the
                        // array element itself.
                        if (selectedBitStream == bitStreamOptions[0]) {
                            bitStreamIndex = 0;
                            tvBitCurrent.setText(bitStreamOptions[0]);
                        } else if (selectedBitStream == bitStreamOptions[1]) {
                            bitStreamIndex = 1;
                            tvBitCurrent.setText(bitStreamOptions[1]);
                        } else if (selectedBitStream == bitStreamOptions[2]) {
                            bitStreamIndex = 2;
                            tvBitCurrent.setText(bitStreamOptions[2]);
                        }
                    }
                });
    }

    @Override protected void initData() {
    }

    /**
     * 获取对话框布局
     */
    public LayoutInflater getDialogInflater() {
        // Used by showOptionDialog to inflate the dialog layout.
        return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override protected void initListeners() {
    }

    /**
     * 布局元素初始化
     */
    @Override
    protected void initViews() {
        // The device map must be present in the "dev_info" extra, because deviceGid and every
        // later step read it. The upgrade row and the motion alert row are hidden. When the stream
        // query ends through onFinish, the session's queued tasks are cleared and the field is
        // released.
        Intent intent = getIntent();
        devInfo = (HashMap<String, Object>) intent.getSerializableExtra("dev_info");
        deviceGid = (String) devInfo.get("_gid");
        LogUtil.i("devinfo  id:"
                + devInfo.get("_id")
                + " gid: "
                + devInfo.get("_gid")
                + " username: "
                + devInfo.get("_username")
                + " pwd: ******"
                + " channel: "
                + devInfo.get("_channels"));
        llUpgrade.setVisibility(View.GONE);
        rlMoveAlert.setVisibility(View.GONE);
        initOptions();
        queryBitStreamMode(false, new SaveTask(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                protocolSender.clearTasks();
                protocolSender = null;
            }
        });
    }

    /**
     * Reloads the device map from the database by gid on each resume, replacing the intent copy,
     * so the name, lock count and version shown follow the stored record. The lock label falls
     * back to "1" when no count is stored (-1).
     */
    @Override protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(deviceGid)) {
            devInfo = DeviceDao.queryByGid(this, deviceGid);
            initData();
        }
        if (AppPreferences.getInstance(ConfigActivity.this).getLockNumber(deviceGid) != -1) {
            lockNum =
                    AppPreferences.getInstance(ConfigActivity.this).getLockNumber(deviceGid);
            tvLockNum.setText(String.valueOf(lockNum));
        } else {
            tvLockNum.setText("1");
        }
        tvDevName.setText((String) devInfo.get("_name"));
        updateUpgradeIcon();
    }
}
