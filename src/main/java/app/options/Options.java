package app.options;

import util.ArrayMapImpl;

import java.security.MessageDigest;

/**
 * A collection of configurable options.
 */
public final class Options implements Key {
    /**
     * Keyed by option. Because options compare by key, a second put with an equal key replaces the
     * earlier value.
     */
    private final androidx.collection.a_2<Option<?>, Object> values = new ArrayMapImpl<>();


    /**
     * The cast holds for values stored through put, which ties each value's type to its option's
     * type.
     */
    @SuppressWarnings("unchecked")
    private static <T> void updateOption(
            Option<T> option, Object value, MessageDigest messageDigest) {
        option.update((T) value, messageDigest);
    }

    /**
     * Each stored option feeds its own value to the digest, in map order. Options without an
     * updater contribute nothing.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            Option<?> option = values.i(i);
            Object value = values.m(i);

            updateOption(option, value, messageDigest);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        // containsKey is checked rather than testing get for null, so an explicitly stored null
        // wins over the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void putAll(Options options) {
        values.j(options.values);
    }


    public <T> Options put(Option<T> option, T value) {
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
