/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database), which is not
 * served by the package registry here. It keeps the values in memory, keyed by full path
 * (e.g. "tracking/<key>/rstatus"); getValue(path) reads one back.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final Map<String, Object> VALUES = Collections.synchronizedMap(new HashMap<>());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** The value last set at this full path, or null. */
    public static Object getValue(String path) {
        return VALUES.get(path);
    }
}
