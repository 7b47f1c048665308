/*
 * Holds one Gson-mapped geofencing log entry: its id, the id of the rule it relates to, a
 * direction string and a creation time as both text and milliseconds.
 */
package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeofencingLog {

    @Expose
    @SerializedName("created_on")
    private String createdOn;

    @Expose
    @SerializedName("direction")
    private String direction;

    /**
     * Primitive int, so JSON without this key leaves it at 0 rather than null; the same holds for
     * id and timeMs below.
     */
    @Expose
    @SerializedName("geofencingRuleId")
    private int geofencingRuleId;

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Unlike EventLog and LocationLog, the millisecond time here is exposed and travels in the
     * JSON.
     */
    @Expose
    @SerializedName("timeMs")
    private long timeMs;

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDirection() {
        return direction;
    }

    public int getGeofencingRuleId() {
        return geofencingRuleId;
    }

    public int getId() {
        return id;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setGeofencingRuleId(int geofencingRuleId) {
        this.geofencingRuleId = geofencingRuleId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }
}
