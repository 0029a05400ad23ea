/*
 * Collects string and Boolean key/value pairs into one ContentValues, and getValue returns that as
 * the parse result. Putting a key again replaces its earlier value.
 */
package com.caldavik.network.api.core;

import android.content.ContentValues;

import com.caldavik.network.api.ParseResult;

public class ContentValuesResult implements ParseResult {

    private ContentValues values = new ContentValues();
    
    public void addPair(String key, String value) {
        values.put(key, value);
    }
    
    public void addPair(String key, Boolean value) {
        values.put(key, value);
    }
    
    @Override
    public Object getValue() {
        return values;
    }

}
