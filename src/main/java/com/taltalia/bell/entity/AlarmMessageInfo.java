/*
 * Parcelable holder for one alarm notification: time, device name, gid, type code, a 1-based
 * channel number and a read flag. It is built from an AlarmMessage plus a device name and read
 * state. It is written to and rebuilt from a Parcel so it can travel in intents or bundles, and it
 * exposes getters only.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydefen.service.AlarmMessage;
import com.taltalia.qvlib.util.LogUtil;

public class AlarmMessageInfo implements Parcelable {
    private String typeCode;
    private String alarmTime;
    private String deviceName;
    private String gid;
    private int channel = 0;
    private boolean isRead;

    public AlarmMessageInfo() {
    }

    public String getTypeCode() {
        return typeCode;
    }

    public int getChannel() {
        return channel;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getGid() {
        return gid;
    }

    public boolean isRead(){
        return isRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field by field,
        // or values land in the wrong fields.
        dest.writeString(this.alarmTime);
        dest.writeString(this.deviceName);
        dest.writeString(this.gid);
        dest.writeInt(this.channel);
        dest.writeString(this.typeCode);
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
    }

    public AlarmMessageInfo(AlarmMessage alarmMsg, String deviceName, boolean isRead) {
        this.alarmTime = alarmMsg.getAlarmTime();
        this.deviceName = deviceName;
        this.gid = alarmMsg.getGid();
        this.typeCode = alarmMsg.getTypeCode();
        this.isRead = isRead;
        try {
            // The channel id is stored one higher, so "0" becomes 1. If the id is null or not a
            // number, parsing throws, the error is logged and channel keeps its default 0.
            channel = Integer.parseInt(alarmMsg.getChannelId());
            channel += 1;
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    protected AlarmMessageInfo(Parcel in) {
        this.alarmTime = in.readString();
        this.deviceName = in.readString();
        this.gid = in.readString();
        this.channel = in.readInt();
        this.typeCode = in.readString();
        this.isRead = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<AlarmMessageInfo> CREATOR = new Parcelable.Creator<AlarmMessageInfo>() {
        @Override
        public AlarmMessageInfo createFromParcel(Parcel source) {
            return new AlarmMessageInfo(source);
        }

        @Override
        public AlarmMessageInfo[] newArray(int size) {
            return new AlarmMessageInfo[size];
        }
    };
}
