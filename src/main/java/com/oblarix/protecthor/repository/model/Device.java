package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device {

    /**
     * The code the parent gives a device, or the name of a new one.
     */
    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("deviceUid")
    private String deviceUid;

    public Device(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getDeviceUid() {
        return deviceUid;
    }
}
