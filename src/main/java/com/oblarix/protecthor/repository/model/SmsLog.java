/*
 * Holds one SMS record: number, text, creation time, message type, alert flag and a contact name,
 * all exposed to Gson, plus an unexposed millisecond time.
 */
package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmsLog {

    @Expose
    @SerializedName("alert")
    private Boolean alert;

    @Expose
    @SerializedName("content")
    private String content;

    @Expose
    @SerializedName("created_on")
    private String createdOn;

    @Expose
    @SerializedName("message_type")
    private String messageType;

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * No constructor fills this; it is set only through setAddressBookContactName or by Gson from
     * name_from_address_book.
     */
    @Expose
    @SerializedName("name_from_address_book")
    private String addressBookContactName;

    /**
     * Boxed Long, so it is null unless the six-argument constructor or setTimeMs supplies it;
     * callers unboxing it must check for null first.
     */
    private Long timeMs;

    public SmsLog() {
    }

    /**
     * Arguments come in a different order from the fields: number, content, createdOn,
     * messageType, alert, timeMs; the contact name stays null.
     */
    public SmsLog(String phoneNumber, String content, String createdOn, String messageType, Boolean alert, Long timeMs) {
        this.phoneNumber = phoneNumber;
        this.content = content;
        this.createdOn = createdOn;
        this.messageType = messageType;
        this.alert = alert;
        this.timeMs = timeMs;
    }

    /**
     * Sets only content; every other field, including alert and timeMs, stays null.
     */
    public SmsLog(String content) {
        this.content = content;
    }

    public String getAddressBookContactName() {
        return addressBookContactName;
    }

    public Boolean getAlert() {
        return alert;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Long getTimeMs() {
        return timeMs;
    }

    public void setAddressBookContactName(String addressBookContactName) {
        this.addressBookContactName = addressBookContactName;
    }

    public void setAlert(Boolean alert) {
        this.alert = alert;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTimeMs(Long timeMs) {
        this.timeMs = timeMs;
    }
}
