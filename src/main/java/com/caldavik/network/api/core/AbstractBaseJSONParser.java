/*
 * Base class for JSON response parsers. parse picks array or object handling by checking whether
 * the request id is in the subclass's getArrayResponceList. Object responses are first checked for
 * an error-message field, which is raised as ErrorMessageException. Malformed JSON in either shape
 * is wrapped in APIParseException. Subclasses supply the list and the two shape-specific parse
 * methods.
 */
package com.caldavik.network.api.core;

import com.caldavik.network.api.APIParseException;
import com.caldavik.network.api.APIParser;
import com.caldavik.network.api.ErrorMessageException;
import com.caldavik.network.api.ParseResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBaseJSONParser implements APIParser {
    
    /**
     * Field looked up in object responses; subclasses can reassign it to match their server's
     * format.
     */
    protected String errorMessageKey = "errorMessage";
    
    @Override
    public ParseResult parse(int requestId, String data, String mime) throws APIParseException {
        ParseResult ret = null;
        try {
            List<Integer> arrayList = getArrayResponceList();
            // Array responses skip the error-message check, because only object responses can
            // carry the field.
            if (arrayList.contains(requestId)) {
                JSONArray response = new JSONArray(data);
                ret = parseJSONArray(requestId, response);
            } else {
                JSONObject response = new JSONObject(data);
                checkErrorMessage(response);
                ret = parseJSONObject(requestId, response);
            }
        } catch (JSONException e) {
            throw new APIParseException(e);
        }

        return ret;
    }
    
    protected void checkErrorMessage(JSONObject response) throws ErrorMessageException {
        // The null fallback means the exception is thrown only when the key is present in the
        // response.
        String errorMessage = response.optString(errorMessageKey, null);
        if (errorMessage != null) {
            throw new ErrorMessageException(errorMessage);
        }
    }
    
    protected abstract ParseResult parseJSONObject(int requestId, JSONObject object);
    
    
    protected abstract ParseResult parseJSONArray(int requestId, JSONArray array);
    
    protected abstract List<Integer> getArrayResponceList();
}
