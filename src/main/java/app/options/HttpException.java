package app.options;

import java.io.IOException;

/** Exception for HTTP requests that failed. */
public final class HttpException extends IOException {
    /** Value indicating response or status code is unavailable. */
    public static final int UNKNOWN = -1;

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /**
     * The status code is also put in the message, so 404 gives "Http request failed with status
     * code: 404".
     */
    public HttpException(int statusCode) {
        this("Http request failed with status code: " + statusCode, statusCode);
    }

    /** Returns the HTTP status code. */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Without a code, getStatusCode reports UNKNOWN (-1).
     */
    public HttpException(String message) {
        this(message, UNKNOWN);
    }

    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
