package glnk.io;

/**
 * Stand-in for the glnk SDK's device status listener: online status and push server of the
 * registered devices, plus the cloud's informational reports.
 */
public interface OnDeviceStatusChangedListener {
    void onChanged(String gid, int status);

    void onPushSvrInfo(String host, String gid, int port);

    void onStAuthResult(String authResult);

    void onStDevList(String gid, String devName);

    void onDevDoorDellWebDomain(String gid, String info, int val);

    void onDevFunInfo(String gid, String funInfo);

    void onDevLbsSvrTimeStamp(String gid, int stamp);

    void onDevNewLbs(String gid, int num);

    void onDevStVersion(String gid, int num);

    void onDevVersion(String gid, String currVer);
}
