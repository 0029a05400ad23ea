package com.caldavik.network.api.core;

import com.caldavik.network.api.ParseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers nested parse results in the order they were added. getValue returns the internal list
 * itself, so later additions are visible through it.
 */
public class ListResult implements ParseResult {

    private List<ParseResult> value = new ArrayList<ParseResult>();
    
    
    public void add(ParseResult result) {
        value.add(result);
    }
    
    @Override
    public Object getValue() {
        return value;
    }

}
