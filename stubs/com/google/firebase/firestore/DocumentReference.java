package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for a Cloud Firestore document: set() writes to the local store and succeeds.
 */
public class DocumentReference {
    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Object data) {
        collection.documents.put(id, data instanceof Map ? new LinkedHashMap<>((Map<?, ?>) data) : data);
        return Tasks.forResult(null);
    }

    public String getId() {
        return id;
    }
}
