/*
 * Stand-in for com.google.firebase.database, which no registry here serves: the called members
 * only, handing on to the legacy client com.firebase.client on the stand-in server
 * (server.StandInServer), so a write through one shows in the other.
 */
package com.google.firebase.database;

import com.firebase.client.Firebase;

import server.StandInServer;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        // Returns a new object per call; the real getInstance returns one shared instance.
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new Firebase(System.getProperty(StandInServer.SETTING)));
    }
}
