/*
 * Holds one location fix with latitude, longitude, optional accuracy and its time, kept both as
 * milliseconds and as text built by DateUtils.formatDateTime.
 */
package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util.DateUtils;

public class LocationLog {

    @Expose
    @SerializedName("accuracy")
    private Float accuracy;

    @Expose
    @SerializedName("lat")
    private Double lat;

    @Expose
    @SerializedName("long")
    private Double lng;

    @Expose
    @SerializedName("time")
    private String time;

    /**
     * Not annotated, so a Gson instance that writes only exposed fields sends just the formatted
     * time string.
     */
    private long timeMs;

    public LocationLog() {
    }

    /**
     * Takes longitude before latitude; time is derived from timeMs only here, and setTime and
     * setTimeMs each change one field alone, so callers keep them matched.
     */
    public LocationLog(long timeMs, Double lng, Double lat) {
        this.timeMs = timeMs;
        this.time = DateUtils.formatDateTime(timeMs);
        this.lng = lng;
        this.lat = lat;
    }

    /**
     * Same as the constructor above but also stores accuracy; the three-argument form leaves
     * accuracy null.
     */
    public LocationLog(long timeMs, Double lng, Double lat, float accuracy) {
        this.timeMs = timeMs;
        this.time = DateUtils.formatDateTime(timeMs);
        this.lng = lng;
        this.lat = lat;
        this.accuracy = accuracy;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getTime() {
        return time;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }
}
