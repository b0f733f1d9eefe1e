/* Stand-in for the WindMill ad SDK (not served by any registry): an ad error. Not the vendor's code. */
package com.windmill.sdk;

public class WindMillError {
    /** Stand-in codes: load before startWithAppId (or with an empty app id), load of an empty
     * placement id, show of an ad that is not ready. */
    public static final int NOT_STARTED = 600001;
    public static final int EMPTY_PLACEMENT = 600002;
    public static final int NOT_READY = 600003;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{" + errorCode + ", " + message + "}";
    }
}
