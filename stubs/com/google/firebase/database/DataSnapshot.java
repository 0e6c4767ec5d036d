/* Stand-in for com.google.firebase.database.DataSnapshot: hands on to the legacy client's. */
package com.google.firebase.database;

public class DataSnapshot {
    private final com.firebase.client.DataSnapshot snapshot;

    DataSnapshot(com.firebase.client.DataSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public Object getValue() {
        return snapshot.getValue();
    }
}
