package app.options;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link Decoder} of resources that also provides a setting for the given options.
 *
 * @param <T> The type of the resource data.
 */
public interface Transcoder<T> extends Encoder<Resource<T>> {

  /**
   * Returns the {@link com.bumptech.glide.load.c_2} to use for the given options.
   *
   * @param options The set of options provided by the caller.
   */
  EncodeStrategy getEncoder(Options options);
}
