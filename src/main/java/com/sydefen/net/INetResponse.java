package com.sydefen.net;

/**
 * Result of a push server request: 1 success, -1 no answer, otherwise the server's code.
 */
public interface INetResponse {
    void onResult(int errorCode);
}
