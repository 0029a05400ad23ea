package com.caldavik.android.cloudprint.http;

import com.caldavik.android.cloudprint.auth.AuthManager;
import com.caldavik.android.cloudprint.http.cloudprint.CloudDocument;
import com.caldavik.android.cloudprint.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * This class make work for all operation related from cloud.
 */
public class CloudMultipartRequest {
    /**
     * json type of response.
     */
    public final static String RESPONSE_TYPE_JSON = "json";
    /**
     * xml type of response.
     */
    public final static String RESPONSE_TYPE_XML = "xml";
    /**
     * text type of response.
     */
    public final static String RESPONSE_TYPE_TEXT = "text";
    /**
     * Size of buffer used to copy document content.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Query parameter selecting the response type.
     */
    private static final String OUT_PARAM = "?out=";
    /**
     * End line.
     */
    private static final String endLine = "\r\n";
    /**
     * Multipart boundary.
     */
    private static final String mBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
    /**
     * Content type of the message body.
     */
    private static final String mMultipart = "multipart/form-data; boundary=" + mBoundary;
    /**
     * TAG.
     */
    public static final String TAG = CloudMultipartRequest. class.getSimpleName();


    /**
     * {@link String} request url.
     */
    private String mUrl;
    /**
     * Url query parameters.
     */
    private Map<String, String> mParameters = new LinkedHashMap<String, String>();
    /**
     * Request headers.
     */
    private Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /**
     * Attached documents.
     */
    private Map<String, CloudDocument> mDocuments = new LinkedHashMap<String, CloudDocument>();
    /**
     * String parts of the message body.
     */
    private Map<String, String> mStringEntities = new LinkedHashMap<String, String>();


    /**
     * Basic constructor.
     *
     * @param url url for requests
     */
    public CloudMultipartRequest(String url) {
        // Every request URL gets "?out=json" appended, so the given url must not have its own
        // query string. For example, ".../search" becomes ".../search?out=json".
        final StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append(OUT_PARAM).append(RESPONSE_TYPE_JSON);
        mUrl = urlBuilder.toString();
    }

    /**
     * @param key {@link String} parameter name
     * @param value {@link String} parameter value
     */
    public void addParameter(String key, String value) {
        // Linked maps keep insertion order, so parameters, headers and parts go out in the order
        // they were added. A repeated key replaces the value but keeps its first position.
        mParameters.put(key, value);
    }

    /**
     * @param key {@link String} header name
     * @param value {@link String} header value
     */
    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * Add part of message to main message body.
     *
     * @param name String
     * @param part String
     */
    public void addPart(String name, String part) {
        mStringEntities.put(name, part);
    }

    /**
     * Add document to message body.
     *
     * @param tag key for document to store in hashMap.
     * @param document the attached document to send.
     */
    public void attachDocument(String tag, CloudDocument document) {
        mDocuments.put(tag, document);
    }

