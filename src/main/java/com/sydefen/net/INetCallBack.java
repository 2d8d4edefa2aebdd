package com.sydefen.net;

import com.google.gson.JsonObject;

/**
 * A decoded push server answer carrying "re", or no usable answer.
 */
public interface INetCallBack {
    void onSucceeded(int re, JsonObject jsonObj);

    void onFailed();
}
