package com.caldavik.android.cloudprint.http.cloudprint;

import java.io.IOException;
import java.io.InputStream;

/**
 * A document supplies the bytes and Content-Type of one multipart file part. getBody must start
 * from the beginning on each call, since every request opens and closes its own stream.
 */
public interface CloudDocument {
    /**
     * Return an InputStream for reading bytes from this document. We accent
     * that every call to getBody start reading content of document from
     * beginning.
     *
     * @return an InputStream for reading bytes from this document
     * @throws IOException if the document cannot be read
     */
    InputStream getBody() throws IOException;

    /**
     * Returns content type in a format suitable for the "Content-Type" HTTP
     * header. <br>
     * For example, "image/png", "application/pdf".
     *
     * @return valid HTTP content type.
     */
    String getContentType();

    /**
     * Returns document human-readable title.
     *
     * @return the title
     */
    String getTitle();

}
