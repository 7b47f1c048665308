package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A schedule window. Every field except activityDays stays a raw string, with no date or time
 * parsing here.
 */
public class Scheduling {

    /**
     * An Integer, so it is null when the key is absent.
     */
    @Expose
    @SerializedName("activityDays")
    private Integer activityDays;
    @Expose
    @SerializedName("endDate")
    private String endDate;
    @Expose
    @SerializedName("repeats")
    private String repeats;
    @Expose
    @SerializedName("startDate")
    private String startDate;
    /**
     * Stored exactly as sent. Comparing these values means parsing them elsewhere.
     */
    @Expose
    @SerializedName("timeFrom")
    private String timeFrom;
    @Expose
    @SerializedName("timeTo")
    private String timeTo;

    /**
     * Gson fills fields through this constructor. Keys absent from the JSON leave fields null.
     */
    public Scheduling() {
    }

    /**
     * Returns activityDays
     * @return activityDays
     */
    public Integer getActivityDays() {
        return activityDays;
    }

    /**
     * Returns endDate
     * @return endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * Returns repeats
     * @return repeats
     */
    public String getRepeats() {
        return repeats;
    }

    /**
     * Returns startDate
     * @return startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * Returns timeFrom
     * @return timeFrom
     */
    public String getTimeFrom() {
        return timeFrom;
    }

    /**
     * Returns timeTo
     * @return timeTo
     */
    public String getTimeTo() {
        return timeTo;
    }

    /**
     * Sets activityDays
     * @param activityDays
     */
    public void setActivityDays(Integer activityDays) {
        this.activityDays = activityDays;
    }

    /**
     * Sets endDate
     * @param endDate
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Sets repeats
     * @param repeats
     */
    public void setRepeats(String repeats) {
        this.repeats = repeats;
    }

    /**
     * Sets startDate
     * @param startDate
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Sets timeFrom
     * @param timeFrom
     */
    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    /**
     * Sets timeTo
     * @param timeTo
     */
    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }
}
