/*
 * Holds constants and helpers shared by the network layer: file extensions, MIME types, a map from
 * MIME type to extension, the Content-Type header name and a folder name. isFileData picks out
 * request codes whose responses are files rather than parsed data.
 */
package uk.org.pelvemex.dental.network;

import java.util.HashMap;
import java.util.Map;

public class ApiUtils {
	
	public static class FileExtensions{
		public static final String PDF = ".pdf";
		public static final String BMP = ".bmp";
		public static final String PNG = ".png";
		public static final String TIFF = ".tiff";
		public static final String JPEG = ".jpg";
	}
	
	public static class ContentTypes{
		public static final String PDF_CONTENT_TYPE = "application/pdf";
		public static final String BMP_CONTENT_TYPE = "image/bmp";
		public static final String PNG_CONTENT_TYPE = "image/png";
		public static final String TIFF_CONTENT_TYPE = "image/tiff";
		public static final String JPEG_CONTENT_TYPE = "image/jpeg";
	}
	
	/**
	 * Double-brace initialisation makes an anonymous HashMap subclass, which is why it declares
	 * serialVersionUID. Keys must match these exact MIME strings; any other type, including one
	 * with parameters appended, gets null.
	 */
	private static final Map<String, String> contentTypes = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put(ContentTypes.PDF_CONTENT_TYPE, FileExtensions.PDF);
			put(ContentTypes.BMP_CONTENT_TYPE, FileExtensions.BMP);
			put(ContentTypes.PNG_CONTENT_TYPE, FileExtensions.PNG);
			put(ContentTypes.TIFF_CONTENT_TYPE, FileExtensions.TIFF);
			put(ContentTypes.JPEG_CONTENT_TYPE, FileExtensions.JPEG);
		}
		
	};
	
	public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
	public static final String DENTAL_CPD_FOLDER = "DentalCPD";
	
	/**
	 * True for exactly three codes: the archive item, certificate preview and terms requests.
	 */
	public static boolean isFileData(int requestCode){
		return requestCode == DentalAPI.ARCHIVE_ITEM_PDF_REQUEST || requestCode == DentalAPI.GET_CERTIFICATE_PREVIEW
				|| requestCode == DentalAPI.GET_TERMS;
	}
	
	/**
	 * Returns the shared map itself, so any change a caller makes is seen by every later caller.
	 */
	public static Map<String, String> getContentTypes(){
		return contentTypes;
	}

}
