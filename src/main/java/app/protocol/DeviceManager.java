/*
 * Front end for device commands. Each method packs a payload with the packet classes and hands it
 * to a DeviceSession factory, except sendChannelCommand, which writes straight to a media source's
 * GlnkChannel. Each method then turns the raw (what, object) replies into DeviceResultCallback,
 * DeviceCallback or FetchCallback results. sendChannelCommand shares timedOut and timeoutTimer
 * with scheduleTimeout and setTimedOut, and release tears both of them down together with any
 * pending fetch. The Context that syncTime reads is whatever getInstance was last given.
 */
package app.protocol;

import android.content.Context;
import android.text.format.DateFormat;

import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvDateUtil;

import glnk.media.GlnkDataSource;

import io.reactivex.disposables.CompositeDisposable;

import app.model.DeviceModel;
import app.packet.CommandPackets;
import callback.FetchCallback;

import java.io.IOException;
import java.sql.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton. Each request opens its own DeviceSession; only fetchInfo keeps its
 * session in fetchSession, so a new fetch can cancel the last one.
 */
public class DeviceManager {
    /**
     * Replaced on every getInstance call, so it is the Context passed most recently. Only syncTime
     * reads it.
     */
    private Context context;
    private static volatile DeviceManager instance;
    private DeviceSession fetchSession;
    /**
     * Shared with the TimerTask. sendChannelCommand resets it to false, and a setTimedOut(true)
     * within 8 seconds suppresses the timeout error.
     */
    private boolean timedOut = false;
    /**
     * Only the timer of the latest sendChannelCommand is kept. A new command cancels the previous
     * timer before its error can fire.
     */
    private Timer timeoutTimer = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        instance.context = context;
        return instance;
    }


    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    private void scheduleTimeout(Timer timer, final DeviceResultCallback callback) {
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // After 8000 ms the task reports error 4 unless timedOut has been set true
                // meanwhile. Cancelling the timer drops the task altogether.
                if(!timedOut) {// check flag
                    callback.onError(4);
                }
            }
        };
        timer.schedule(timerTask, 8000L);
    }

    /**
     * 按命令号构造数据包并以厂商数据发送
     */
    public void switchStreamMode(int mode, HashMap<String, Object> connectParams, final DeviceResultCallback callback){
        byte[] payload;
        try{
            payload = CommandPackets.createStreamModePacket(mode);
        }catch (IOException e){
            e.printStackTrace();
            // A packet that cannot be built is reported as error 0, and nothing is sent.
            callback.onError(0);
            return;
        }
        // createSimple sends the payload as manufacturer data on channel 0 without encryption. The
        // reply's command number is dropped, and only the raw bytes reach the callback.
        DeviceSession.createSimple(connectParams, payload, new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
            }
            @Override
            public void onSuccess(int what, Object object) {
                callback.onSuccess(object);
            }
        });

    }


    /**
     * 发送密码数据包
     */
    public void sendPassword(HashMap<String, Object> connectParams, String password, String key, final DeviceResultCallback callback) {
        byte[] pass = new byte[16];
        byte[] temp = password.getBytes();
        // The password is truncated or zero-padded to 16 bytes using the default charset. For
        // example, "abc" fills the first three bytes and leaves 13 zeros. The key below is handled
        // the same way.
        System.arraycopy(temp, 0, pass, 0, temp.length > pass.length ? pass.length : temp.length);

        byte[] keys = new byte[16];
        temp = key.getBytes();
        System.arraycopy(temp, 0, keys, 0, temp.length <= keys.length ? temp.length : keys.length);

        PasswordPacket packet = new PasswordPacket();
        packet.password = pass;
        packet.sessionKey = keys;
        packet.reserved = new byte[8];
        // Sent as command 0x01DD. Only a reply with command 0x01DE is handled; any other reply is
        // ignored and the callback is not called.
        DeviceSession.createWithCmd(connectParams, 0x01DD, packet.toBytes(), new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(int what, Object object) {
                if (what == 0x01DE) {
                    byte[] data = (byte[]) object;
                    ShortHeader header = new ShortHeader(data);
                    short code = header.value;
                    // A status value of 1 counts as success. Any other value is passed on as the
                    // error code.
                    if(code == 1){
                        callback.onSuccess(header);
                    }else {
                        callback.onError(code);
                    }

                }
            }
        });
    }


    /**
     * 同步设备时间
     */
    public void syncTime(HashMap<String, Object> connectParams, final DeviceResultCallback callback) {
        TimeSyncPacket packet = new TimeSyncPacket();
        // timeFormat is 0 for a 24-hour clock and 1 for a 12-hour clock, read from the system
        // setting through the stored Context.
        if (DateFormat.is24HourFormat(context)) {
            packet.timeFormat = 0;
        } else {
            packet.timeFormat = 1;
        }
        packet.timeInterval = QvDateUtil.getTimeInterval();
        TimeZone tz = TimeZone.getDefault();
        // dstOffset stays 0 outside daylight saving. Inside it, getDSTSavings milliseconds become
        // seconds, so a one-hour shift of 3600000 gives 3600.
        if (tz.inDaylightTime(new Date(System.currentTimeMillis()))) {//夏令时
            packet.dstOffset = tz.getDSTSavings() / 1000;
        }
        // Seconds and the millisecond remainder come from two separate clock reads. For a reading
        // ending in 123 ms, millis is 123.
        packet.epochSeconds = Integer.parseInt(System.currentTimeMillis() / 1000 + "");
        packet.millis = Integer.parseInt(System.currentTimeMillis() % 1000 + "");
        // Sent as command 0x03EF. Only a 0x03F0 reply is handled, and within it code 1 means
        // success.
        DeviceSession.createWithCmd(connectParams, 0x03EF, packet.toBytes(), new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(int what, Object object) {
                if (what == 0x03F0) {
                    byte[] data = (byte[]) object;
                    ShortBytesRecord reply = new ShortBytesRecord(data);
                    short code = reply.code;
                    if(code == 1){
                        callback.onSuccess(reply);
                    }else {
                        callback.onError(code);
                    }
                }
            }
        });
    }

    /**
     * 发送通道命令, 8秒内未设置标志则回调错误
     */
    public void sendChannelCommand(GlnkDataSource source, DeviceModel deviceModel, String password, final DeviceResultCallback callback, int lockIndex) {

        byte[] name = new byte[32];
        byte[] temp = password.getBytes();
        // The password is truncated or zero-padded to 32 bytes.
        System.arraycopy(temp, 0, name, 0, temp.length <= name.length ? temp.length : name.length);

        ChannelCommandPacket packet = new ChannelCommandPacket();
        packet.channel = 0;
        packet.subType = 1;
        packet.flags = 0;
        // Only the low 8 bits of lockIndex are kept, for example 257 gives 1.
        packet.type = (byte) lockIndex;
        packet.name = name;
        packet.extra = new byte[2];
        byte[] data = packet.toBytes();
        // Reset before sending, so that a setTimedOut(true) meant for an earlier command cannot
        // suppress this command's timeout.
        timedOut = false;

        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // If the source has no channel, nothing is sent, no timer is scheduled and the callback is
        // never called.
        if (source.getGlnkChannel() != null) {
            this.timeoutTimer = new Timer();
            // Sent as command 0x01A9 directly on the source's channel rather than through a
            // DeviceSession. The only outcome this method reports to the callback is the timeout
            // error.
            source.getGlnkChannel().sendData(0x01A9, data);
            scheduleTimeout(timeoutTimer, callback);
        }

    }

    /**
     * Stops the channel command timer and cancels any pending fetch. Sessions opened by the other
     * methods are not tracked here and keep running.
     */
    public void release(){
        disposables.clear();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (fetchSession != null) {
            fetchSession.clearTasks();
        }
        fetchSession = null;
    }

    /**
     * 设备升级
     */
    public void upgrade(HashMap<String, Object> connectParams, final DeviceCallback callback) {
        final DeviceSession deviceSession = new DeviceSession();
        // Send or connect timeouts allow up to three connection attempts before an error reaches
        // the callback.
        deviceSession.setMaxRetries(3);
        // setDevice only stores the parameters. Its callback gets connection errors that happen
        // before the first task is sent, while it is still the session's current callback.
        deviceSession.setDevice(connectParams, false, new DeviceCallback() {
            @Override
            public void onError(int error) {
                //连接失败
                callback.onError(error);
                deviceSession.clearTasks();
                LogUtil.d("connect fail " + error);
            }
            @Override
            public void onSuccess(int what, Object object) {
                LogUtil.d("connect success");
            }

        });
        //下达升级命令
        UpgradeRequest startRequest = new UpgradeRequest();
        startRequest.subCmd = 1;
        deviceSession.enqueueManu(startRequest.toBytes(), false, new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
                LogUtil.d("send upgrade data fail");
            }

            @Override
            public void onSuccess(int what, Object object) {
                UpgradeResponse packet = new UpgradeResponse((byte[]) object);
                LogUtil.d("send upgrade data res : " + packet.result);
                // Start results map to callback codes: 0 gives success 10, 1 gives -11, 2 gives
                // -12 and anything else gives -100. Every failure closes the session.
                switch (packet.result) {
                    case 0:
                        callback.onSuccess(10, object);
                        break;
                    case 1:
                        deviceSession.clearTasks();
                        callback.onError(-11);
                        break;
                    case 2:
                        deviceSession.clearTasks();
                        callback.onError(-12);
                        break;
                    default:
                        deviceSession.clearTasks();
                        callback.onError(-100);
                        break;
                }

            }
        });
        //查询升级状态
        UpgradeRequest statusRequest = new UpgradeRequest();
        statusRequest.subCmd = 2;
        // The status query has needsCheck set, so it is re-sent as soon as each reply arrives.
        // Polling continues until a non-zero result clears the tasks.
        deviceSession.enqueueManu(statusRequest.toBytes(), true, new DeviceCallback() {
            @Override
            public void onError(int error) {
                LogUtil.d("send query data fail : " + error);
                callback.onError(error);
            }

            @Override
            public void onSuccess(int what, Object object) {
                UpgradeResponse packet = new UpgradeResponse((byte[]) object);
                LogUtil.i("query device upgrade : " + packet.toString());
                // Any result other than 0 ends polling here, before the callback runs.
                if (packet.result != 0) {
                    deviceSession.clearTasks();
                }
                switch (packet.result) {
                    case 0:
                        // Result 0 reports progress as success 13 with the first payload byte, and
                        // polling goes on. Results 1 to 3 map to -14, -15 and -16.
                        callback.onSuccess(13, packet.payload[0]);
                        break;
                    case 1:
                        callback.onError(-14);
                        break;
                    case 2:
                        callback.onError(-15);
                        break;
                    case 3:
                        callback.onError(-16);
                        break;
                    case 4:
                        // Result 4 reports success 17 and ends polling.
                        callback.onSuccess(17, null);
                        break;
                    case 5:
                        //5：状态正常, 后续为设备软件版本号
                        String info = new String(packet.payload);
                        LogUtil.i("device state: normal , version :" + info);
                        callback.onSuccess(18, info);
                        break;
                    default:
                        callback.onError(-100);
                        break;
                }
            }
        });
        // Connecting starts only after both tasks are queued, so they are in place when
        // authorization triggers the first send.
        deviceSession.startConnect();
    }


    /**
     * Any earlier fetch is cancelled first. fetchSession is cleared when a result arrives, so a later
     * fetch finds nothing to cancel.
     */
    public void fetchInfo(HashMap<String, Object> connectParams, final FetchCallback callback){
        callback.onStart();
        // The request body is four zero bytes, sent as command 0x01D5.
        byte [] payload = new byte[4];
        //先停止上一个
        if(fetchSession != null){
            fetchSession.clearTasks();
        }
        fetchSession = DeviceSession.createWithCmd(connectParams, 0x01D5, payload, new DeviceCallback() {
            @Override
            public void onError(int error) {
                LogUtil.i("失败: " + error);
                callback.onFailure();
                fetchSession = null;
            }

            @Override
            public void onSuccess(int what, Object object) {
                // Any reply is parsed as VersionInfo whatever its command number. If parsing
                // throws, onSuccess receives null.
                byte [] data = (byte[]) object;
                VersionInfo versionInfo = null;
                try {
                    versionInfo = new VersionInfo(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.i("成功 : " + (versionInfo != null ? versionInfo.toString() : null));
                callback.onSuccess(versionInfo);
                fetchSession = null;
            }
        });

    }

}
