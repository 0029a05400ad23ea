/*
 * Holds one entry of a jobs reply. Every field is written through its setter, and the id is the
 * only value read back: callers pick a job out of the list by its id and hand the whole object to
 * deleteJob.
 */
package com.caldavik.android.cloudprint.http.cloudprint;

/**
 * A print job as the jobs reply describes it.
 */
public class Job {
    private String id;
    private String printerid;
    private String title;
    private String contentType;
    private String fileUrl;
    private String ticketUrl;
    /**
     * Times stay as the text the reply carried; nothing here parses or compares them.
     */
    private String createTime;
    private String updateTime;
    private String status;
    /**
     * An int field, so it reads as 0 until set, and an unset code cannot be told from a code of 0.
     */
    private int errorCode;
    private String message;
    private int numberOfPages;
    /**
     * The array passed in is kept as is, not copied, so later changes to that array show here too.
     */
    private String[] tags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrinterid(String printerid) {
        this.printerid = printerid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
