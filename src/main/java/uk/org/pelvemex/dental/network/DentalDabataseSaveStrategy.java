/*
 * Keeps parse results between a request and whoever reads them. save files each result under a
 * DataStoreKey built from the request code plus a fixed label, and returns that key. load takes
 * the key back and hands out the stored result. Sign-up text lives in a per-instance map. Every
 * other listed result goes into one static map shared by all instances, so a key saved through one
 * instance can be loaded or deleted through another. Some results are dropped on their first load;
 * the rest stay until deleteResults removes them.
 */
package uk.org.pelvemex.dental.network;

import com.caldavik.network.api.APISaveStrategy;
import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.StringResult;

import java.util.HashMap;

public class DentalDabataseSaveStrategy implements APISaveStrategy {

	/**
	 * Shared by every instance and kept for the life of the class. Saving a second result under an
	 * equal key replaces the first, because HashMap.put overwrites the value for an existing key.
	 */
	private static HashMap<DataStoreKey, ParseResult> resultMap;
	/**
	 * Belongs to one instance, so sign-up text saved through one instance is not visible to
	 * another. It holds at most one entry, keyed by the sign-up request code.
	 */
	private HashMap<Integer, String> messagesMap;
	
	static{
		resultMap = new HashMap<DataStoreKey, ParseResult>();
	}
	
	public DentalDabataseSaveStrategy(){
		
		messagesMap = new HashMap<Integer, String>();
	}
	
	/**
	 * Builds a fresh key on each call and, for each listed code, stores the value under it. The
	 * caller must keep the returned key to load the value later. Codes not listed, including the
	 * password reminder code, store nothing and get back a key with only the request code set.
	 */
	@Override
	public DataStoreKey save(int requestCode, ParseResult value) {

		DataStoreKey result = new DataStoreKey();
		result.setRequestCode(requestCode);
		// A sign-up reply keeps its text in messagesMap under the request code itself, so each new
		// sign-up message replaces the previous one.
		if(DentalAPI.SIGN_UP_REQUEST == requestCode){
			messagesMap.put(requestCode, String.valueOf(value.getValue()));
		}else if(DentalAPI.ARCHIVE_REQUEST == requestCode){
			result.setKey("Archive");
			resultMap.put(result, value);
		}else if(DentalAPI.CPD_CERTIFICATES_REQUEST == requestCode){
			result.setKey("CpdCertificates");
			resultMap.put(result, value);
		}else if(DentalAPI.CERTIFICATES_BY_YEAR_URL_REQUEST == requestCode){
			result.setKey("CpdCertificatesByYearLink");
			resultMap.put(result, value);
		}else if(DentalAPI.ARCHIVE_ITEM_PDF_REQUEST == requestCode){
			result.setKey("PDF");
			resultMap.put(result, value);
		}else if(DentalAPI.CERTIFICATES_BY_YEAR_REQUEST == requestCode){
			result.setKey("CpdCertificatesByYear");
			resultMap.put(result, value);
		}else if(DentalAPI.CPD_LOG_RECORDS_ITEM_REQUEST == requestCode){
			result.setKey("CpdCertificateItem");
			resultMap.put(result, value);
			
		}else if(DentalAPI.CPD_LOG_RECORDS_REQUEST == requestCode){
			result.setKey("CpdLogRecords");
			resultMap.put(result, value);
		}else if(DentalAPI.GET_TOPICS_REQUEST == requestCode){
			result.setKey("Topics");
			resultMap.put(result, value);
		}else if(DentalAPI.ADD_CPD_LOG_REQUEST == requestCode
				|| DentalAPI.UPDATE_CPD_LOG_REQUEST == requestCode){
			// Add and update replies share the "CpdLog" label, but each key still carries the
			// request code it was saved with.
			result.setKey("CpdLog");
			resultMap.put(result, value);
		}else if(DentalAPI.GET_USER_DATA == requestCode){
			result.setKey("UserData");
			resultMap.put(result, value);
		}else if(DentalAPI.GET_CERTIFICATE_PREVIEW == requestCode){
			result.setKey("CertifPreview");
			resultMap.put(result, value);
		}else if(DentalAPI.GET_TERMS == requestCode){
			result.setKey("Terms");
			resultMap.put(result,  value);
		}else if(DentalAPI.CPD_LOG_RECORDS_STATS_REQUEST == requestCode){
			result.setKey("CpdLogRecordsStats");
			resultMap.put(result,  value);
		}else if(DentalAPI.QR_CODE_REQUEST == requestCode){
			result.setKey("QR");
			resultMap.put(result,  value);
		}
		
		return result;
	}

	/**
	 * Topics, terms, stats records and QR results are removed as they are read, so a second load
	 * returns null. Other stored results stay until deleteResults. Unlisted codes return null.
	 */
	@Override
	public ParseResult load(DataStoreKey key) {

		// A listed code whose key has nothing stored, or whose entry was already removed, also
		// gives null, because HashMap.get returns null for an absent key.
		ParseResult result = null;
		if(DentalAPI.SIGN_UP_REQUEST == key.getRequestCode()){
			// Always builds a new StringResult, even when no sign-up message was saved.
			result = new StringResult(messagesMap.get(key.getRequestCode()));
		}else if(DentalAPI.ARCHIVE_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.CPD_CERTIFICATES_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.CERTIFICATES_BY_YEAR_URL_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.ARCHIVE_ITEM_PDF_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.CERTIFICATES_BY_YEAR_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.CPD_LOG_RECORDS_ITEM_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.CPD_LOG_RECORDS_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);

		}else if(DentalAPI.GET_TOPICS_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
			resultMap.remove(key);
		}else if(DentalAPI.ADD_CPD_LOG_REQUEST == key.getRequestCode()
				|| DentalAPI.UPDATE_CPD_LOG_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.GET_USER_DATA == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.GET_CERTIFICATE_PREVIEW == key.getRequestCode()){
			result = resultMap.get(key);
		}else if(DentalAPI.GET_TERMS == key.getRequestCode()){
			result = resultMap.get(key);
			resultMap.remove(key);
		}else if(DentalAPI.CPD_LOG_RECORDS_STATS_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
			resultMap.remove(key);
		}else if(DentalAPI.CPD_LOG_RECORDS_STATS_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
			resultMap.remove(key);
		}else if(DentalAPI.QR_CODE_REQUEST == key.getRequestCode()){
			result = resultMap.get(key);
			resultMap.remove(key);
		}
		
		return result;
	}
	
	
	/**
	 * Removes the entry for this key from the shared map, so the removal applies to every
	 * instance. Sign-up text in messagesMap is left alone, and a key with nothing stored is
	 * ignored.
	 */
	public void deleteResults(DataStoreKey key){
		
		resultMap.remove(key);
		
	}

}
