package com.taltalia.qvlib.util;

import io.reactivex.ObservableEmitter;

public class EmitterUtils {

    /**
     * Signals the error unless the subscriber has already gone.
     */
    public static void onError(ObservableEmitter<Object> emitter, String msg) {
        if (!emitter.isDisposed()) {
            emitter.onError(new Exception(msg));
        }
    }
}
