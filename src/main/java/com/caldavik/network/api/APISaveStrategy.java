package com.caldavik.network.api;

/**
 * save runs on the worker thread, and its key is passed to onSuccess.
 */
public interface APISaveStrategy {

	/**
	 *	@param data data to save
	 *	@return DataStoreKey for loading the data from temporary storage
	 */
	public DataStoreKey save(int requestCode, ParseResult data);

	/**
	 *	@param key return from 'save' method
	 *	@return saved ParseResult
	 */
	public ParseResult load(DataStoreKey key);
}
