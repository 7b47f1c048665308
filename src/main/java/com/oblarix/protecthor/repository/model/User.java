/*
 * Gson-mapped user record with an id, email, client id and a list of roles, read from the keys id,
 * email, clientId and roles.
 */
package com.oblarix.protecthor.repository.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("clientId")
    private Integer clientId;

    /**
     * Role declares no fields, so this list tells how many roles came back but holds none of their
     * JSON content.
     */
    @Expose
    @SerializedName("roles")
    private List<Role> roles;


    public Integer getClientId() {
        return clientId;
    }

    public String getEmail() {
        return email;
    }

    public Integer getId() {
        return id;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }
}
