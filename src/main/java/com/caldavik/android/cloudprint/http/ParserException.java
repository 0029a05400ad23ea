package com.caldavik.android.cloudprint.http;

/**
 * This is just to unify processing exception in parsing result from google cloud
 * services.
 */
public class ParserException extends Exception {
    /**
     * Generated variable for Java.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Just wrap all exceptions which thrown while parsing.
     *
     * @param e exception that wrapped
     */
    public ParserException(
            final Exception e) {
        // The original exception is kept as the cause, so it remains available through getCause.
        super(e);
    }
}
