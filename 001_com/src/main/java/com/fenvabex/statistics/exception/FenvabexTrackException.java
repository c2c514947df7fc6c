/*
 * Unchecked exception for tracking errors. The four constructors pass any message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.fenvabex.statistics.exception;

public class FenvabexTrackException extends RuntimeException {

    public FenvabexTrackException() {
        super();
    }

    public FenvabexTrackException(String message) {
        super(message);
    }

    public FenvabexTrackException(String message, Throwable cause) {
        super(message, cause);
    }

    public FenvabexTrackException(Throwable cause) {
        super(cause);
    }
}
