package com.caldavik.android.cloudprint.http;

/**
 * Class wrap parser and give unify result.
 */
public interface ResponceParcer {
    /**
     * @param responce {@link String} response from cloud.
     * @throws ParserException Exception
     */
    void parse(
            String responce)
            throws ParserException;

    /**
     * @return Object parsed result
     */
    Object getResult();

    /**
     * @return boolean is all success.
     */
    boolean isSuccess();
}
