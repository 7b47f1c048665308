package com.oblarix.protecthor.repository.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParentProfileRequest {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("password")
    private String password;

    public ParentProfileRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