    /**
     * Creates new connection and executing request by cloudPrint for parsing.
     *
     * @return int for response code
     * @throws ClientProtocolException BY BROKEN PROTOCOL
     * @throws IOException BROKEN FILE
     * @param parcer {@link ResponceParcer} parser of the response
     * @throws ParserException parsing exception.
     */
    public int execute(ResponceParcer parcer)
            throws ClientProtocolException, IOException, ParserException {
        final AuthManager authManager = AuthManager.getInstance();
        // The token is read when the request runs, so a login must have completed before execute
        // is called.
        final String authToken = authManager.getAuthToken();

        if (!mParameters.isEmpty()) {
            // This rewrites mUrl in place, adding each pair as "&key=value" after "?out=json".
            // Keys and values are URL-encoded as UTF-8.
            fillParameters();
        }
        URL url = new URL(mUrl);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestProperty("Authorization", "GoogleLogin auth=" + authToken);
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent"));
        conn.setRequestMethod("POST");
        // The boundary named here must match the delimiters written into the body below.
        conn.setRequestProperty("Content-Type", mMultipart);

        // Custom headers are set after the defaults, so a header with the same name replaces
        // Authorization, User-Agent or Content-Type.
        if (!mHeaders.isEmpty()) {
            fillHeaders(conn);
        }

        // Output must be enabled before connect and before getOutputStream, or the body cannot be
        // written.
        conn.setDoOutput(true);
        conn.setDoInput(true);

        conn.connect();

        OutputStream os = conn.getOutputStream();

        // String parts are always written before documents.
        if (!mStringEntities.isEmpty()) {
            fillEntries(os);
        }

        if (!mDocuments.isEmpty()) {
            fillDocuments(os);
        }

        // This ends the last part and writes the closing "--boundary--" line. With no parts, the
        // body is only this line.
        os.write(endLine.getBytes());
        os.write(("--" + mBoundary + "--" + endLine).getBytes());
        os.flush();
        os.close();

        int code = conn.getResponseCode();

        InputStream response = null;

        // Only a 200 response is read and parsed. For any other code the parser is never called
        // and keeps its initial state, so callers must check the returned code or the parser.
        if (HttpURLConnection.HTTP_OK == code) {
            response = conn.getInputStream();
        }

        if (response != null) {
            String result = Utility.getStringFromStream(conn.getInputStream());
            response.close();
            parcer.parse(result);
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append("{\"success\": ").append(false).append(",")
                    .append("\"message\": ").append(conn.getResponseMessage())
                    .append("}");
            sb.toString();
        }
        conn.disconnect();
        return code;
    }

    /**
     * @param conn {@link HttpURLConnection} request<br>
     * add neadful properties to request.
     */
    private void fillHeaders(HttpURLConnection conn) {
        for (Map.Entry<String, String> item : mHeaders.entrySet()) {
            conn.setRequestProperty(item.getKey(), item.getValue());
        }
    }

    /**
     * Add parameters to Url.
     */
    private void fillParameters() throws UnsupportedEncodingException {
        final StringBuilder urlBuilder = new StringBuilder(mUrl);
        for (Map.Entry<String, String> item : mParameters.entrySet()) {
            urlBuilder.append("&")
            .append(URLEncoder.encode(item.getKey(), "UTF-8")).append("=")
            .append(URLEncoder.encode(item.getValue(), "UTF-8"));
        }
        mUrl = urlBuilder.toString();
    }

    /**
     * Writes string parts into the multipart body.
     *
     * @param os {@link OutputStream} request body stream
     * @throws IOException BROKEN STREAM
     */
    private void fillEntries(OutputStream os)
            throws IOException {
        // Each part is CRLF, "--boundary", CRLF, a disposition header, a blank line, then the
        // value. The value's trailing CRLF comes from the next delimiter. Text is encoded with the
        // platform default charset.
        for (String key : mStringEntities.keySet()) {
            os.write((endLine + "--" + mBoundary + endLine).getBytes());
            os.write(("Content-Disposition: form-data; name=\"" + key + "\"" + endLine).getBytes());
            os.write(endLine.getBytes());
            os.write(mStringEntities.get(key).getBytes());
        }
    }

    /**
     * Writes attached documents into the multipart body.
     *
     * @param os {@link OutputStream} request body stream
     * @throws IOException broken message
     */
    private void fillDocuments(OutputStream os)
            throws IOException {
        for (Map.Entry<String, CloudDocument> entry : mDocuments.entrySet()) {
            CloudDocument doc = entry.getValue();

            os.write((endLine + "--" + mBoundary + endLine).getBytes());
            // The filename is built from the current time, not from the document title.
            os.write(("Content-Disposition: form-data; "
                + "name=\"" + entry.getKey() + "\"; "
                + "filename=\"file_" + System.currentTimeMillis() + "\"" + endLine).getBytes());
            os.write(("Content-Type: " + doc.getContentType() + endLine + endLine).getBytes());

            InputStream input = doc.getBody();
            final byte[] bytes = new byte[BUFFER_SIZE];
            int counter = 0;
            // read may fill less than the buffer, so only counter bytes are written. -1 marks the
            // end of the document.
            while ((counter = input.read(bytes)) != -1) {
                os.write(bytes, 0, counter);
            }
            input.close();
        }
    }
}
