/*
 * Glide decoder that accepts any Drawable and returns it wrapped as a resource, ignoring the
 * requested width, height and options.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

    @Override
    public Resource<Drawable> decode(
            @NonNull Drawable source, int width, int height, @NonNull Options options) {
        return SimpleDrawableResource.wrap(source);
    }

    @Override
    public boolean handles(@NonNull Drawable source, @NonNull Options options) {
        // Claims every source, so this decoder takes any Drawable input it is registered for.
        return true;
    }
}
