/*
 * Row type for the event table: one purchase event kept as JSON text, plus an upload state and a
 * creation time, read and written through plain accessors.
 */
package com.minovex.purchase_v3.db;

import java.util.UUID;

/**
 *
 * 事件表，iap事件缓存
 */
public class EventEntity {
    public static final String TABLE_NAME = "event";

    /**
     * Upload state values; the pending-row query returns only rows still at 0.
     */
    public static final int UPLOAD_STATE_INIT = 0;
    public static final int UPLOAD_STATE_SUCCESS = 1;

    /**
     * A new instance gets a random key, which callers may overwrite; saving replaces any row with
     * the same id.
     */
    private String eventId = UUID.randomUUID().toString();
    private String contentJson;
    private int uploadState;
    private long eventTime;

    public String getContentJson() {
        return contentJson;
    }

    public String getEventId() {
        return eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

}
