package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An SMS alert rule entry inside DeviceConfig.smsAlertRules.
 */
public class SmsAlertRule {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("rule")
    private String rule;

    /**
     * Declared as Object, so Gson stores null, a String, a Double or a map depending on the JSON.
     * Callers must check the type before use.
     */
    @Expose
    @SerializedName("deactivatedOn")
    private Object deactivatedOn;

    @Expose
    @SerializedName("smsRule")
    private String smsRule;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * Used by Gson. Fields missing from the JSON stay null.
     */
    public SmsAlertRule() {
    }

    /**
     * @param id
     * @param rule
     * @param deactivatedOn
     * @param smsRule
     * @param createdAt
     * @param updatedAt
     */
    public SmsAlertRule(Integer id, String rule, Object deactivatedOn, String smsRule, String createdAt, String updatedAt) {
        this.id = id;
        this.rule = rule;
        this.deactivatedOn = deactivatedOn;
        this.smsRule = smsRule;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * Returns createdAt
     * @return createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns deactivatedOn
     * @return deactivatedOn
     */
    public Object getDeactivatedOn() {
        // The runtime type follows the JSON value, so cast only after an instanceof check.
        return deactivatedOn;
    }

    /**
     * Returns id
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Returns rule
     * @return rule
     */
    public String getRule() {
        return rule;
    }

    /**
     * Returns smsRule
     * @return smsRule
     */
    public String getSmsRule() {
        return smsRule;
    }

    /**
     * Returns updatedAt
     * @return updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets createdAt
     * @param createdAt
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Sets deactivatedOn
     * @param deactivatedOn
     */
    public void setDeactivatedOn(Object deactivatedOn) {
        this.deactivatedOn = deactivatedOn;
    }

    /**
     * Sets id
     * @param id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Sets rule
     * @param rule
     */
    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Sets smsRule
     * @param smsRule
     */
    public void setSmsRule(String smsRule) {
        this.smsRule = smsRule;
    }

    /**
     * Sets updatedAt
     * @param updatedAt
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
