package app.options;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A single named option with an optional default value. Two options are equal if their keys are
 * equal.
 *
 * @param <T> the value type for the option.
 */
public final class Option<T> {
    /**
     * Shared no-op updater. Options built with keyOnly or keyWithValue add nothing to a message
     * digest.
     */
    private static final CacheKeyUpdater<Object> EMPTY_UPDATER =
            new CacheKeyUpdater<Object>() {
                @Override
                public void update(
                        byte[] keyBytes, Object value, MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    private final String key;
    private final T value;
    private final CacheKeyUpdater<T> updater;
    /**
     * Volatile, so other threads see a fully built array. Two threads may both encode the key on
     * first use, but they produce equal bytes, so the race only repeats work.
     */
    private volatile byte[] keyBytes;

    private Option(
            String key, T value, CacheKeyUpdater<T> cacheKeyUpdater) {
        // Equality, hashing and the digest bytes all come from the key alone.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(cacheKeyUpdater);
    }


    /**
     * Returns an Option with the given key and default value that uses the given updater to update
     * message digests.
     *
     * @param key The key to use to uniquely identify this option.
     * @param <T> The type of the data stored by the option.
     * @param defaultValue The default value to use if no value is set by the user.
     * @param cacheKeyUpdater The updater to use to update message digests.
     */
    public static <T> Option<T> of(
            String key,
            T defaultValue,
            CacheKeyUpdater<T> cacheKeyUpdater) {
        return new Option<>(key, defaultValue, cacheKeyUpdater);
    }

    /**
     * The unchecked cast cannot fail at runtime because the shared updater never reads its value
     * argument.
     */
    @SuppressWarnings("unchecked")
    private static <T> CacheKeyUpdater<T> emptyUpdater() {
        return (CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    /**
     * Creates a new Option with a null default value that does not update message digests.
     *
     * @param key The key to use to uniquely identify this option.
     * @param <T> The type of the data stored by the option.
     */
    public static <T> Option<T> keyOnly(String key) {
        return new Option<>(key, null, Option.<T>emptyUpdater());
    }

    /**
     * Creates a new Option with the given default value that does not update message digests.
     *
     * @param key The key to use to uniquely identify this option.
     * @param value The value to store.
     * @param <T> The type of the data stored by the option.
     */
    public static <T> Option<T> keyWithValue(String key, T value) {
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }

    public T getValue() {
        return value;
    }

    /**
     * Only the key counts. Two options with the same key but different defaults or updaters are
     * equal, so a map keeps just one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    public interface CacheKeyUpdater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }

    /**
     * The digest sees the key bytes, encoded once and cached, plus whatever the updater writes for
     * the value.
     */
    public void update(T value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }
}
