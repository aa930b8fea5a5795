/*
 * Immutable outcome that pairs a response code with a message that already has the code appended;
 * success is decided by the code alone.
 */
package app.core;

/**
 * Outcome of a billing call: 0 is success, other codes are the store's or IabHelper's.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // For 3 and "Unavailable." the message reads "Unavailable. (response: 3)"; a null message
        // gives "null (response: 3)".
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
