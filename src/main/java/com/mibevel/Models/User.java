/*
 * One instance is built eagerly for the whole process, and its public fields stay null until Login
 * fills them.
 */
package com.mibevel.Models;

/** The signed-in user, set by Login: name and this device's id (its user's mobile). */
public class User {
    private static final User instance = new User();

    public String name;
    public String deviceId;

    public static User getInstance() {
        return instance;
    }
}
