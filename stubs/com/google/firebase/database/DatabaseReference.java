/* Stand-in for com.google.firebase.database.DatabaseReference: hands on to the legacy client. */
package com.google.firebase.database;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final Firebase ref;
    private final Map<ChildEventListener, com.firebase.client.ChildEventListener> added = new HashMap<>();

    DatabaseReference(Firebase ref) {
        this.ref = ref;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(ref.child(path));
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        added.put(listener, ref.addChildEventListener(new com.firebase.client.ChildEventListener() {
            @Override
            public void onChildAdded(com.firebase.client.DataSnapshot snapshot, String previous) {
                listener.onChildAdded(new DataSnapshot(snapshot), previous);
            }

            @Override
            public void onChildChanged(com.firebase.client.DataSnapshot snapshot, String previous) {
                listener.onChildChanged(new DataSnapshot(snapshot), previous);
            }

            @Override
            public void onChildRemoved(com.firebase.client.DataSnapshot snapshot) {
                listener.onChildRemoved(new DataSnapshot(snapshot));
            }

            @Override
            public void onChildMoved(com.firebase.client.DataSnapshot snapshot, String previous) {
                listener.onChildMoved(new DataSnapshot(snapshot), previous);
            }

            @Override
            public void onCancelled(FirebaseError error) {
                // This stub's DatabaseError carries nothing, unlike the real class, whose getCode
                // and getMessage describe the failure.
                listener.onCancelled(new DatabaseError());
            }
        }));
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        ref.removeEventListener(added.remove(listener));
    }
}
