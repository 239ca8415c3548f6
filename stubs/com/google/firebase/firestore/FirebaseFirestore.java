// Stand-in for Firebase Cloud Firestore: a small in-memory document store; the real server can't be
// had here. It starts empty and lives as long as the process; tests put documents in with set().
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document data by full path ("collection/doc/sub/doc"); sorted, so a collection lists by id. */
    final ConcurrentSkipListMap<String, Map<String, Object>> docs = new ConcurrentSkipListMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Copies fields the way Firestore keeps them: whole numbers as Long, fractions as Double. */
    static Map<String, Object> copy(Map<String, ?> fields) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            out.put(e.getKey(), stored(e.getValue()));
        }
        return out;
    }

    static Object stored(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        return v;
    }
}
