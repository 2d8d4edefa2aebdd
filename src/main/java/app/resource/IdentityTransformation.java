/*
 * A no-op transformation shared as one instance. transform returns the given resource unchanged
 * whatever the target size, and nothing is added to the disk cache key.
 */
package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import app.options.Transformation;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements Transformation<T> {

  private static final Transformation<?> INSTANCE = new IdentityTransformation<>();

  private IdentityTransformation() {}

  /**
   * The one untyped instance is cast to any T. No method uses T other than to pass the resource
   * through.
   */
  @SuppressWarnings("unchecked")
  public static <T> IdentityTransformation<T> getInstance() {
    return (IdentityTransformation<T>) INSTANCE;
  }

  @NonNull
  @Override
  public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
    return resource;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }
}
