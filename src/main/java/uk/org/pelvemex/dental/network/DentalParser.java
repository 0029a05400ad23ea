/*
 * Turns server response bodies into typed results, chosen by request code. parse sends file-like
 * bodies and the terms body straight into a PdfFileAddressResult and leaves everything else to the
 * inherited parse. The parseJSONObject and parseJSONArray overrides dispatch on the request code
 * to private helpers that copy JSON fields into model objects. parseCPDLogItem and
 * parseArchiveData are reused by several of those paths, including QR scans. Absent fields fall
 * back to the org.json opt defaults of 0, false or an empty string.
 */
package uk.org.pelvemex.dental.network;

import com.caldavik.network.api.APIParseException;
import com.caldavik.network.api.APITransport;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.AbstractBaseJSONParser;
import com.caldavik.network.api.core.ListResult;
import com.caldavik.network.api.core.StringResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.org.pelvemex.dental.network.model.AddCpdLogResult;
import uk.org.pelvemex.dental.network.model.PdfFileAddressResult;
import uk.org.pelvemex.dental.network.model.archive.ArchiveItem;
import uk.org.pelvemex.dental.network.model.archive.ArchiveResult;
import uk.org.pelvemex.dental.network.model.archive.Author;
import uk.org.pelvemex.dental.network.model.archive.QualificationRecord;
import uk.org.pelvemex.dental.network.model.certificate.BaseCertificate;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.network.model.certificate.YearCertificates;
import uk.org.pelvemex.dental.network.model.topic.SubTopic;
import uk.org.pelvemex.dental.network.model.topic.Topic;
import uk.org.pelvemex.dental.network.model.userdata.GDCAccount;
import uk.org.pelvemex.dental.network.model.userdata.Subscription;
import uk.org.pelvemex.dental.network.model.userdata.UserData;
import uk.org.pelvemex.dental.network.model.userdata.UserType;
import uk.org.pelvemex.dental.utils.Utils;

public class DentalParser extends AbstractBaseJSONParser {

	/**
	 * These are the codes parseJSONArray handles: the archive as archive data, and the three CPD
	 * log record requests as CPD log records.
	 */
	@Override
	protected List<Integer> getArrayResponceList() {
		// Builds a new list on every call. It names the same four codes that parseJSONArray turns
		// into lists.
		List<Integer> result = new ArrayList<Integer>();
		result.add(DentalAPI.CPD_LOG_RECORDS_REQUEST);
		result.add(DentalAPI.CPD_LOG_RECORDS_STATS_REQUEST);
		result.add(DentalAPI.ARCHIVE_REQUEST);
		result.add(DentalAPI.CPD_CERTIFICATES_REQUEST);
		return result;
	}

	/**
	 * The terms reply reaches the save strategy as a PdfFileAddressResult, which load hands out
	 * once and then removes.
	 */
	@Override
	public ParseResult parse(int requestCode, String body, String contentType) throws APIParseException {
		// && binds tighter than ||, so GET_TERMS always skips JSON parsing. Other codes skip it only
		// when ApiUtils.isFileData is true and the content type maps to a file extension. The raw
		// body goes into PdfFileAddressResult.
		if(ApiUtils.isFileData(requestCode) && APITransport.getFileExtension(contentType) != null
				|| DentalAPI.GET_TERMS == requestCode){
			return new PdfFileAddressResult(body, contentType);
		}else{			
		return super.parse(requestCode, body, contentType);
		}
	}			
	
