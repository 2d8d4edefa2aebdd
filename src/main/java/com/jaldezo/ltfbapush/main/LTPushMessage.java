package com.jaldezo.ltfbapush.main;

/**
 * Plain holder for the fields of one alarm push, all kept as strings.
 */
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

    public void setAlarmTime(String Alarm_time) {
        this.alarm_time = Alarm_time;
    }

    public void setAlarmType(String Alarm_type) {
        this.alarm_type = Alarm_type;
    }

    public void setChannelNo(String Channel_no) {
        this.channel_no = Channel_no;
    }

    public void setGid(String Gid) {
        this.gid = Gid;
    }

    public void setLTMessageID(String LTMessageID) {
        this.LTMessageID = LTMessageID;
    }

    @Override
    public String toString() {
        // Each field is followed by a space, and unset fields print as "null", e.g.
        // "alarm_time:null alarm_type:null ...".
        StringBuilder sb = new StringBuilder();
        sb.append("alarm_time:" + alarm_time + " ");
        sb.append("alarm_type:" + alarm_type + " ");
        sb.append("channel_no:" + channel_no + " ");
        sb.append("gid:" + gid + " ");
        sb.append("LTMessageID:" + LTMessageID + " ");
        return sb.toString();
    }
}
