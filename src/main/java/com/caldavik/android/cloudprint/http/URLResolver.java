package com.caldavik.android.cloudprint.http;

/**
 * This class allow get actions with gCloudApplication.
 */
public class URLResolver {
    /**
     * {@link String} Method to initialize print operation.
     */
    public static final String ACTION_PRINTER = "/printer";
    /**
     * {@link String} Method to receive listed data.
     */
    public static final String ACTION_LIST = "/list";
    /**
     * {@link String} Method to receive printerList.
     */
    public static final String ACTION_SEARCH = "/search";
    /**
     * {@link String} Method to receive jobs.
     */
    public static final String ACTION_JOBS = "/jobs";
    /**
     * {@link String} Method to create new job.
     */
    public static final String ACTION_SUBMIT = "/submit";
    /**
     * {@link String} Method to delete Jobs.
     */
    public static final String ACTION_DELETE_JOB = "/deletejob";
    /**
     * {@link String} World revolve around this base url.
     */
    public static final String BASE_URL = System.getProperty("cloudprint.url", "https://www.google.com/cloudprint");
    /**
     * Boolean is test mode.
     */
    public static boolean test = true;

    /**
     * Should return full url to convert from base.
     *
     * @param action an identifier for service method.
     * @return String url
     */
    public static String getActionURL(
            String action) {
        return BASE_URL + action;
    }
}
