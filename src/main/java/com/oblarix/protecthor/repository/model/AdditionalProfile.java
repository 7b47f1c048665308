package com.oblarix.protecthor.repository.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sub-profile of a device config: call rules that apply while one of its schedules runs.
 */
public class AdditionalProfile {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("trackCalls")
    private Boolean trackCalls;

    @Expose
    @SerializedName("phoneNumberRule")
    private String phoneNumberRule;

    @Expose
    @SerializedName("schedulings")
    private List<Scheduling> schedulings;

    @Expose
    @SerializedName("phoneNumberRules")
    private List<PhoneNumberRule> phoneNumberRules;

    public String getStatus() {
        return status;
    }

    public Boolean getTrackCalls() {
        return trackCalls;
    }

    public String getPhoneNumberRule() {
        return phoneNumberRule;
    }

    public List<Scheduling> getSchedulings() {
        return schedulings;
    }

    public List<PhoneNumberRule> getPhoneNumberRules() {
        return phoneNumberRules;
    }
}
