package app.model;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so the default one changes with the class shape
 * and older serialized data will no longer read.
 */
public class DeviceRecordInfo implements Serializable {

    private String devGid;

    private String pwd;

    private String recordDate;

    private String userName;

    private String devName;

    public String getDevGid() {
        return this.devGid;
    }

    public String getDevName() {
        return this.devName;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getRecordDate() {
        return this.recordDate;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setDevGid(String str) {
        this.devGid = str;
    }

    public void setDevName(String str) {
        this.devName = str;
    }

    public void setPwd(String str) {
        this.pwd = str;
    }

    public void setRecordDate(String str) {
        this.recordDate = str;
    }

    public void setUserName(String str) {
        this.userName = str;
    }

    /**
     * Labels and values run together with no separators, e.g. devGid:a1devName:cam.
     */
    public String toString() {
        return "devGid:" + this.devGid + "devName:" + this.devName + "recordDate:" + this.recordDate + "userName:" + this.userName + "pwd:" + this.pwd;
    }
}
