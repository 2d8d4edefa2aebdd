package glnk.media;

/**
 * Stand-in for the glnk SDK's stream listener.
 */
public interface GlnkDataSourceListener {
    void onAudioData(byte[] data, int size);

    void onVideoData(byte[] data, int size, int milliSeconds, boolean isEnd);

    void onIOCtrl(int cmd, byte[] data);

    void onConnected(int mode, String ip, int port);

    void onModeChanged(int mode, String ip, int port);

    void onConnecting();

    void onReConnecting();

    void onDisconnected(int code);

    void onDataRate(int bytesPerSecond);

    void onLocalFileOpenResp(int duration, int fps);

    void onRemoteFileResp(int result, int type, int duration);

    void onRemoteFileEOF();

    void onRemoteFileCtrlResp2(int eventType, int result);

    void onEndOfFileCtrl(int value);

    void onJsonDataRsp(byte[] data);

    void onLocalFileEOF();

    void onLocalFilePlayingStamp(int stamp);

    void onGetFwdAddr(int result, String ip, int port);

    void onVideoFrameRate(int rate);

    void onAppVideoFrameRate(int rate);

    void onOpenVideoProcess(int value);

    void onTalkingResp(int result);

    void onIOCtrlByManu(byte[] data);

    void onPermision(int bits);

    void onAuthorized(int result);
}
