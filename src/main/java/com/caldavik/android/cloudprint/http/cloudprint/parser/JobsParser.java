/*
 * Turns a JSON reply holding a success flag and a jobs array into a list of Job objects. parse
 * fills both the flag and the list, which isSuccess and getResult then return; before parse runs,
 * getResult gives null. Any JSON error, whether at the top level or inside one job, becomes a
 * ParserException.
 */
package com.caldavik.android.cloudprint.http.cloudprint.parser;

import com.caldavik.android.cloudprint.http.ParserException;
import com.caldavik.android.cloudprint.http.ResponceParcer;
import com.caldavik.android.cloudprint.http.cloudprint.Job;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsParser implements ResponceParcer {

	private List<Job> mResult;
	private boolean mSuccess = false;

	@Override
	public void parse(String responce) throws ParserException {
		JSONArray jJobs;
		try {
			JSONObject jResponce = new JSONObject(responce);
			// The flag is stored before jobs is read, so a reply with a success flag but no jobs
			// array throws while isSuccess still reports that flag.
			mSuccess = jResponce.getBoolean("success");
			jJobs = jResponce.getJSONArray("jobs");				
		} catch (JSONException e) {
			throw new ParserException(e);
		}
		
		int size = jJobs.length();
		// The list is assigned before the loop, so if a later job fails to parse, getResult
		// returns the jobs parsed before it.
		mResult = new ArrayList<Job>();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jJob = jJobs.getJSONObject(i);
				Job job = new Job();
				// The four getString fields are required and throw when absent; the opt fields
				// fall back to an empty string or 0.
				job.setId(jJob.getString("id"));
				job.setPrinterid(jJob.getString("printerid"));
				job.setTitle(jJob.getString("title"));
				job.setContentType(jJob.getString("contentType"));
				job.setFileUrl(jJob.optString("fileUrl"));
				job.setTicketUrl(jJob.optString("ticketUrl"));
				job.setCreateTime(jJob.optString("createTime"));
				job.setUpdateTime(jJob.optString("updateTime"));
				job.setStatus(jJob.optString("status"));
				job.setErrorCode(jJob.optInt("errorCode"));
				job.setMessage(jJob.optString("message"));
				job.setNumberOfPages(jJob.optInt("numberOfPages"));
				
				// Tags are copied in order into an array the same length as the JSON array; with no
				// tags array the job has no tags.
				JSONArray jTags = jJob.optJSONArray("tags");
				String[] tags = new String[jTags == null ? 0 : jTags.length()];
				for (int j = 0, jTagsLength = tags.length; j < jTagsLength; j++) {
					tags[j] = jTags.getString(j);
				}
				job.setTags(tags);
				
				mResult.add(job);
				
			} catch (JSONException e) {
				throw new ParserException(e);
			}
		}
	}

	@Override
	public List<Job> getResult() {
		return mResult;
	}
	
	@Override
	public boolean isSuccess() {
		return mSuccess;
	}
}
