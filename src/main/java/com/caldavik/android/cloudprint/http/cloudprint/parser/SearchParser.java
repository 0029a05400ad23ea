/*
 * Turns a JSON reply holding a success flag and a printers array into a list of Printer objects
 * for getResult, with the flag kept for isSuccess. getResult is null until parse has run, and any
 * JSON error becomes a ParserException that stops the whole parse.
 */
package com.caldavik.android.cloudprint.http.cloudprint.parser;

import com.caldavik.android.cloudprint.http.ParserException;
import com.caldavik.android.cloudprint.http.ResponceParcer;
import com.caldavik.android.cloudprint.http.cloudprint.Printer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParser implements ResponceParcer {

	private List<Printer> mResult;
	private boolean mSuccess = false;

	@Override
	public void parse(String responce) throws ParserException {
		JSONArray printers;
		try {
			JSONObject jResponce = new JSONObject(responce);
			// The flag is stored before printers is read, so it stays set even when the array is
			// missing and parse throws.
			mSuccess = jResponce.getBoolean("success");
				printers = jResponce.getJSONArray("printers");				
		} catch (JSONException e) {
			throw new ParserException(e);
		}
		
		int size = printers.length();
		// The list fills as printers parse; a failure on printer 3 of 5 leaves the first two in
		// getResult.
		mResult = new ArrayList<Printer>();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jPrinter = printers.getJSONObject(i);
				Printer printer = new Printer();
				// Only id and proxy are required; each other field uses opt and becomes an empty
				// string or 0 when absent or not convertible.
				printer.setId(jPrinter.getString("id"));
				printer.setName(jPrinter.optString("name"));
				printer.setDisplayName(jPrinter.optString("displayName"));
				printer.setDescription(jPrinter.optString("description"));
				printer.setType(jPrinter.optString("type"));
				printer.setProxy(jPrinter.getString("proxy"));
				printer.setStatus(jPrinter.optInt("status"));
				printer.setCapsHash(jPrinter.optString("capsHash"));
				printer.setCreateTime(jPrinter.optString("createTime"));
				printer.setUpdateTime(jPrinter.optString("updateTime"));
				printer.setAccessTime(jPrinter.optString("accessTime"));
				printer.setNumberOfDocuments(jPrinter.optInt("numberOfDocuments"));
				printer.setNumberOfPages(jPrinter.optInt("numberOfPages"));
				
				// Tags are copied in order into an array the same length as the JSON array; with no
				// tags array the printer has no tags.
				JSONArray jTags = jPrinter.optJSONArray("tags");
				String[] tags = new String[jTags == null ? 0 : jTags.length()];
				for (int j = 0, jTagsLength = tags.length; j < jTagsLength; j++) {
					tags[j] = jTags.getString(j);
				}
				printer.setTags(tags);
				 
				mResult.add(printer);
				
			} catch (JSONException e) {
				throw new ParserException(e);
			}
		}
	}

	@Override
	public List<Printer> getResult() {
		return mResult;
	}
	
	@Override
	public boolean isSuccess() {
		return mSuccess;
	}
}
