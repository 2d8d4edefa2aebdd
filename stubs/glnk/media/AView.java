package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * Stand-in for the glnk SDK's video surface: draws the last frame through the renderer's matrix.
 */
public class AView extends View {
    private Bitmap frame;
    private Matrix matrix;

    public AView(Context context) {
        super(context);
    }

    void show(Bitmap frame, Matrix matrix) {
        this.frame = frame;
        this.matrix = matrix;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            canvas.drawBitmap(frame, matrix, null);
        }
    }
}
