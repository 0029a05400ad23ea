/*
 * Client for the dental service's REST endpoints, built on the library's API class with a
 * DentalParser and a database save strategy. Each do method picks an HTTP verb, an endpoint URL
 * and a request code. Results reach the APICallbackListener tagged with that code. Several methods
 * share one URL and differ only in the code, so callers tell responses apart by code, not by
 * endpoint.
 */
package uk.org.pelvemex.dental.network;

import android.content.Context;

import com.caldavik.network.api.API;
import com.caldavik.network.api.APICallbackListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import uk.org.pelvemex.dental.network.model.certificate.CPDLog;

public class DentalAPI extends API {

	/**
	 * Read once at class load from the dental.api.url system property, falling back to the
	 * default; every endpoint URL below is built from it then, so changing the property afterwards
	 * has no effect.
	 */
	private static final String BASE_URL = System.getProperty("dental.api.url", "https://service.example/Api");

	/**
	 * Request codes must stay unique, since listeners switch on them to decide how to treat each
	 * response.
	 */
	public static final int LOGIN_REQUEST = 1;
	private static final String LOGIN_URL = BASE_URL
			+ "/Authentication/Login";

	public static final int SIGN_UP_REQUEST = 2;
	private static final String SIGN_UP_URL = BASE_URL
			+ "/Registration/SignUp";

	public static final int GET_USER_DATA = 19;
	private static final String GET_USER_DATA_URL = BASE_URL
			+ "/UserProfile";

	public static final int UPDATE_GDC = 18;
	private static final String UPDATE_GDC_URL = BASE_URL
			+ "/UserProfile/UpdateGDC";

	public static final int CPD_LOG_RECORDS_REQUEST = 3;
	/**
	 * Shares CPD_LOG_RECORDS_URL with CPD_LOG_RECORDS_REQUEST and CPD_CERTIFICATES_REQUEST; only
	 * this code lets the stats screen recognise its own response.
	 */
	public static final int CPD_LOG_RECORDS_STATS_REQUEST = 23;
	private static final String CPD_LOG_RECORDS_URL = BASE_URL
			+ "/CpdLogRecords";

	public static final int ARCHIVE_REQUEST = 4;
	private static final String ARCHIVE_URL = BASE_URL + "/Archive";

	public static final int REMIND_PASSWORD_REQUEST = 5;
	private static final String REMIND_PASSWORD_URL = BASE_URL
			+ "/RemindPassword";

	public static final int QR_CODE_REQUEST = 6;
	private static final String QR_CODE_URL = BASE_URL + "/QR/QqCodeContent";

	public static final int ARCHIVE_ITEM_PDF_REQUEST = 7;

	public static final int CPD_CERTIFICATES_REQUEST = 8;

	public static final int CERTIFICATES_BY_YEAR_URL_REQUEST = 9;
	private static final String CERTIFICATES_BY_YEAR_URL = BASE_URL
			+ "/UserCertificates/GetCertificatesByYear";

	public static final int CERTIFICATES_BY_YEAR_REQUEST = 10;

	public static final int CERTIFICATE_REQUEST = 11;

	public static final int CPD_LOG_RECORDS_ITEM_REQUEST = 12;

	public static final int ADD_CPD_LOG_REQUEST = 13;

	public static final int UPDATE_CPD_LOG_REQUEST = 14;
	
	public static final int GET_TOPICS_REQUEST = 15;
	private static final String TOPICS_URL = BASE_URL + "/Topics";
	
	public static final int UPLOAD_CERTIFICATE = 16;
	private static final String UPLOAD_CERTIFICATE_URL = BASE_URL + "/CPDLogCertificate";
	
	public static final int DELETE_CERTIFICATE = 17;
	
	public static final int GET_CERTIFICATE_PREVIEW = 20;
	
	public static final int DELETE_CPD_LOG = 21;
	
	public static final int GET_TERMS = 22;
	private static final String GET_TERMS_URL = BASE_URL + "/Terms";

	public DentalAPI(int commonPoolSize, APICallbackListener listener,
			Context context) {
		// Every instance gets a new DentalParser and save strategy, and the pool size and context
		// go straight to the base class.
		super(commonPoolSize, listener, new DentalParser(),
				new DentalDabataseSaveStrategy(), context);
	}

	public void doLogin(String login, String pwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login", login);
		params.put("password", pwd);
		executePostMethod(LOGIN_REQUEST, LOGIN_URL, params);
	}

	public void doSignUp(String login, String pwd, String gdcNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login", login);
		params.put("password", pwd);
		params.put("gdcNumber", gdcNumber);
		executePostMethod(SIGN_UP_REQUEST, SIGN_UP_URL, params);
	}

	public void doCpdLogRecords() {
		executeGetMethod(CPD_LOG_RECORDS_REQUEST, CPD_LOG_RECORDS_URL, null);
	}

	/**
	 * Same GET as doCpdLogRecords and doGetCPDCertificates; only the request code differs.
	 */
	public void doCpdLogRecordsForStats() {
		executeGetMethod(CPD_LOG_RECORDS_STATS_REQUEST, CPD_LOG_RECORDS_URL,
				null);
	}

