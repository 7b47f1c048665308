package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A phone-number rule entry inside DeviceConfig.phoneNumberRules.
 */
public class PhoneNumberRule {

    @Expose
    private Integer id;

    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("ruleType")
    private String ruleType;

    /**
     * Declared as Object, so Gson fills it with whatever JSON type arrives: null, a string, a
     * Double for numbers, or a map for objects. Callers must check the runtime type.
     */
    @Expose
    @SerializedName("deactivatedOn")
    private Object deactivatedOn;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * Used by Gson. Missing keys leave fields null.
     */
    public PhoneNumberRule() {
    }

    /**
     * @param id
     * @param number
     * @param ruleType
     * @param deactivatedOn
     * @param createdAt
     * @param updatedAt
     */
    public PhoneNumberRule(Integer id, String number, String ruleType, Object deactivatedOn, String createdAt, String updatedAt) {
        this.id = id;
        this.number = number;
        this.ruleType = ruleType;
        this.deactivatedOn = deactivatedOn;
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
        // The runtime type depends on the JSON value; see the field.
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
     * Returns number
     * @return number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Returns ruleType
     * @return ruleType
     */
    public String getRuleType() {
        return ruleType;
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
     * Sets number
     * @param number
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Sets ruleType
     * @param ruleType
     */
    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * Sets updatedAt
     * @param updatedAt
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
