/*
 * Stand-in for com.google.firebase.storage, which no registry here serves: the called members
 * only. Files go to the stand-in server (server.StandInServer), whose URL serves them back.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        // New object per call, unlike the real shared instance.
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