	public void doGetArchive() {
		executeGetMethod(ARCHIVE_REQUEST, ARCHIVE_URL, null);
	}

	public void doRemindPassword(String email, String gdcNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("gdcNumber", gdcNumber);
		executePostMethod(REMIND_PASSWORD_REQUEST, REMIND_PASSWORD_URL, params);
	}

	public void doQrCode(String location) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("QrLocation", location);
		executePutMethod(QR_CODE_REQUEST, QR_CODE_URL, params);
	}

	public void doGetArchiveItemPDFUrl(long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id is sent as a string parameter on the archive URL rather than as a path segment,
		// unlike the other id-based calls.
		params.put("id", Long.toString(id));
		executeGetMethod(ARCHIVE_ITEM_PDF_REQUEST, ARCHIVE_URL, params);
	}

	public void doGetCPDCertificates() {
		executeGetMethod(CPD_CERTIFICATES_REQUEST, CPD_LOG_RECORDS_URL, null);
	}

	/**
	 * Builds the same URL as doGetCertificatesByYear, for example the year value 5 gives
	 * CERTIFICATES_BY_YEAR_URL + "/5"; the two differ only in request code.
	 */
	public void doGetCertificatesByYearLink(int year) {
		String url = new StringBuilder(CERTIFICATES_BY_YEAR_URL).append("/")
				.append(year).toString();
		executeGetMethod(CERTIFICATES_BY_YEAR_URL_REQUEST, url, null);
	}

	public void doGetCertificatesByYear(int year) {
		String url = new StringBuilder(CERTIFICATES_BY_YEAR_URL).append("/")
				.append(year).toString();
		executeGetMethod(CERTIFICATES_BY_YEAR_REQUEST, url, null);
	}

	public void doCpdLogRecordsItem(long id) {
		// Example: id 42 gives CPD_LOG_RECORDS_URL + "/42".
		String url = new StringBuilder(CPD_LOG_RECORDS_URL).append("/")
				.append(id).toString();
		executeGetMethod(CPD_LOG_RECORDS_ITEM_REQUEST, url, null);
	}

	public void doUpdateCpdLog(CPDLog cpdLog) {
		String url = new StringBuilder(CPD_LOG_RECORDS_URL).append("/")
				.append(cpdLog.getId()).toString();
		// Updates with PUT to the record's own path, while doAddCpdLog POSTs the same parameter
		// map to the collection URL.
		executePutMethod(UPDATE_CPD_LOG_REQUEST, url, cpdLog.getParams());
	}

	public void doAddCpdLog(CPDLog cpdLog) {
		executePostMethod(ADD_CPD_LOG_REQUEST, CPD_LOG_RECORDS_URL,
				cpdLog.getParams());
	}
	
	public void doGetTopics(){
		executeGetMethod(GET_TOPICS_REQUEST, TOPICS_URL, null);
	}
	
	public void doUploadCertificate(long logId, File file){
		Map<String, Object> params = new HashMap<String, Object>();
		// The file is sent under the key Certificate through the file-upload PUT, addressed by the
		// log id.
		params.put("Certificate", file);
		String url = new StringBuilder(UPLOAD_CERTIFICATE_URL).append("/")
				.append(logId).toString();
		executePutFileMethod(UPLOAD_CERTIFICATE, url, params);
	}
	
	public void doDeleteCertificate(long id){
		// Upload, delete and preview share the CPDLogCertificate path: upload appends the log id,
		// while delete and preview append the id passed in.
		String url = new StringBuilder(UPLOAD_CERTIFICATE_URL).append("/")
				.append(id).toString();
		executeDeleteMethod(DELETE_CERTIFICATE, url, null);
	}

	public void doUpdateGDC(String userName, String password, String memWord) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("GdcUsername", userName);
		params.put("GdcPassword", password);
		params.put("MemorableWord", memWord);
		// The three GDC credential values are sent as named parameters in a POST body.
		executePostMethod(UPDATE_GDC, UPDATE_GDC_URL, params);
	}

	public void doGetUserData() {
		executeGetMethod(GET_USER_DATA, GET_USER_DATA_URL, null);
	}
	
	public void doGetCertificate(long id){
		// Response code GET_CERTIFICATE_PREVIEW is one that ApiUtils.isFileData treats as file
		// data.
		String url = new StringBuilder(UPLOAD_CERTIFICATE_URL).append("/")
				.append(id).toString();
		executeGetMethod(GET_CERTIFICATE_PREVIEW, url, null);
	}
	
	public void doRemoveCPDLog(long id){
		String url = new StringBuilder(CPD_LOG_RECORDS_URL)
				.append("/").append(id).toString();
		// Removal uses DELETE on the record's own path, the same path doCpdLogRecordsItem reads
		// with GET.
		executeDeleteMethod(DELETE_CPD_LOG, url, null);
	}
	
	public void doGetTerms(){
		// GET_TERMS is also one of the request codes ApiUtils.isFileData treats as file data.
		executeGetMethod(GET_TERMS, GET_TERMS_URL, null);
	}

}
