package app.options;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link Encoder} of resources that also provides a setting for the given options.
 *
 * @param <T> The type of the resource data.
 */
public interface Transcoder<T> extends Encoder<Resource<T>> {

  /**
   * Returns the {@link EncodeStrategy} to use for the given options.
   *
   * @param options The set of options provided by the caller.
   */
  EncodeStrategy getEncoder(Options options);
}
