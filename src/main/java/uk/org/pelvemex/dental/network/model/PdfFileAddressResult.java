/*
 * An immutable pair set once in the constructor; getValue returns the object itself.
 */
package uk.org.pelvemex.dental.network.model;

import com.caldavik.network.api.ParseResult;

/**
 * A file reply saved by APITransport: the saved file's path and the reply's content type.
 */
public class PdfFileAddressResult implements ParseResult {

	/**
	 * A file path, the form Utils.openPDF takes when it opens a PDF.
	 */
	private String fileName;
	private String contentType;

	public PdfFileAddressResult(String fileName, String contentType) {
		this.fileName = fileName;
		this.contentType = contentType;
	}

	@Override
	public Object getValue() {
		return this;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}
}
