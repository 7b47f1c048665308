package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A usage limit: for one app, or for the whole device when packageName is null.
 */
public class ApplicationControl {

    @Expose
    @SerializedName("packageName")
    private String packageName;

    /**
     * CONTROL_BY_TIME, CONTROL_BY_HOUR or BLOCK.
     */
    @Expose
    @SerializedName("controlType")
    private String controlType;

    /**
     * Minutes a day, for CONTROL_BY_TIME.
     */
    @Expose
    @SerializedName("timeLimit")
    private Integer timeLimit;

    /**
     * For CONTROL_BY_HOUR: 24 characters, '1' where the hour from 00 on is allowed.
     */
    @Expose
    @SerializedName("hours")
    private String hours;

    public String getPackageName() {
        return packageName;
    }

    public String getControlType() {
        return controlType;
    }

    public Integer getTimeLimit() {
        return timeLimit;
    }

    public String getHours() {
        return hours;
    }
}
