package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import b1.j_2;

import com.bumptech.glide.load.engine.r_2;
import com.bumptech.glide.load.engine.v_2;

/**
 * A resource class that wraps a {@link Drawable}.
 */
public abstract class DrawableResource<T extends Drawable> implements v_2<T>, r_2 {

    protected final T drawable;

    public DrawableResource(T drawable) {
        // Every subclass sees this field set to the value returned here, never reassigned.
        this.drawable = j_2.d(drawable);
    }

    @Override
    public void a() {
        T toInitialize = drawable;
        if (toInitialize instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (toInitialize instanceof com.bumptech.glide.load.resource.gif.c_2) {
            Bitmap firstFrame = ((com.bumptech.glide.load.resource.gif.c_2) drawable).e();

            firstFrame.prepareToDraw();
        }
    }

    @Override
    public final T get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        } else {
            return (T) constantState.newDrawable();
        }
    }
}
