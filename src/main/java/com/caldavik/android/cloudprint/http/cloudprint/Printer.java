/*
 * Holds one printer from a search reply. Setters fill every field; only the id, the display name
 * and the proxy can be read back. The search parser refuses a printer entry that has no proxy.
 */
package com.caldavik.android.cloudprint.http.cloudprint;

/**
 * A cloud printer as the search reply describes it.
 */
public class Printer {
    private String id;
    private String name;
    private String displayName;
    private String description;
    private String type;
    private String proxy;
    /**
     * Unlike the text status of a job, this status is an int, and it reads as 0 until set.
     */
    private int status;
    /**
     * Kept as the received text; nothing here compares it.
     */
    private String capsHash;
    private String createTime;
    private String updateTime;
    private String accessTime;
    /**
     * Counters are ints that read as 0 until set, so an unset count and a real 0 look the same.
     */
    private int numberOfDocuments;
    private int numberOfPages;
    /**
     * Kept as the array passed in, without copying; a printer entry with no tags still parses.
     */
    private String[] tags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCapsHash(String capsHash) {
        this.capsHash = capsHash;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public void setNumberOfDocuments(int numberOfDocuments) {
        this.numberOfDocuments = numberOfDocuments;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
