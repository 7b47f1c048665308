/*
 * Gson-mapped record bundling a User, a list of Device entries, a token string and a new-user
 * flag, read from the keys user, devices, token and new_user.
 */
package com.oblarix.protecthor.repository.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParentProfile {

    @Expose
    @SerializedName("devices")
    private List<Device> devices;

    @Expose
    @SerializedName("new_user")
    private Boolean newUser;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("user")
    private User user;

    public List<Device> getDevices() {
        return devices;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns the boxed Boolean, which is null when the JSON lacked new_user; unboxing it directly
     * in a condition would then throw NullPointerException.
     */
    public Boolean isNewUser() {
        return newUser;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setNewUser(Boolean newUser) {
        this.newUser = newUser;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
