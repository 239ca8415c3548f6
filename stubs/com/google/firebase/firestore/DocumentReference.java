// Stand-in for Firebase Cloud Firestore's document reference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    /** Reads what is stored now (data null when there is no document); listeners run on the main thread. */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), db.docs.get(path)));
    }

    /** Replaces the document with these fields. */
    public Task<Void> set(Map<String, ?> data) {
        db.docs.put(path, FirebaseFirestore.copy(data));
        return Tasks.forResult(null);
    }

    /** Changes these fields of an existing document; fails when there is none. */
    public Task<Void> update(Map<String, ?> fields) {
        final Map<String, Object> changed = FirebaseFirestore.copy(fields);
        Map<String, Object> now = db.docs.computeIfPresent(path, (k, old) -> {
            Map<String, Object> m = new HashMap<>(old);
            m.putAll(changed);
            return m;
        });
        if (now == null) return Tasks.forException(new Exception("NOT_FOUND: no document to update: " + path));
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.docs.remove(path);
        return Tasks.forResult(null);
    }
}
