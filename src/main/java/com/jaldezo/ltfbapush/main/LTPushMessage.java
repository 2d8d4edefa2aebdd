/*
 * Holds one push alarm message as five string fields, read and written through camel-case
 * accessors, and prints them in a single line for logging.
 */
package com.jaldezo.ltfbapush.main;

public class LTPushMessage{

    private String alarm_time;
    private String alarm_type;
    private String channel_no;
    private String gid;
    private String LTMessageID;

    public String getAlarmTime() {
        return alarm_time;
    }

    public String getAlarmType() {
        return alarm_type;
    }

    public String getChannelNo() {
        return channel_no;
    }

    public String getGid() {
        return gid;
    }

    public String getLTMessageID() {
        return LTMessageID;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarm_time = alarmTime;
    }

    public void setAlarmType(String alarmType) {
        this.alarm_type = alarmType;
    }

    public void setChannelNo(String channelNo) {
        this.channel_no = channelNo;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setLTMessageID(String LTMessageID) {
        this.LTMessageID = LTMessageID;
    }

    /**
     * Each field prints as name:value followed by a space, so a null field shows as "null" and the
     * text ends with a space.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("alarm_time:" + alarm_time + " ");
        sb.append("alarm_type:" + alarm_type + " ");
        sb.append("channel_no:" + channel_no + " ");
        sb.append("gid:" + gid + " ");
        sb.append("LTMessageID:" + LTMessageID + " ");
        return sb.toString();
    }
}
