/*
 * Holds a device's fields as strings, filled through setters and rendered by toString. Even
 * count-like values such as channelNums stay strings. Only did, devNo and devName are protected;
 * every other field is private.
 */
package app.model;

public class DeviceModel {
    private String ownerFlag;
    private String channelNums;
    private String gwFlag;
    private String pushFlag;
    private String devUser;
    private String devPwd;
    private String shareFlag;
    private String talkFlag;
    private String comId;
    private String voiceFlag;
    private String pubFlag;
    private String recFlag;
    /**
     * Protected so subclasses and classes in this package can reach these three fields without
     * accessors.
     */
    protected String did;
    protected String devNo;
    protected String devName;

    public void setChannelNums(String channelNums) {
        this.channelNums = channelNums;
    }

    public void setDevNo(String devNo) {
        this.devNo = devNo;
    }

    public void setDevPwd(String devPwd) {
        this.devPwd = devPwd;
    }

    public void setDevUser(String devUser) {
        this.devUser = devUser;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String toString() {
        // Labels are lowercase and partly shortened, so channelNums prints as chanums and comId as
        // comid. Unset fields print as null, for example did='null'.
        return "DeviceModel{did='" + this.did + '\'' + ", devno='" + this.devNo + '\'' + ", devname='" + this.devName + '\'' + ", devuser='" + this.devUser + '\'' + ", devpwd='" + this.devPwd + '\'' + ", chanums='" + this.channelNums + '\'' + ", pushflag='" + this.pushFlag + '\'' + ", shareflag='" + this.shareFlag + '\'' + ", talkflag='" + this.talkFlag + '\'' + ", voiceflag='" + this.voiceFlag + '\'' + ", pubflag='" + this.pubFlag + '\'' + ", recflag='" + this.recFlag + '\'' + ", comid='" + this.comId + '\'' + ", gwflag='" + this.gwFlag + '\'' + ", ownerflag='" + this.ownerFlag + '\'' + ", gidtype='" + this.gidType + '\'' + '}';
    }
    private String gidType;
}
