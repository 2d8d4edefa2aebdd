package com.sydefen.service;

import android.content.Intent;

/**
 * One doorbell alarm: bell gid, channel id (from 0), type code ("14" a ring) and alarm time. The
 * push service sends it as the text "x|gid|channel|type|time".
 */
public class AlarmMessage {
    public static final String EXTRA_MESSAGE = "message";
    private String gid;
    private String channelId;
    private String typeCode;
    private String alarmTime;

    /**
     * Parses the alarm broadcast of the push service; null when it holds fewer than five fields.
     */
    public static AlarmMessage getAlarmMessage(Intent intent) {
        String[] fields = intent.getStringExtra(EXTRA_MESSAGE).split("\\|");
        if (fields.length < 5) {
            return null;
        }
        AlarmMessage msg = new AlarmMessage();
        msg.setGid(fields[1]);
        msg.setChannelId(fields[2]);
        msg.setTypeCode(fields[3]);
        msg.setAlarmTime(fields[4]);
        return msg;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }
}
