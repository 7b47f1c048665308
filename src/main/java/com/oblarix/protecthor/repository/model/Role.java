/*
 * Role declares no fields, so Gson maps each role entry to an empty object.
 */
package com.oblarix.protecthor.repository.model;

public class Role {
    public Role() {
    }
}
