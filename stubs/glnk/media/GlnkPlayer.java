package glnk.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import glnk.Doorbell;
import glnk.Doorbells;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the glnk SDK's player. Once its source is authorised it receives frames from the
 * simulated bell, four a second: a plain generated picture (bell id, stream mode, time) whose
 * JPEG bytes are the stream. The data rate is reported every second. With player type 1 it plays
 * a recording requested from the bell, from a seek position to the end of file.
 */
public class GlnkPlayer {
    private static final int FRAME_MS = 250;
    private GlnkDataSource source;
    private VideoRenderer renderer;
    private int type;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile Bitmap frame;
    private long startTime;
    private int bytesThisSecond;
    private long secondStart;
    private int duration;
    private int position;
    private boolean recording;

    public void prepare() {
    }

    public void setDataSource(GlnkDataSource source) {
        this.source = source;
    }

    public Object getDataSource() {
        return source;
    }

    public void setDisplay(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setPlayerType(int type) {
        this.type = type;
    }

    public void start() {
        source.open(this);
    }

    public void stop() {
        running = false;
        source.close();
    }

    public void release() {
        running = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public int getCurrentPosition() {
        return recording ? position : running ? (int) (SystemClock.uptimeMillis() - startTime) : 0;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Percent of the recording.
     */
    public void seekTo(int percent) {
        position = (int) ((long) duration * percent / 100);
    }

    public void setSpeakerMute(boolean mute) {
    }

    public void setMicrophoneMute(boolean mute) {
    }

    void onAuthorized() {
        if (type != 1) {
            begin();
        }
    }

    void playRecording(int durationMs) {
        recording = true;
        duration = durationMs;
        position = 0;
        begin();
    }

    private void begin() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        secondStart = startTime;
        Doorbells.post(this::tick);
    }

    private void tick() {
        if (!running) {
            return;
        }
        if (!paused) {
            Doorbell bell = source.bell();
            Bitmap next = draw(bell);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            next.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            source.received(jpeg.toByteArray());
            bytesThisSecond += jpeg.size();
            frame = next;
            renderer.render(next);
            if (recording) {
                position += FRAME_MS;
                if (position >= duration) {
                    running = false;
                    source.endOfFile();
                    return;
                }
            }
        }
        long now = SystemClock.uptimeMillis();
        if (now - secondStart >= 1000) {
            source.dataRate(bytesThisSecond);
            bytesThisSecond = 0;
            secondStart = now;
        }
        Doorbells.postDelayed(this::tick, FRAME_MS);
    }

    private Bitmap draw(Doorbell bell) {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(recording ? Color.rgb(40, 60, 90) : Color.rgb(30, 90, 60));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        String mode = bell != null ? "mode " + bell.streamMode : "";
        canvas.drawText((bell != null ? bell.gid : "") + "  " + mode, 24, 60, paint);
        canvas.drawText(recording ? "recording " + position / 1000 + " s"
                : "live " + (SystemClock.uptimeMillis() - startTime) / 1000 + " s", 24, 120, paint);
        return bitmap;
    }
}
