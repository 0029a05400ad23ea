package com.caldavik.network.api;

import java.io.IOException;

/**
 * All callbacks run on API's worker thread, never on the caller's thread.
 */
public interface APICallbackListener {

	/**
	 *	Called in case of connection error
	 */
	public void onConnectionError(int requestCode, IOException ex);
	
	/**
	 *	Called in case of unsuccessful reading application responce, contains information about the error.
	 */
	public void onFail(int requestCode, APIParseException ex);
	
	/**
	 *	Called after the response was received, parsed by the APIParser and saved.
	 *	The result is saved to some temporary storage (File, database, etc) and DataStoreKey is returned.
	 *	It can be used to load the result from this temporary storage.
	 */
	public void onSuccess(int requestCode, DataStoreKey key);
	
	/**
	 *	If responce code is not successfully. It can be used for notify the user about HTTP errors
	 */
	public void onBadResponceCode(int requestCode, int errCode);
}
