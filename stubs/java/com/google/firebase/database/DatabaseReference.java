/*
 * Stand-in for com.google.firebase.database.DatabaseReference (firebase-database), which is not
 * served by the package registry here. A path into the in-memory values of FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.VALUES.put(path, value);
        return Tasks.forResult(null);
    }
}
