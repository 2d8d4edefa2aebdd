/*
 * Base Glide resource holding one non-null Drawable; subclasses supply the size, the class and
 * recycling.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * A resource class that wraps a {@link Drawable}.
 */
public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {

    protected final T drawable;

    public DrawableResource(T drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    public void initialize() {
        // Calls prepareToDraw on the bitmap behind a BitmapDrawable, or on a GIF's first frame.
        // Other drawable types are left alone.
        T toInitialize = drawable;
        if (toInitialize instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (toInitialize instanceof GifDrawable) {
            Bitmap firstFrame = ((GifDrawable) drawable).getFirstFrame();

            firstFrame.prepareToDraw();
        }
    }

    @Override
    public final T get() {
        // Each call builds a fresh drawable from the constant state, so callers don't share
        // mutable state such as bounds or alpha. Without a constant state, the wrapped instance
        // itself is returned.
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        } else {
            return (T) constantState.newDrawable();
        }
    }
}
