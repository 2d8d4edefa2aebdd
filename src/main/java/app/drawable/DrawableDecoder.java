package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.v_2;
import com.bumptech.glide.load.f_2;

import app.options.e_2;

public class DrawableDecoder implements f_2<Drawable, Drawable> {

    @Override
    public v_2<Drawable> b(
            @NonNull Drawable source, int width, int height, @NonNull e_2 options) {
        return SimpleDrawableResource.wrap(source);
    }

    @Override
    public boolean a(@NonNull Drawable source, @NonNull e_2 options) {
        return true;
    }
}
