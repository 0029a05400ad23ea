package com.caldavik.android.cloudprint.http.cloudprint;

import android.util.Log;

import com.caldavik.android.cloudprint.http.CloudMultipartRequest;
import com.caldavik.android.cloudprint.http.ParserException;
import com.caldavik.android.cloudprint.http.URLResolver;
import com.caldavik.android.cloudprint.http.cloudprint.parser.JobsParser;
import com.caldavik.android.cloudprint.http.cloudprint.parser.SearchParser;
import com.caldavik.android.cloudprint.http.cloudprint.parser.SuccessParser;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Work with cloud is encapsulated.
 */
public class CloudManager {

    /**
     * {@link String} log tag name constant.
     */
    public static final String TAG = CloudManager.class.getSimpleName();

    /**
     * {@link String} Parameter to create new job.
     */
    private static final String PART_CAPABILITIES = "capabilities";
    /**
     * {@link String} Parameter to create new job.
     */
    private static final String DEFAULT_CAPABILITIES = "{\"capabilities\":[]}";
    /**
     * {@link String} Parameter to create new job.
     */
    private static final String PART_TITLE = "title";
    /**
     * {@link String} Parameter to delete job.
     */
    private static final String PART_DELETE_JOB_ID = "jobid";
    /**
     * {@link String} Parameter to create new job.
     */
    private static final String PART_PRINTER_ID = "printerid";
    /**
     * {@link String} Parameter to create new job.
     */
    private static final String PART_PRINTER_PROXY = "X-CloudPrint-Proxy";
    /**
     * {@link String} Parameter to create new job.
     */
    private static final String DEFAULT_TAG = "";
    /**
     * {@link String} Parameter to create new job.
     */
    private static final String PART_TAG = "tag";
    /**
     * {@link String} Parameter to create new job.
     */
    private static final String PART_CONTENT = "content";
    /**
     * List of printers.
     */
    private List<Printer> mPrinters;
    /**
     * Object for singleton realization.
     */
    private static CloudManager mInstance = new CloudManager();

    /**
     * Get instance of this class.
     *
     * @return CloudManager single instance
     */
    public static CloudManager getInstance() {
        // The instance is created when the class loads, so the printer cache is shared by all
        // callers.
        return mInstance;
    }

    /**
     * Singleton realization. Hide constructor.
     */
    private CloudManager() {
    }

    /**
     * Download device list from network, or return the cached one.
     *
     * @return a List of printers connected to device recorded in gCloud service
     * @throws ClientProtocolException Wrong protocol work
     * @throws IOException Net error
     * @throws ParserException Parsing error of input string
     */
    public List<Printer> getPrinterList()
            throws ClientProtocolException, IOException, ParserException {
        // Returns the cached list when one exists, so only the first call goes to the network.
        return getPrinterList(false);
    }

    /**
     * Update list of printers.
     *
     * @param update Check whether update needed.
     * @return a List of printers
     * @throws ClientProtocolException Wrong protocol work
     * @throws IOException Net error
     * @throws ParserException Parsing error of input string
     */
    public List<Printer> getPrinterList(
            boolean update)
            throws ClientProtocolException, IOException, ParserException {
        // Fetches when forced or never loaded. If the search fails, mPrinters keeps its previous
        // value, which may still be null.
        if (update || mPrinters == null) {
            CloudMultipartRequest multipartRequest =
                    new CloudMultipartRequest(URLResolver.getActionURL(URLResolver.ACTION_SEARCH));
            final SearchParser searchParser = new SearchParser();
            // The response code is ignored. Success is judged only by the parser, which is not
            // called at all for a non-200 response.
            multipartRequest.execute(searchParser);

            if (searchParser.isSuccess()) {
                mPrinters = searchParser.getResult();
            }
        }
        return mPrinters;
    }

    /**
     * Create job request.
     * 
     * @return a List of jobs for current user
     * @throws ClientProtocolException Wrong protocol work
     * @throws IOException Net error
     * @throws ParserException Parsing error of input string
     */
    public List<Job> getJobs()
            throws ClientProtocolException, IOException, ParserException {
        final CloudMultipartRequest multipartRequest =
                new CloudMultipartRequest(URLResolver.getActionURL(URLResolver.ACTION_JOBS));
        final JobsParser jobsParser = new JobsParser();
        multipartRequest.execute(jobsParser);
        // The parser's result is returned whether or not parsing succeeded.
        return jobsParser.getResult();
    }

    /**
     * Delete job request.
     *
     * @param job a Job to be deleted
     * @return true if job was successfully deleted
     * @throws ClientProtocolException Wrong protocol work
     * @throws IOException Net error
     * @throws ParserException Parsing error of input string
     */
    public boolean deleteJob(
            Job job)
            throws ClientProtocolException, IOException, ParserException {
        final CloudMultipartRequest multipartRequest = new CloudMultipartRequest(
                URLResolver.getActionURL(URLResolver.ACTION_DELETE_JOB));

        // The job id travels as a form part in the body, not as a URL parameter.
        multipartRequest.addPart(PART_DELETE_JOB_ID, job.getId());

        SuccessParser successParser = new SuccessParser();
        multipartRequest.execute(successParser);

        // A failure is logged only when the parser supplied a message.
        if (!successParser.isSuccess() && successParser.getErrorMessage() != null) {
            Log.e(TAG, successParser.getErrorMessage());
        }

        return successParser.isSuccess();
    }

    /**
     * Send file to Printer request.
     *
     * @param document a document that need to be sent to printer
     * @param printer a printer where the document will be sent
     * @return true if document was successfully printed
     * @throws ClientProtocolException Wrong protocol work
     * @throws IOException Net error
     * @throws ParserException Parsing error of input string
     */
    public boolean printDocument(
            CloudDocument document,
            Printer printer)
            throws ClientProtocolException, IOException, ParserException {
        final CloudMultipartRequest multipartRequest = new CloudMultipartRequest(URLResolver.getActionURL(URLResolver.ACTION_SUBMIT));

        // The string parts are sent in this order. Capabilities is an empty JSON list and the tag
        // is an empty string.
        multipartRequest.addPart(PART_TITLE, document.getTitle());
        multipartRequest.addPart(PART_CAPABILITIES, DEFAULT_CAPABILITIES);
        multipartRequest.addPart(PART_PRINTER_ID, printer.getId());
        // The proxy goes as a form part named "X-CloudPrint-Proxy", not as an HTTP header.
        multipartRequest.addPart(PART_PRINTER_PROXY, printer.getProxy());
        multipartRequest.addPart(PART_TAG, DEFAULT_TAG);
        // The file part is written after all the string parts.
        multipartRequest.attachDocument(PART_CONTENT, document);

        final SuccessParser successParser = new SuccessParser();
        multipartRequest.execute(successParser);

        return successParser.isSuccess();
    }
}
