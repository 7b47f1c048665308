/*
 * Package-private Gson holder for the uninstall_key string; code outside this package reaches it
 * only through SubscribeResponse.getUninstallKey.
 */
package com.oblarix.protecthor.repository.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class SubscribeConfirmation {

    @Expose
    @SerializedName("uninstall_key")
    private String uninstall_key;

    public String getUninstall_key() {
        return uninstall_key;
    }

    public void setUninstall_key(String uninstall_key) {
        this.uninstall_key = uninstall_key;
    }
}
