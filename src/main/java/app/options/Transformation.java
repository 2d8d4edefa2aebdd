package app.options;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
* A method for transforming resources.
*
* @param <T> The type of the resource that will be transformed.
*/
public interface Transformation<T> extends Key {
  /**
   * Applies the transformation to the given resource and returns the transformed resource.
   *
   * @param context A context.
   * @param resource The resource to transform.
   * @param outWidth The ideal width of the transformed resource.
   * @param outHeight The ideal height of the transformed resource.
   */
  Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
