package com.caldavik.network.api.core;

import com.caldavik.network.api.ParseResult;

/**
 * Wraps one string as a parse result, and getValue returns it exactly as it was given.
 */
public class StringResult implements ParseResult {

    private String mValue;
    
    public StringResult(String data) {
        mValue = data;
    }
    
    @Override
    public Object getValue() {
        return mValue;
    }

}
