package com.oblarix.protecthor.repository.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oblarix.protecthor.repository.model.Device;

public class ChildDeviceRequest {

    @Expose
    @SerializedName("device")
    private Device device;

    public ChildDeviceRequest(Device device) {
        this.device = device;
    }
}
