/*
 * Runs one device connection as a queue of commands. Callers enqueue tasks, and startConnect
 * connects on an io thread. A successful onAuthorized sends the head task, and each reply arriving
 * through onIOCtrl or onIOCtrlByManu is posted to EventHandler. EventHandler calls the task's
 * callback, drops the task unless it needsCheck, and sends the next one. Timeouts, failures and
 * SDK events all become handler messages, so callbacks run on the handler's thread. Tasks must be
 * queued before authorization, since an empty queue at send time closes the session, and once
 * clearTasks has run no callback fires again.
 */
package app.protocol;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.EmitterUtils;
import com.taltalia.qvlib.util.LogUtil;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.core.XorCipher;
import app.db.DeviceDao;
import app.config.AppFlags;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class DeviceSession extends DataSourceListener2 {
    /**
     * Replies equal to these four zero bytes are dropped by onIOCtrl and onIOCtrlByManu. They
     * neither complete a task nor stop its send timeout.
     */
    private static final byte[] IDLE_PAYLOAD = new byte[]{0, 0,0,0};
    /**
     * Set by clearTasks and never reset, so a session is single-use. Handler messages still run
     * afterwards but skip every callback.
     */
    private boolean stopped = false;
    /**
     * Counts offline retries in onDisconnected. It starts at 1, the limit is retryCount <= 10 and
     * it is never reset, so at most ten reconnects are tried over the session's life.
     */
    private int retryCount = 1;
    private boolean autoRetry = false;
    private boolean encrypt;
    private GlnkChannel glnkChannel = null;
    private int permissionCode;
    private HashMap<String, Object> deviceParams;
    private int channelNo;
    private Queue<Task> taskQueue;
    /**
     * Holds the callback of the task in flight, or rootCallback before the first send. It is
     * written in sendNext, which runs on the handler thread or on the thread delivering
     * onAuthorized.
     */
    private volatile DeviceCallback currentCallback;
    private DeviceCallback rootCallback;

    private EventHandler handler;
    private Disposable sendTimeout;
    private Disposable connectTimeout;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * maxRetries bounds connection attempts after send or connect timeouts, and retries counts the
     * attempts made. With maxRetries 3, timeouts at retries 1 and 2 reconnect, and the third
     * timeout reports the error.
     */
    private int maxRetries = 1;
    private int retries = 1;

    private CustomCodeListener customCodeListener;

    public interface CustomCodeListener {
        void onCustomCodeReady(String customCode);
    }

    public DeviceSession(){
        // The Handler binds to the Looper of the constructing thread, so a session must be created
        // on a thread that has one, such as the main thread.
        handler = new EventHandler(this);
        taskQueue = new ConcurrentLinkedQueue<>();
    }

    private synchronized void sendNext() {
        // Reached after every reply and on each successful authorization. An empty queue, or a
        // channel already released, ends the session through clearTasks.
        if (taskQueue.isEmpty() || glnkChannel == null) {
            clearTasks();
            return;
        }
        // element() only peeks. The task stays queued until its reply is handled in EventHandler,
        // so a reconnect after a timeout re-sends the same task.
        Task task = taskQueue.element();
        currentCallback = task.callback;
        LogUtil.d("send data start: " + Arrays.toString(task.data));

        String customCode = DeviceDao.getReserve1(deviceParams);
        // With isolation on, only the code G0001 lets tasks through. Tasks with cmd -100 skip the
        // check, so the custom-code query from init can run while the code is still unknown.
        boolean clientOk = !AppFlags.clientIsolation || (customCode != null && customCode.equals("G0001"));

        switch (task.cmd) {
            case -987:
                if (!clientOk) {
                    handler.sendEmptyMessage(-10003);
                    return;
                }
                glnkChannel.sendManuData(task.data);
                break;
            case -100:
                glnkChannel.sendManuData(task.data);
                break;
            default:
                if (!clientOk) {
                    handler.sendEmptyMessage(-10003);
                    return;
                }
                glnkChannel.sendData(task.cmd, task.data);
                break;
        }

        // Every send starts its own 10-second timer. If no reply disposes it first, message 1
        // starts the retry or error path in EventHandler.
        Observable.timer(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        sendTimeout = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        handler.sendEmptyMessage(1);
                    }
                });

    }


    private static DeviceSession create(HashMap<String, Object> deviceParams, int channelNo, boolean encrypt, int cmd, byte[] data, DeviceCallback callback) {
        // init runs before enqueue, so a custom-code query added by init sits ahead of the
        // caller's task.
        DeviceSession session = new DeviceSession();
        session.init(deviceParams, channelNo, encrypt, callback);
        session.enqueue(cmd, data, false, callback);
        // Connecting starts at once. The task waits in the queue until onAuthorized calls
        // sendNext.
        session.startConnect();
        return session;
    }


    private static DeviceSession createManu(HashMap<String, Object> deviceParams, int channelNo, boolean encrypt, byte[] data, DeviceCallback callback) {
        return create(deviceParams, channelNo, encrypt, -987, data, callback);
    }

    public static DeviceSession createWithCmd(HashMap<String, Object> deviceParams, int cmd, byte[] data, DeviceCallback callback) {
        return create(deviceParams, 0, false, cmd, data, callback);
    }

    public static DeviceSession createSimple(HashMap<String, Object> deviceParams, byte[] data, DeviceCallback callback) {
        return createManu(deviceParams, 0, false, data, callback);
    }

    private void init(HashMap<String, Object> deviceParams, int channelNo, boolean encrypt, DeviceCallback callback) {
        LogUtil.i("set device " + deviceParams.get("_gid") + " channel: " + channelNo + " encrypt: " + encrypt);
        this.deviceParams = deviceParams;
        this.channelNo = channelNo;
        this.encrypt = encrypt;
        // Both callbacks start as the caller's, so connection errors that occur before any task is
        // sent reach the caller through currentCallback.
        this.currentCallback = callback;
        this.rootCallback = callback;
        if (AppFlags.clientIsolation) {
            // The query is queued only when no code is stored. Its reply is parsed as
            // NameResponse, and empty text falls back to G0001. The code is then written into
            // deviceParams and DeviceDao before the listener is told.
            if (DeviceDao.getReserve1(deviceParams) == null) {
                LogUtil.i("开始查询客户定制号");
                enqueue(-100, new CustomCodeRequest().toBytes(), false, new DeviceCallback() {
                    @Override
                    public void onError(int error) {
                        // While this query is in flight it is currentCallback, so handler errors
                        // arrive here and are passed on to the caller's callback.
                        rootCallback.onError(error);
                    }

                    @Override
                    public void onSuccess(int what, Object object) {
                        NameResponse name = new NameResponse((byte[]) object);
                        String customCode = name.getText();
                        if (TextUtils.isEmpty(customCode)) {
                            LogUtil.d("查询到客户定制号为空! 使用默认中性定制号");
                            customCode = "G0001";
                        }
                        LogUtil.i("客户定制号: " + customCode);
                        deviceParams.put("_reserve1", customCode);
                        DeviceDao.updateReserve1ByMap(QvBaseApp.getInstance().getApplicationContext(),deviceParams, customCode);
                        if (customCodeListener != null) {
                            customCodeListener.onCustomCodeReady(customCode);
                        }
                    }
                });
            }
        }
    }


    private static class EventHandler extends Handler {
        /**
         * A weak reference lets the session be collected while messages are still queued. Messages
         * for a collected session are ignored.
         */
        private final WeakReference<DeviceSession> sessionRef;

        private EventHandler(DeviceSession session) {
            sessionRef = new WeakReference<>(session);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DeviceSession session = sessionRef.get();
            if (session == null) return;
            switch (msg.what) {
                // reconnect after going offline
                case -3:
                    LogUtil.i("offline retry");
                    // Posted with a 2000 ms delay by onDisconnected. It reconnects with the stored
                    // parameters, and the unremoved head task is sent again after authorization.
                    session.connect(session.deviceParams, session.channelNo, session.encrypt);
                    break;
                // no reply to the sent data in time
                case 1:
                    LogUtil.d("send data time out");
                    // disconnect clears both timers and releases the channel before any retry. The
                    // reconnect re-sends the head task, since it was never removed.
                    session.disconnect();
                    if (session.retries < session.maxRetries) {
                        session.retries++;
                        session.connect(session.deviceParams, session.channelNo, session.encrypt);
                    } else {
                        if (!session.stopped) {
                            // Error 1 means sending timed out on every attempt. Error 0 below is
                            // the same for authorization.
                            session.currentCallback.onError(1);
                        }
                    }
                    break;
                // no authorization in time
                case 0:
                    LogUtil.i("connect device time out");
                    session.disconnect();
                    if (session.retries < session.maxRetries) {
                        session.retries++;
                        session.connect(session.deviceParams, session.channelNo, session.encrypt);
                    } else {
                        if (!session.stopped) {
                            session.currentCallback.onError(0);
                        }
                    }
                    break;

                // reply received
                case 3:
                    LogUtil.i("send data success");
                    // Stops the answered task's send timer so that it cannot fire message 1 later.
                    session.sendTimeout.dispose();
                    if (!session.stopped) {
                        session.currentCallback.onSuccess(msg.arg1, msg.obj);
                    }
                    if (!session.taskQueue.isEmpty()) {
                        Task task = session.taskQueue.element();
                        // A needsCheck task stays at the head, so sendNext sends it again right
                        // away. The upgrade status query relies on this to poll until its callback
                        // clears the tasks.
                        if(!task.needsCheck){
                            session.taskQueue.poll();
                        }
                    }
                    session.sendNext();
                    break;

                // connection failed or closed
                case 2:
                    LogUtil.i("task fail");
                    // Both timers are disposed because either could still fire and start a retry
                    // on a session that is being torn down.
                    if (null != session.connectTimeout && !session.connectTimeout.isDisposed()) {
                        session.connectTimeout.dispose();
                    }
                    if (null != session.sendTimeout && !session.sendTimeout.isDisposed()) {
                        session.sendTimeout.dispose();
                    }

                    if (!session.stopped) {
                        session.currentCallback.onError(2);
                    }

                    session.clearTasks();
                    break;
                case -2:
                case -10004:
                case -10005:
                    // These codes come from onAuthorized and are passed straight through as the
                    // error.
                    LogUtil.i("authorize fail: " + (msg.what == -10004 ? "password error" : "other"));
                    if (!session.stopped) {
                        session.currentCallback.onError(msg.what);
                    }
                    session.clearTasks();

                    break;
                case -10003:
                    LogUtil.e("客户隔离鉴权失败");
                    if (!session.stopped) {
                        session.currentCallback.onError(msg.what);
                    }
                    session.clearTasks();
                    break;
            }
        }
    }

    private void connect(HashMap<String, Object> deviceParams, int channelNo, boolean encrypt) {
        // Runs on an io thread. A non-zero start() result or any exception becomes message 2,
        // which fails the session.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // disconnect nulls the channel, so each reconnect builds a new GlnkChannel.
                if (glnkChannel == null) {
                    glnkChannel = new GlnkChannel(DeviceSession.this);
                }
                try {
                    if (encrypt) {
                        byte[] key = XorCipher.obfuscate(String.valueOf(deviceParams.get("_passwd")));
                        glnkChannel.setMetaData(String.valueOf(deviceParams.get("_gid")).getBytes(), String.valueOf(deviceParams.get("_username")).getBytes(), key, channelNo, 3, 0);

                    } else {
                        glnkChannel.setMetaData(String.valueOf(deviceParams.get("_gid")).getBytes(), String.valueOf(deviceParams.get("_username")).getBytes(), String.valueOf(deviceParams.get("_passwd")).getBytes(), channelNo, 3, 0);
                    }
                    LogUtil.d("start to connect device");
                    glnkChannel.setModeChangeable(false);
                    if (glnkChannel.start() != 0) {
                        EmitterUtils.onError(emitter, "");
                    } else {
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });


        // The connect timer runs alongside the attempt. onAuthorized disposes it; otherwise, after
        // 10 seconds, message 0 retries or reports error 0.
        Observable.timer(10L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        connectTimeout = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    private synchronized void disconnect() {
        LogUtil.d("close connected");
        // Clearing disposables cancels a pending connect and both timers. The channel is then
        // stopped, released and nulled.
        disposables.clear();
        if (glnkChannel != null) {
            glnkChannel.stop();
            glnkChannel.release();
            glnkChannel = null;
        }

    }

    public void setCustomCodeListener(CustomCodeListener customCodeListener) {
        this.customCodeListener = customCodeListener;
    }

    public void setDevice(HashMap<String, Object> deviceParams, boolean encrypt, DeviceCallback callback) {
        init(deviceParams, 0, encrypt, callback);
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setMaxRetries(int maxTry) {
        this.maxRetries = maxTry;
    }

    public void startConnect(){
        // Resetting retries gives each startConnect a fresh maxRetries budget.
        this.retries = 1;
        String customCode = DeviceDao.getReserve1(deviceParams);
        // Unlike sendNext, this check lets a missing code through, so the connection can be made
        // and the custom-code query run. A stored code other than G0001 fails at once with -10003.
        boolean clientOk = !AppFlags.clientIsolation || customCode == null || customCode.equals("G0001");
        if (!clientOk) {
            handler.sendEmptyMessage(-10003);
            return;
        }
        connect(deviceParams, channelNo, encrypt);
    }



    public synchronized void clearTasks() {
        // Both clearTasks and sendNext are synchronized, so they cannot interleave. Setting
        // stopped then silences every later callback.
        taskQueue.clear();
        disconnect();
        stopped = true;
    }

    @Override
    public void onAuthorized(int result) {
        super.onAuthorized(result);
        LogUtil.d("onAuthorized : " + result);
        // Any authorization result ends the connect timeout, whether it succeeded or not.
        if (connectTimeout != null) {
            connectTimeout.dispose();
        }
        switch (result) {
            // Result 2 is reported as -10005 when onPermision last gave 4096, and as -10004
            // otherwise. Result 1 starts sending, and anything else becomes -2.
            case 2:
                //密码错误
                if (permissionCode == 4096) {
                    handler.sendEmptyMessage(-10005);
                } else {
                    handler.sendEmptyMessage(-10004);
                }
                break;
            case 1:
                sendNext();
                break;
            default:
                handler.sendEmptyMessage(-2);
                break;

        }

    }

    @Override
    public void onConnected(int mode, String ip, int port) {
        LogUtil.d("onConnected ");
    }

    @Override
    public void onDisconnected(int code) {
        LogUtil.d("onDisConnected " + code);
        // A disconnect is retried only for code -2, with autoRetry on, retries left and tasks
        // pending, by reconnecting after 2000 ms through message -3. Every other disconnect fails
        // the session with message 2.
        if (code == -2 && autoRetry && retryCount <= 10 && taskQueue.size() != 0) {
            LogUtil.i("offline retry : " + retryCount);
            LogUtil.i("tasklist size = " + taskQueue.size());
            if (null != connectTimeout) connectTimeout.dispose();
            disconnect();
            retryCount++;
            handler.sendEmptyMessageDelayed(-3, 2000);
        } else {
            handler.sendEmptyMessage(2);
        }
    }


    @Override
    public void onIOCtrl(int what, byte[] bytes) {
        super.onIOCtrl(what, bytes);
        LogUtil.i("onIOCtrl :  " + Arrays.toString(bytes));
        if (Arrays.equals(bytes, IDLE_PAYLOAD)) {
            LogUtil.i("useless value");
            return;
        }
        Message message = Message.obtain();
        message.obj = bytes;
        // arg1 carries the reply's command number, which callers match, for example 0x01DE for a
        // password reply.
        message.arg1 = what;
        message.what = 3;
        handler.sendMessage(message);
    }

    @Override
    public void onIOCtrlByManu(byte[] bytes) {
        super.onIOCtrlByManu(bytes);
        LogUtil.i("onIOCtrlByManu : " + Arrays.toString(bytes));
        if (Arrays.equals(bytes, IDLE_PAYLOAD)) {
            LogUtil.i("useless value");
            return;
        }
        Message message = Message.obtain();
        message.obj = bytes;
        // Manufacturer replies carry no command number, so arg1 is 0.
        message.arg1 = 0;
        message.what = 3;
        handler.sendMessage(message);
    }

    @Override
    public void onPermision(int code) {
        LogUtil.i("onPermission : " + code);
        // Kept for onAuthorized, which uses it to choose between the two password-error codes.
        permissionCode = code;
    }

    public void enqueue(int cmd, byte[] data, boolean needsCheck, DeviceCallback callback) {
        Task task = new Task(cmd, needsCheck, data, callback);
        // Tasks may be added before or after startConnect but must be queued before authorization
        // completes. Otherwise sendNext finds the queue empty and closes the session.
        taskQueue.offer(task);
    }

    public void enqueueManu(byte[] data, boolean needsCheck, DeviceCallback callback) {
        Task task = new Task(data, needsCheck, callback);
        taskQueue.offer(task);
    }

    private class Task {
        private DeviceCallback callback;
        private byte[] data;
        private int cmd;
        /**
         * When true, the task stays queued after its reply and is sent again.
         */
        private boolean needsCheck;

        private Task(int cmd, boolean needsCheck, byte[] data, DeviceCallback callback) {
            this.callback = callback;
            this.data = data;
            this.cmd = cmd;
            this.needsCheck = needsCheck;
        }

        private Task(byte[] data, boolean needsCheck, DeviceCallback callback) {
            this.callback = callback;
            this.data = data;
            // -987 marks data sent through sendManuData
            this.cmd = -987;
            this.needsCheck = needsCheck;
        }

    }


}
