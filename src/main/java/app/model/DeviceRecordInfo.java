/*
 * Serializable record that ties a device gid and name to a record date, a user name and a
 * password, all set and read through plain accessors.
 */
package app.model;

import java.io.Serializable;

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

    public void setDevGid(String devGid) {
        this.devGid = devGid;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String toString() {
        // Fields run together with no separators, so devGid "g1" and devName "cam" give
        // "devGid:g1devName:cam..." and the password comes last.
        return "devGid:" + this.devGid + "devName:" + this.devName + "recordDate:" + this.recordDate + "userName:" + this.userName + "pwd:" + this.pwd;
    }
}
