/*
 * Wraps a non-null value as a Glide resource that always reports a size of 1 and does nothing on
 * recycle.
 */
package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ValueResource<T> implements Resource<T> {
  protected final T value;

  public ValueResource(@NonNull T value) {
    this.value = Preconditions.checkNotNull(value);
  }
  /**
   * Returns the runtime class of the value, which can be a subclass of T.
   */
  @NonNull @Override
  public Class<T> getResourceClass() {
    return (Class<T>) value.getClass();
  }

  @NonNull
  @Override
  public final T get() {
    return value;
  }

  @Override
  public final int getSize() {
    return 1;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
