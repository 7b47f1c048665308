/*
 * Gson-mapped response carrying a token string and a nested confirmation whose uninstall key it
 * passes through.
 */
package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscribeResponse {

    @Expose
    @SerializedName("token")
    private String authToken;

    @Expose
    @SerializedName("subscribe_confirmation")
    private SubscribeConfirmation subscribeConfirmation;

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Reads through subscribeConfirmation, so it throws NullPointerException when
     * subscribe_confirmation was absent from the JSON and setSubscribeConfirmation was never
     * called.
     */
    public String getUninstallKey() {
        return subscribeConfirmation.getUninstall_key();
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setSubscribeConfirmation(SubscribeConfirmation subscribeConfirmation) {
        this.subscribeConfirmation = subscribeConfirmation;
    }
}
