package com.google.firebase.firestore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for a Cloud Firestore collection: its documents live in a local map.
 */
public class CollectionReference {
    private final String path;
    final Map<String, Object> documents = Collections.synchronizedMap(new LinkedHashMap<>());

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    /** What has been written, by document id (the local store's read side, for tests). */
    public Map<String, Object> getDocuments() {
        return documents;
    }

    public String getPath() {
        return path;
    }
}
