/*
 * Holds one event record as a type and value pair, with its time kept in two forms, of which only
 * the text time carries Gson annotations.
 */
package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventLog {

    @Expose
    @SerializedName("time")
    private String time;

    /**
     * Not annotated, so a Gson instance that writes only exposed fields leaves it out; it stays 0
     * until setTimeMs is called.
     */
    private long timeMs;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("value")
    private String value;

    /**
     * Sets only type and value, so time is null and timeMs is 0 until their setters run.
     */
    public EventLog(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
