package glnk.media;

import glnk.Doorbell;
import glnk.Doorbells;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the glnk SDK's stream source: a connection to one simulated bell through a
 * GlnkChannel, whose events go to the stream listener. It records the stream bytes the player
 * receives to a file, and answers talk and remote-file requests.
 */
public class GlnkDataSource {
    private String gid;
    private String user;
    private String password;
    private GlnkDataSourceListener listener;
    private GlnkChannel channel;
    private GlnkPlayer player;
    private boolean sync;
    private boolean tracking;
    private boolean talking;
    private FileOutputStream recording;
    private volatile boolean open;

    public GlnkDataSource(GlnkClient client) {
    }

    public void setMetaData(String gid, String user, String password, int channel, int a, int b) {
        this.gid = gid;
        this.user = user;
        this.password = password;
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        this.listener = listener;
    }

    public void setSysnEnable(boolean sync) {
        this.sync = sync;
    }

    public boolean isSysnEnable() {
        return sync;
    }

    public GlnkChannel getGlnkChannel() {
        return channel;
    }

    void open(GlnkPlayer player) {
        this.player = player;
        open = true;
        post(() -> listener.onConnecting());
        channel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onConnected(int mode, String ip, int port) {
                if (open) listener.onConnected(mode, ip, port);
            }

            @Override
            public void onDisconnected(int code) {
                if (open) listener.onDisconnected(code);
            }

            @Override
            public void onPermision(int code) {
                if (open) listener.onPermision(code);
            }

            @Override
            public void onAuthorized(int result) {
                if (!open) return;
                listener.onAuthorized(result);
                if (result == 1) {
                    player.onAuthorized();
                } else {
                    listener.onDisconnected(-20);
                }
            }

            @Override
            public void onIOCtrl(int cmd, byte[] data) {
                if (open) listener.onIOCtrl(cmd, data);
            }
        });
        channel.setMetaData(bytes(gid), bytes(user), bytes(password), 0, 3, 0);
        channel.start();
    }

    void close() {
        open = false;
        if (channel != null) {
            channel.release();
        }
        stopRecordVideo();
    }

    Doorbell bell() {
        return Doorbells.get(gid);
    }

    /**
     * The bytes of one frame as the bell sends them.
     */
    synchronized void received(byte[] frame) {
        if (recording != null) {
            try {
                recording.write(frame);
            } catch (IOException e) {
                stopRecordVideo();
            }
        }
    }

    public synchronized boolean isRecordingVideo() {
        return recording != null;
    }

    public synchronized int startRecordVideo(int format, String path) {
        try {
            recording = new FileOutputStream(path);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void stopRecordVideo() {
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException ignored) {
            }
            recording = null;
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    /**
     * 0: the request went out; the bell opens the talk channel with onTalkingResp(1).
     */
    public int startTalking() {
        if (bell() == null || player == null || !player.isPlaying()) {
            return -1;
        }
        talking = true;
        bell().talking = true;
        post(() -> listener.onTalkingResp(1));
        return 0;
    }

    public void stopTalking() {
        talking = false;
        if (bell() != null) {
            bell().talking = false;
        }
    }

    public boolean isTalking() {
        return talking;
    }

    /**
     * The bell answers with result 1, type 0 and the recording's length in seconds, then streams
     * it until its end.
     */
    public void remoteFileRequest(String fileName) {
        Doorbell bell = bell();
        if (bell == null || player == null) {
            return;
        }
        post(() -> {
            listener.onRemoteFileResp(1, 0, bell.recordingSeconds);
            player.playRecording(bell.recordingSeconds * 1000);
        });
    }

    void endOfFile() {
        post(() -> listener.onRemoteFileEOF());
    }

    void dataRate(int bytesPerSecond) {
        post(() -> listener.onDataRate(bytesPerSecond));
    }

    private void post(Runnable callback) {
        Doorbells.post(() -> {
            if (open) {
                callback.run();
            }
        });
    }

    private static byte[] bytes(String text) {
        return String.valueOf(text).getBytes(StandardCharsets.UTF_8);
    }
}
