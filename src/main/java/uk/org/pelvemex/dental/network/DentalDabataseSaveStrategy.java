package uk.org.pelvemex.dental.network;

import com.caldavik.network.api.APISaveStrategy;
import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.StringResult;

import java.util.HashMap;

public class DentalDabataseSaveStrategy implements APISaveStrategy {

	/**
	 * Static, so saved results are shared by every instance of this strategy, while messagesMap
	 * belongs to each instance.
	 */
	private static HashMap<DataStoreKey, ParseResult> resultMap;
	private HashMap<Integer, String> messagesMap;
	
	static{
		resultMap = new HashMap<DataStoreKey, ParseResult>();
	}
	
	public DentalDabataseSaveStrategy(){
		
		messagesMap = new HashMap<Integer, String>();
	}
	
	@Override
	public DataStoreKey save(int requestCode, ParseResult value) {

		// The returned key always carries the request code; a key string is set only for codes
		// that store into resultMap.
		DataStoreKey result = new DataStoreKey();
		result.setRequestCode(requestCode);
		// Code 2 keeps its text in messagesMap under the request code itself, so each new code 2
		// message replaces the previous one.
		if(2 == requestCode){
			messagesMap.put(requestCode, String.valueOf(value.getValue()));
		}else if(4 == requestCode){
			result.setKey("Archive");
			resultMap.put(result, value);
			}else if(8 == requestCode){
				result.setKey("CpdCertificates");
				resultMap.put(result, value);
			}else if(9 == requestCode){
				result.setKey("CpdCertificatesByYearLink");
				resultMap.put(result, value);
			}else if(7 ==requestCode){
				result.setKey("PDF");
				resultMap.put(result, value);
			}else if(10 == requestCode){
				result.setKey("CpdCertificatesByYear");
				resultMap.put(result, value);
			}else if(12 == requestCode){
				result.setKey("CpdCertificateItem");
				resultMap.put(result, value);
				
			}else if(3 == requestCode){
				result.setKey("CpdLogRecords");
				resultMap.put(result, value);
			}else if(15 == requestCode){
				result.setKey("Topics");
				resultMap.put(result, value);
			}else if(13 == requestCode || 14 == requestCode){
				result.setKey("CpdLog");
				resultMap.put(result, value);
			}else if(19 == requestCode){
				result.setKey("UserData");
				resultMap.put(result, value);
			}else if(20 == requestCode){
				result.setKey("CertifPreview");
				resultMap.put(result, value);
			}else if(22 == requestCode){
				result.setKey("Terms");
				resultMap.put(result,  value);
			}else if(23 == requestCode){
				result.setKey("CpdLogRecordsStats");
				resultMap.put(result,  value);
			}else if(6 == requestCode){
				result.setKey("QR");
				resultMap.put(result,  value);
			}
		
		// For a code not listed above nothing is stored, and the key has only its request code.
		return result;
	}

	/**
	 * Codes 15, 22, 23 and 6 are removed as they are read, so a second load returns null. Other
	 * stored results stay until deleteResults. Unlisted codes return null.
	 */
	@Override
	public ParseResult load(DataStoreKey key) {

		ParseResult result = null;
		if(2 == key.getRequestCode()){
			// Always builds a new StringResult, even when no message was saved for code 2.
			result = new StringResult(messagesMap.get(key.getRequestCode()));
		}else if(4 == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(8 == key.getRequestCode()){
			result = resultMap.get(key);
			}else if(9 == key.getRequestCode()){
				result = resultMap.get(key);
			}else if(7 == key.getRequestCode()){
				result = resultMap.get(key);
			}else if(10 == key.getRequestCode()){
				result = resultMap.get(key);
			}else if(12 == key.getRequestCode()){
				result = resultMap.get(key);
			}else if(3 == key.getRequestCode()){
				result = resultMap.get(key);

			}else if(15 == key.getRequestCode()){
				result = resultMap.get(key);
				resultMap.remove(key);
			}else if(13 == key.getRequestCode() || 14 == key.getRequestCode()){
				result = resultMap.get(key);
			}else if(19 == key.getRequestCode()){
				result = resultMap.get(key);
			}else if(20 == key.getRequestCode()){
				result = resultMap.get(key);
			}else if(22 == key.getRequestCode()){
				result = resultMap.get(key);
				resultMap.remove(key);
			}else if(23 == key.getRequestCode()){
				result = resultMap.get(key);
				resultMap.remove(key);
			}else if(23 == key.getRequestCode()){
				result = resultMap.get(key);
				resultMap.remove(key);
			}else if(6 == key.getRequestCode()){
				result = resultMap.get(key);
				resultMap.remove(key);
			}
		
		return result;
	}
	
	
	/**
	 * Touches only the shared resultMap; a code 2 message in messagesMap is not affected.
	 */
	public void deleteResults(DataStoreKey key){
		
		resultMap.remove(key);
		
	}

}
