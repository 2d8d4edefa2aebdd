package glnk.media;

import android.graphics.Bitmap;

/**
 * Stand-in for the glnk SDK's video renderer: receives decoded frames and reports their size.
 */
public abstract class VideoRenderer {
    private OnVideoSizeChangedListener listener;
    private int width;
    private int height;

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.listener = listener;
    }

    void render(Bitmap frame) {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            width = frame.getWidth();
            height = frame.getHeight();
            if (listener != null) {
                listener.onVideoSizeChanged(this, width, height);
            }
        }
        draw(frame);
    }

    protected abstract void draw(Bitmap frame);
}
