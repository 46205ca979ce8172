/*
 * An ad failure made of a code, a sub-code and a message. It is immutable, so shared instances
 * such as TIMEOUT can be reused.
 */
package com.elravo.api;

public class AdError {
    /**
     * Code 2 marks a load timeout; the message-only constructor uses code 1.
     */
    public static final AdError TIMEOUT = new AdError(2, 0, "ad load timeout");

    private final int errorCode;
    private final int errorSubCode;
    private final String errorMessage;

    public AdError(String errorMessage) {
        this(1, 0, errorMessage);
    }

    public AdError(int errorCode, int errorSubCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorSubCode = errorSubCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorSubCode() {
        return errorSubCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** A copy with {@code extra} added to the message; shared errors such as TIMEOUT stay unchanged. */
    public AdError appendMessage(String extra) {
        // Example: TIMEOUT.appendMessage("slot A") gives code 2, sub-code 0 and the message "ad
        // load timeout slot A".
        return new AdError(errorCode, errorSubCode, errorMessage + " " + extra);
    }
}
