/*
 * Holds option values keyed by Option, where two options with the same key string count as one
 * entry, and serves as a cache key. get falls back to the option's default when no value was put.
 * updateDiskCacheKey feeds every stored pair to its option's updater in the map's index order.
 */
package app.options;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * A collection of configurable options.
 */
public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();


    @SuppressWarnings("unchecked")
    private static <T> void updateOption(
            Option<T> option, Object value, MessageDigest messageDigest) {
        // The unchecked cast holds because put only accepts a value of the option's own type.
        option.update((T) value, messageDigest);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            Option<?> option = values.keyAt(i);
            Object value = values.valueAt(i);

            updateOption(option, value, messageDigest);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        // containsKey is checked instead of testing for a null result, so an explicitly stored
        // null is returned rather than the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void putAll(Options options) {
        // Entries from the other options replace any entry here with an equal key.
        values.putAll((SimpleArrayMap<Option<?>, Object>) options.values);
    }


    public <T> Options put(Option<T> option, T value) {
        // Returns this so several puts can be chained on one instance.
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
