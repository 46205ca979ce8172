package com.android.base.net.exception;

/**
 * A failed request: a code (ExceptionConverter's network codes, or the server's) and a message
 * fit to show the user.
 */
public class ApiException extends Exception {
    private final int code;
    /**
     * Kept apart from getMessage for the text meant for display. Here both hold the same string.
     */
    private final String displayMessage;

    public ApiException(int code, String displayMessage, Throwable cause) {
        super(displayMessage, cause);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
