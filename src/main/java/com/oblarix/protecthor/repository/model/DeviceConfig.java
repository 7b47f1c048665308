package com.oblarix.protecthor.repository.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceConfig {

    /**
     * The JSON key is "subProfile", not the field name. Renaming the field is harmless, but
     * changing the annotation breaks parsing.
     */
    @Expose
    @SerializedName("subProfile")
    private AdditionalProfile additionalProfile;

    @Expose
    @SerializedName("applicationControlOn")
    private Boolean applicationControlOn;

    @Expose
    @SerializedName("batteryWarnLevel")
    private Integer batteryWarnLevel;

    @Expose
    @SerializedName("download")
    private List<Download> download;

    @Expose
    @SerializedName("location_update_distance")
    private Integer locationUpdateDistance;

    /**
     * This is a Long while the other interval fields are Integer, so the JSON value may exceed the
     * int range.
     */
    @Expose
    @SerializedName("location_update_time")
    private Long locationUpdateTime;

    @Expose
    @SerializedName("log_update_time")
    private Integer logUpdateTime;

    @Expose
    @SerializedName("statusBar")
    private Boolean statusBar;

    /**
     * Starts as null, not an empty list. A payload without this key leaves it null, and callers
     * must check before iterating.
     */
    @Expose
    @SerializedName("phoneNumberRules")
    private List<PhoneNumberRule> phoneNumberRules = null;

    @Expose
    @SerializedName("smsAlertRules")
    private List<SmsAlertRule> smsAlertRules = null;

    @Expose
    @SerializedName("applicationControls")
    private List<ApplicationControl> applicationControls = null;

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("trackSMS")
    private Boolean trackSMS;

    @Expose
    @SerializedName("trackCalls")
    private Boolean trackCalls;

    @Expose
    @SerializedName("trackGeolocation")
    private Boolean trackGeolocation;

    @Expose
    @SerializedName("trackEvents")
    private Boolean trackEvents;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("public")
    private Boolean _public;

    @Expose
    @SerializedName("clientId")
    private Integer clientId;

    @Expose
    @SerializedName("phoneNumberRule")
    private String phoneNumberRule;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * This is a primitive, so it reads false when the JSON has no "wifi" key or the constructor is
     * not used. The other flags stay null in that case.
     */
    @Expose
    @SerializedName("wifi")
    private boolean wifi;

    /**
     * Gson uses this no-arg constructor, so every field absent from the JSON keeps its default.
     */
    public DeviceConfig() {
    }

    /**
     * @param id
     * @param name
     * @param trackSMS
     * @param trackCalls
     * @param trackGeolocation
     * @param status
     * @param _public
     * @param clientId
     * @param phoneNumberRule
     * @param createdAt
     * @param updatedAt
     * @param trackEvents
     * @param phoneNumberRules
     * @param smsAlertRules
     * @param wifi
     */
    public DeviceConfig(Integer id, String name, Boolean trackSMS, Boolean trackCalls, Boolean trackGeolocation, Boolean trackEvents, String status, Boolean _public, Integer clientId, String phoneNumberRule, String createdAt, String updatedAt, List<PhoneNumberRule> phoneNumberRules, List<SmsAlertRule> smsAlertRules, Boolean wifi) {
        // This constructor does not set subProfile, applicationControlOn, batteryWarnLevel,
        // download, the location and log intervals, statusBar or applicationControls. Those stay
        // null.
        this.id = id;
        this.name = name;
        this.trackSMS = trackSMS;
        this.trackCalls = trackCalls;
        this.trackGeolocation = trackGeolocation;
        this.trackEvents = trackEvents;
        this.status = status;
        this._public = _public;
        this.clientId = clientId;
        this.phoneNumberRule = phoneNumberRule;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.phoneNumberRules = phoneNumberRules;
        this.smsAlertRules = smsAlertRules;
        // A null Boolean passed here throws NullPointerException when it is unboxed into the
        // primitive field.
        this.wifi = wifi;
    }

    /**
     * Returns additionalProfile
     * @return additionalProfile
     */
    public AdditionalProfile getAdditionalProfile() {
        return additionalProfile;
    }

    /**
     * Returns applicationControlOn
     * @return applicationControlOn
     */
    public Boolean getApplicationControlOn() {
        return applicationControlOn;
    }

    /**
     * Returns applicationControls
     * @return applicationControls
     */
    public List<ApplicationControl> getApplicationControls() {
        return applicationControls;
    }

    /**
     * Returns batteryWarnLevel
     * @return batteryWarnLevel
     */
    public Integer getBatteryWarnLevel() {
        return batteryWarnLevel;
    }

    /**
     * Returns clientId
     * @return clientId
     */
    public Integer getClientId() {
        return clientId;
    }

    /**
     * Returns createdAt
     * @return createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns download
     * @return download
     */
    public List<Download> getDownload() {
        return download;
    }

    /**
     * Returns id
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Returns locationUpdateDistance
     * @return locationUpdateDistance
     */
    public Integer getLocationUpdateDistance() {
        return locationUpdateDistance;
    }

    /**
     * Returns locationUpdateTime
     * @return locationUpdateTime
     */
    public Long getLocationUpdateTime() {
        return locationUpdateTime;
    }

    /**
     * Returns logUpdateTime
     * @return logUpdateTime
     */
    public Integer getLogUpdateTime() {
        return logUpdateTime;
    }

    /**
     * Returns name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns phoneNumberRule
     * @return phoneNumberRule
     */
    public String getPhoneNumberRule() {
        return phoneNumberRule;
    }

    /**
     * Returns phoneNumberRules
     * @return phoneNumberRules
     */
    public List<PhoneNumberRule> getPhoneNumberRules() {
        return phoneNumberRules;
    }

    /**
     * Returns _public
     * @return _public
     */
    public Boolean getPublic() {
        // Returns the same field as get_public().
        return _public;
    }

    /**
     * Returns smsAlertRules
     * @return smsAlertRules
     */
    public List<SmsAlertRule> getSmsAlertRules() {
        return smsAlertRules;
    }

    /**
     * Returns status
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returns statusBar
     * @return statusBar
     */
    public Boolean getStatusBar() {
        return statusBar;
    }

    /**
     * Returns trackCalls
     * @return trackCalls
     */
    public Boolean getTrackCalls() {
        return trackCalls;
    }

    /**
     * Returns trackEvents
     * @return trackEvents
     */
    public Boolean getTrackEvents() {
        return trackEvents;
    }

    /**
     * Returns trackGeolocation
     * @return trackGeolocation
     */
    public Boolean getTrackGeolocation() {
        return trackGeolocation;
    }

    /**
     * Returns trackSMS
     * @return trackSMS
     */
    public Boolean getTrackSMS() {
        return trackSMS;
    }

    /**
     * Returns updatedAt
     * @return updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns wifi
     * @return wifi
     */
    public Boolean getWifi() {
        return wifi;
    }

    /**
     * Returns _public
     * @return _public
     */
    public Boolean get_public() {
        // Returns the same field as getPublic(), so both names always agree.
        return _public;
    }

    /**
     * Sets additionalProfile
     * @param additionalProfile
     */
    public void setAdditionalProfiles(AdditionalProfile additionalProfile) {
        // This is the only setter for the "subProfile" field.
        this.additionalProfile = additionalProfile;
    }

    /**
     * Sets applicationControlOn
     * @param applicationControlOn
     */
    public void setApplicationControlOn(Boolean applicationControlOn) {
        this.applicationControlOn = applicationControlOn;
    }

    /**
     * Sets applicationControls
     * @param applicationControls
     */
    public void setApplicationControls(List<ApplicationControl> applicationControls) {
        this.applicationControls = applicationControls;
    }

    /**
     * Sets batteryWarnLevel
     * @param batteryWarnLevel
     */
    public void setBatteryWarnLevel(Integer batteryWarnLevel) {
        this.batteryWarnLevel = batteryWarnLevel;
    }

    /**
     * Sets clientId
     * @param clientId
     */
    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    /**
     * Sets createdAt
     * @param createdAt
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Sets id
     * @param id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Sets locationUpdateDistance
     * @param locationUpdateDistance
     */
    public void setLocationUpdateDistance(Integer locationUpdateDistance) {
        this.locationUpdateDistance = locationUpdateDistance;
    }

    /**
     * Sets locationUpdateTime
     * @param locationUpdateTime
     */
    public void setLocationUpdateTime(Long locationUpdateTime) {
        this.locationUpdateTime = locationUpdateTime;
    }

    /**
     * Sets logUpdateTime
     * @param logUpdateTime
     */
    public void setLogUpdateTime(Integer logUpdateTime) {
        this.logUpdateTime = logUpdateTime;
    }

    /**
     * Sets name
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets phoneNumberRule
     * @param phoneNumberRule
     */
    public void setPhoneNumberRule(String phoneNumberRule) {
        this.phoneNumberRule = phoneNumberRule;
    }

    /**
     * Sets phoneNumberRules
     * @param phoneNumberRules
     */
    public void setPhoneNumberRules(List<PhoneNumberRule> phoneNumberRules) {
        this.phoneNumberRules = phoneNumberRules;
    }

    /**
     * Sets _public
     * @param _public
     */
    public void setPublic(Boolean _public) {
        this._public = _public;
    }

    /**
     * Sets smsAlertRules
     * @param smsAlertRules
     */
    public void setSmsAlertRules(List<SmsAlertRule> smsAlertRules) {
        this.smsAlertRules = smsAlertRules;
    }

    /**
     * Sets status
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets statusBar
     * @param statusBar
     */
    public void setStatusBar(Boolean statusBar) {
        this.statusBar = statusBar;
    }

    /**
     * Sets trackCalls
     * @param trackCalls
     */
    public void setTrackCalls(Boolean trackCalls) {
        this.trackCalls = trackCalls;
    }

    /**
     * Sets trackEvents
     * @param trackEvents
     */
    public void setTrackEvents(Boolean trackEvents) {
        this.trackEvents = trackEvents;
    }

    /**
     * Sets trackGeolocation
     * @param trackGeolocation
     */
    public void setTrackGeolocation(Boolean trackGeolocation) {
        this.trackGeolocation = trackGeolocation;
    }

    /**
     * Sets trackSMS
     * @param trackSMS
     */
    public void setTrackSMS(Boolean trackSMS) {
        this.trackSMS = trackSMS;
    }

    /**
     * Sets updatedAt
     * @param updatedAt
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Sets wifi
     * @param wifi
     */
    public void setWifi(Boolean wifi) {
        this.wifi = wifi;
    }

    /**
     * Sets _public
     * @param _public
     */
    public void set_public(Boolean _public) {
        // Writes the same field as setPublic().
        this._public = _public;
    }
}
