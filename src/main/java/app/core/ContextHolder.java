/*
 * Holds nothing: the constructor accepts a context and discards it.
 */
package app.core;

import android.content.Context;

public class ContextHolder {

    public ContextHolder(Context context) {
    }
}
