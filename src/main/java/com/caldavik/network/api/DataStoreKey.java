/*
 * Pairs a request code with a string key and defines equality and hashing over both, so the pair
 * can look up a result in a hash map.
 */
package com.caldavik.network.api;

import java.io.Serializable;

/**
 * Names one saved result: the request code that produced it and the key it is stored under.
 * Keys are equal by value, so a copy that travelled in a Bundle still finds its result.
 */
public class DataStoreKey implements Serializable {

	/**
	 * Held fixed, so serialized copies still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int requestCode;
	private String key;

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also turns null into false.
		if (!(o instanceof DataStoreKey)) {
			return false;
		}
		DataStoreKey other = (DataStoreKey) o;
		// Keys compare null-safely: two keys with the same code and both keys null are equal.
		return requestCode == other.requestCode
				&& (key == null ? other.key == null : key.equals(other.key));
	}

	@Override
	public int hashCode() {
		// Example: code 2 with a null key hashes to 31 * 2 + 0 = 62. Both fields feed the hash, so
		// neither may change while the key sits in a hash-based map.
		return 31 * requestCode + (key == null ? 0 : key.hashCode());
	}
}