	@Override
	protected ParseResult parseJSONObject(int requestCode, JSONObject json) {
		// Stays null for any code not matched below, and for a QR reply whose parsing throws.
		ParseResult result = null;
		// Sign-up and password reminder both yield just the success text, or "" when the field is
		// absent.
		if(requestCode == DentalAPI.SIGN_UP_REQUEST){
			result = new StringResult(json.optString("successMessage"));
		}else if(requestCode == DentalAPI.REMIND_PASSWORD_REQUEST){
			result = new StringResult(json.optString("successMessage"));
		}else if(requestCode == DentalAPI.CERTIFICATES_BY_YEAR_URL_REQUEST){
			// The link request yields only the folder link, while CERTIFICATES_BY_YEAR_REQUEST
			// parses the link together with its certificates.
			result = new StringResult(json.optString("FolderLink"));
		}else if(requestCode == DentalAPI.CERTIFICATES_BY_YEAR_REQUEST){
			// Yields a one-element list. See parseCertificateList.
			result = parseCertificateList(json);
		}else if(requestCode == DentalAPI.CPD_LOG_RECORDS_ITEM_REQUEST){
			// A single log record object is parsed directly, without a list around it.
			result = parseCPDLogItem(json);
		}else if(requestCode == DentalAPI.GET_TOPICS_REQUEST){
			// Returns a ListResult of Topic objects read from the "topics" array.
			result = parseTopics(json);
		}else if(DentalAPI.ADD_CPD_LOG_REQUEST == requestCode
				|| requestCode == DentalAPI.UPDATE_CPD_LOG_REQUEST){
			result = parseCpdSuccessMessage(json);
		}else if(DentalAPI.GET_USER_DATA == requestCode){
			result = parseUserData(json);
		}else if(DentalAPI.QR_CODE_REQUEST == requestCode){
			// A missing "CpdLogRecord" object or "Lecture" array makes getJSONObject or
			// getJSONArray throw. The exception is printed and the result stays null.
			try {
				result = parseQRCode(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
	
	@Override
	protected ParseResult parseJSONArray(int requestCode, JSONArray json){
		
		// Starts as an empty list rather than null, so a code not matched here still yields an
		// empty ListResult.
		ListResult result = new ListResult();
		if(requestCode == DentalAPI.ARCHIVE_REQUEST){
			result = parseArchiveData(json);
		}else if(requestCode == DentalAPI.CPD_CERTIFICATES_REQUEST
				|| requestCode == DentalAPI.CPD_LOG_RECORDS_REQUEST
				|| requestCode == DentalAPI.CPD_LOG_RECORDS_STATS_REQUEST){
			result = parseCpdCertificates(json);
		}
		
		return result;
	}
	
	/**
	 * Copies the flat fields first, then the nested UserType and GdcAccount objects. Each nested
	 * object goes into its own model object, which is attached to the UserData that is returned.
	 */
	private ParseResult parseUserData(JSONObject json){
		UserData data = new UserData();
		data.setId(json.optLong("IdUser"));
		data.setTitle(json.optString("Title"));
		data.setFName(json.optString("FirstName"));
		data.setMName(json.optString("MiddleName"));
		data.setLName(json.optString("LastName"));
		data.setGdcNumber(json.optString("GDCNumber"));
		data.setEmail(json.optString("ContactEmailAddress"));
		data.setBusAddress1(json.optString("BusinessAddress1"));
		data.setBusAddress2(json.optString("BusinessAddress2"));
		data.setBusCity(json.optString("BusinessCity"));
		data.setBusPhone(json.optString("BusinessPhone"));
		data.setMobilePhone(json.optString("MobilePhone"));
		data.setBusPostCode(json.optString("BusinessPostCode"));
		data.setCredits(json.optInt("Credits"));
		
		// Hours and the time interval are read with optInt, so a missing or non-numeric value
		// becomes 0.
		JSONObject userTypeJson = json.optJSONObject("UserType");
		UserType type = new UserType();
		type.setId(userTypeJson.optLong("IdUserType"));
		type.setName(userTypeJson.optString("Name"));
		type.setTotalHours(userTypeJson.optInt("TotalHours"));
		type.setVerifiedHours(userTypeJson.optInt("VerifiedHours"));
		type.setUnVerifiedHours(userTypeJson.optInt("UnverifiedHours"));
		type.setTimeInterval(userTypeJson.optInt("TimeInterval"));
		type.setStartDate(userTypeJson.optString("StartDate"));
		type.setEndDate(userTypeJson.optString("EndDate"));
		data.setUserType(type);
		
		// the subscription is not read from the response
		Subscription subscription = new Subscription();
		data.setSubscription(subscription);
		GDCAccount gdcAccount = new GDCAccount();
		JSONObject gdcAccountObject = json.optJSONObject("GdcAccount");
		gdcAccount.setGdcUserName(gdcAccountObject.optString("GdcUserName"));
		gdcAccount.setGdcPassword(gdcAccountObject.optString("GdcPassword"));
		gdcAccount.setTotalVerifiedHours(gdcAccountObject.optInt("TotalVerifiedHours"));
		gdcAccount.setTotalNonVerifiedHours(gdcAccountObject.optInt("TotalNonVerifiedHours"));
		gdcAccount.setAutoSend(gdcAccountObject.optBoolean("AutoSend"));
		gdcAccount.setMemorableWord(gdcAccountObject.optString("MemorableWord"));
		gdcAccount.setCpdYearStart(gdcAccountObject.optInt("CpdYearStart"));
		gdcAccount.setCpdYearEnd(gdcAccountObject.optInt("CpdYearEnd"));
		data.setGdcAccount(gdcAccount);
		return data;
	}
	
	private ParseResult parseCpdSuccessMessage(JSONObject json){

		// Add and update replies both end up here. A reply without "id" gives an id of 0, and one
		// without "successMessage" gives an empty message.
		AddCpdLogResult result = new AddCpdLogResult();
		result.setId(json.optLong("id"));								  
		result.setMessage(json.optString("successMessage"));
		return result;
	}

	/**
	 * Gives a ListResult holding exactly one YearCertificates. For example, a FolderLink with
	 * three entries under "certificates" yields a list of size one whose item holds three
	 * certificates, in array order.
	 */
	private ParseResult parseCertificateList(JSONObject json){
		ListResult result = new ListResult();
		YearCertificates item = new YearCertificates();
		item.setLink(json.optString("FolderLink"));
		JSONArray array = json.optJSONArray("certificates");
		int size = array.length();
		for(int i = 0; i < size; i++){
			JSONObject obj = array.optJSONObject(i);
			BaseCertificate certificate = new BaseCertificate();
			certificate.setLink(obj.optString("Link"));
			certificate.setId(obj.optLong("CertificateId"));
			certificate.setName(obj.optString("Name"));
			item.addCertificate(certificate);
		}
		result.add(item);
		return result;
	}
	
	/**
	 * Keeps only entries that are not modules and that carry an "archiveItem" object, so the list
	 * can be shorter than the input. Of three entries where one has isModule true and one lacks
	 * archiveItem, only one ArchiveResult comes back.
	 */
	private ListResult parseArchiveData(JSONArray json){
		ListResult result = new ListResult();
		int size = json.length(); 
		for(int i = 0; i < size; i++){
			JSONObject obj = json.optJSONObject(i);
			ArchiveResult item = new ArchiveResult();
			// isModule defaults to false when absent, so an entry without the flag counts as a
			// non-module.
			item.setModule(obj.optBoolean("isModule", false));
			JSONObject jsonArchItem = obj.optJSONObject("archiveItem");

			// entries flagged as modules are skipped
			if(jsonArchItem != null && item.isModule() != true){
				ArchiveItem archItem = new ArchiveItem();
				archItem.setIdUserModule(jsonArchItem.optLong("IdUserModule"));
				archItem.setValidated(jsonArchItem.optBoolean("IsValidated"));
				archItem.setValidateModuleDate(jsonArchItem.optString("ValidateModuleDate"));
				archItem.setLastOpened(jsonArchItem.optString("LastOpened"));
				archItem.setUserModuleStatus(jsonArchItem.optString("UserModuleStatus"));
				archItem.setId(jsonArchItem.optLong("Id"));
				archItem.setTitle(jsonArchItem.optString("Title"));
				archItem.setTopic(jsonArchItem.optString("Topic"));
				archItem.setSubTopic(jsonArchItem.optString("SubTopic"));
				archItem.setLocation(jsonArchItem.optString("Location"));
				archItem.setHasArticleFileName(jsonArchItem.optBoolean("isHasArticleFileName"));
				archItem.setArticleFileName(jsonArchItem.optString("articleFileName"));
				archItem.setIdTopic(jsonArchItem.optLong("idTopic"));
				// Module and its Author are optional. When either object is absent, the matching
				// setter is never called and the item is still kept.
				JSONObject jsonModule = jsonArchItem.optJSONObject("Module");
				if(jsonModule != null){
					uk.org.pelvemex.dental.network.model.archive.Module module = new uk.org.pelvemex.dental.network.model.archive.Module();
					module.setIdModule(jsonModule.optLong("IdModule"));
					module.setCreateDate(jsonModule.optString("CreateDate"));
					module.setFlag(jsonModule.optString("Flag"));
					module.setRating(jsonModule.optInt("Rating"));
					module.setFree(jsonModule.optBoolean("IsFree"));
					module.setTitle(jsonModule.optString("Title"));
					module.setIdTopic(jsonModule.optLong("IdTopic"));
					module.setIdSubTopic(jsonModule.optLong("IdSubTopic"));
					module.setLevel(jsonModule.optInt("Level"));
					module.setContainText(jsonModule.optBoolean("IsContainText"));
					module.setContainAudio(jsonModule.optBoolean("IsContainAudio"));
					module.setContainVideo(jsonModule.optBoolean("IsContainVideo"));
					module.setObjectives(jsonModule.optString("Objectives"));
					module.setStatus(jsonModule.optString("Status"));
					JSONObject jsonAuthor = jsonModule.optJSONObject("Author");
					if(jsonAuthor != null){
						Author author = new Author();
						author.setIdAuthor(jsonAuthor.optLong("IdAuthor"));
						author.setAuthorName(jsonAuthor.optString("AuthorName"));
						author.setSpecialInterestRecord(jsonAuthor.optString("SpecialInterestRecord"));
						JSONArray jsonRecords = jsonAuthor.optJSONArray("QualificationRecords");
						// An absent QualificationRecords array leaves the author with no records
						// added.
						if(jsonRecords != null){
							int recSize = jsonRecords.length();
							for(int j = 0; j < recSize; j++){
								JSONObject jsonRec = jsonRecords.optJSONObject(j);
								QualificationRecord record = new QualificationRecord();
								record.setDate(jsonRec.optString("Date"));
								record.setInstitution(jsonRec.optString("Institution"));
								record.setQualification(jsonRec.optString("Qualification"));
								record.setExtraInformation(jsonRec.optString("ExtraInformation"));
								author.addQualificationRecord(record);
							}
						}
						module.setAuthor(author);
					}
					archItem.setModule(module);
				}
				item.setItem(archItem);
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Returns topics in array order, each holding its sub-topics in array order. The sub-topic
	 * name is read from "NameSubtopic", not "Name".
	 */
	private ListResult parseTopics(JSONObject obj){
		ListResult listResult = new ListResult();
		JSONArray jsonRecords = obj.optJSONArray("topics");
		int size = jsonRecords.length();
		for(int i = 0; i < size; i++){
			JSONObject jsonTop = jsonRecords.optJSONObject(i);
			Topic topic = new Topic();
			topic.setId(jsonTop.optLong("IdTopic"));
			topic.setName(jsonTop.optString("Name"));
			topic.setCore(jsonTop.optBoolean("IsCore"));
			topic.setIconName(jsonTop.optString("IconName"));
			JSONArray jsonSubTop = jsonTop.optJSONArray("SubTopics");
			for(int j = 0; j < jsonSubTop.length(); j++){
				JSONObject jsonSub = jsonSubTop.optJSONObject(j);
				SubTopic subTopic = new SubTopic();
				subTopic.setId(jsonSub.optLong("IdSubTopic"));
				subTopic.setName(jsonSub.optString("NameSubtopic"));
				topic.addSubTopic(subTopic);
			}
			listResult.add(topic);
		}
		return listResult;
	}
	
	/**
	 * Produces one CPDLog per array element, in the same order, so a four-element array gives a
	 * four-item list.
	 */
	private ListResult parseCpdCertificates(JSONArray json){
		ListResult result = new ListResult();
		int size = json.length();
		for(int i = 0; i < size; i++){
			JSONObject obj = json.optJSONObject(i);
			result.add(parseCPDLogItem(obj));
		}
		return result;
	}
	
	/**
	 * Shared by the log item request, the array codes and QR scans. Every field is optional and
	 * defaults to 0, false or "".
	 */
	private CPDLog parseCPDLogItem(JSONObject obj){
		CPDLog item = new CPDLog();
		item.setId(obj.optLong("Id"));
		item.setCpdType(obj.optString("CPDType"));
		item.setCore(obj.optBoolean("IsCore"));
		item.setMinutes(obj.optInt("Minutes"));
		item.setSubTopic(obj.optString("SubTopic"));
		item.setTopic(obj.optString("Topic"));
		item.setDate(obj.optString("Date"));
		item.setDateForStatistic(obj.optString("DateForStatistic"));
		item.setProvider(obj.optString("Provider"));
		item.setLocation(obj.optString("Location"));
		item.setNotes(obj.optString("Notes"));
		item.setSystemRecord(obj.optBoolean("IsSystemRecord"));
		item.setVerified(obj.optBoolean("IsVerified"));
		item.setTitle(obj.optString("Title"));
		// Keys are matched by exact case. Most are capitalised, but "imageUri" and
		// "isHasCertificate" start in lower case.
		item.setImageUri(obj.optString("imageUri"));
		item.setHasCertificate(obj.optBoolean("isHasCertificate"));
		return item;
	}
	
	/**
	 * IsCpdLogRecord defaults to false, so a reply without the flag is treated as a lecture. A CPD
	 * record yields a single CPDLog. A lecture yields the ListResult from parseArchiveData, with
	 * the same module and archiveItem filtering.
	 */
	private ParseResult parseQRCode(JSONObject json) throws JSONException {
		ParseResult result;
		if (json.optBoolean("IsCpdLogRecord")) {
			result = parseCPDLogItem(json.getJSONObject("CpdLogRecord"));
		} else {
			// Runs before the "Lecture" array is read, so it fires even when that read throws.
			Utils.getLectureScanCompleteListener().isScanComplete();
			result = parseArchiveData(json.getJSONArray("Lecture"));
		}
		return result;
	}

}
