/*
 * Runs background work for the alarm call flow: a scan check that reports progress codes to a
 * ScanHandler, and a database update that marks a logged call as accepted. A single lazily created
 * instance serves callers. acceptCall hands its work to markCallAccepted on an IO thread, which
 * finds the log row by its alarm time and stamps it.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;

import com.taltalia.bell.activity.DevConfigActivity;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.qvlib.util.LogUtil;

import app.core.BackgroundExecutor;
import app.core.MessageUtil;
import app.db.DeviceDatabase;
import handler.ScanHandler;
import callback.FetchCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmCallHandler {

    private static AlarmCallHandler instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AlarmCallHandler getInstance() {
        if (instance == null) {
            synchronized(AlarmCallHandler.class) {
                if (instance == null) {
                    instance = new AlarmCallHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Reports through a ScanHandler built on the callback: code 0 when the job starts, then -1 or
     * 1.
     */
    public void scanWifiAsync(final FetchCallback callback, final Context context) {
        final Handler handler = new ScanHandler(callback);
        BackgroundExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Sent before the results are read, so the callback can react to the start of the
                // work.
                MessageUtil.sendResult(handler, 0);
                List<ScanResult> list = DevConfigActivity.getScanResults();
                // A null list and an empty list both count as "nothing found" and send -1; any
                // other list sends 1.
                if (list == null || list.size() <= 0) {
                    MessageUtil.sendResult(handler, -1);
                } else {
                    MessageUtil.sendResult(handler, 1);
                }
            }
        });
    }

    /**
     * The work runs on an IO thread and the stream completes on the main thread; nothing is
     * observed besides completion.
     */
    public void acceptCall(Context context, AlarmMessageInfo alarmMessageInfo) {
        Observable.create((ObservableEmitter<Object> emitter) -> markCallAccepted(context, alarmMessageInfo, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Reads every row of tb_call_log and updates the first row whose _date string equals the alarm
     * time, then closes the database and completes the emitter.
     */
    private static void markCallAccepted(Context context, AlarmMessageInfo alarmMessageInfo, ObservableEmitter<Object> emitter) throws Exception {
        DeviceDatabase database = new DeviceDatabase(context);
        ArrayList<HashMap<String, Object>> logList = new ArrayList<>();
        database.queryList(logList, "select * from tb_call_log", null);
        for (HashMap<String, Object> item : logList) {
            String date = String.valueOf(item.get("_date"));
            // Both sides are compared as strings, so a null _date becomes "null" and will not
            // match a real time. Only the first match is changed because of the break.
            if (date.equals(alarmMessageInfo.getAlarmTime())) {
                String id = String.valueOf(item.get("_id"));
                // 标记为 “不拒绝”
                database.execSqlWithArgs("update tb_call_log set _is_refuse=? where _id=?", new Object[]{0, id});
                //标记记录接听的时间
                database.execSqlWithArgs("update tb_call_log set _accept_or_refuse_time=? where _id=?", new Object[]{System.currentTimeMillis() + "", id});
                break;
            }
        }
        database.close();
        LogUtil.i("ACCEPT time ==> " + System.currentTimeMillis());
        emitter.onComplete();
    }

}
