package com.google.firebase.database;

import java.util.UUID;

/**
 * Stands in for a Firebase Realtime Database reference. push() makes a child with a new unique
 * key, as the real one does; nothing is sent anywhere.
 */
public class DatabaseReference {
    private final String path;
    private final String key;

    DatabaseReference(String path, String key) {
        this.path = path;
        this.key = key;
    }

    public DatabaseReference push() {
        String childKey = UUID.randomUUID().toString().replace("-", "");
        return new DatabaseReference(path + "/" + childKey, childKey);
    }

    public String getKey() {
        return key;
    }
}
