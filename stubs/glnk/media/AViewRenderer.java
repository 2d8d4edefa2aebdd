package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the glnk SDK's renderer into an AView. getMatrix() is the live matrix applied to
 * every frame drawn.
 */
public class AViewRenderer extends VideoRenderer {
    private final AView view;
    private final Matrix matrix = new Matrix();

    public AViewRenderer(Context context, AView view) {
        this.view = view;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    protected void draw(Bitmap frame) {
        view.show(frame, matrix);
    }
}
