// Stand-in for Firebase Cloud Firestore's query: the documents of one collection that pass every
// whereEqualTo, ordered by document id as Firestore does by default.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The task from get() is already complete, built from the in-memory map at call time; Firestore's
 * completes later, after reading its cache or the server.
 */
public class Query {

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;

    Query(FirebaseFirestore db, String path, List<Object[]> filters) {
        this.db = db;
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, FirebaseFirestore.stored(value)});
        return new Query(db, path, more);
    }

    /** Reads what is stored now; listeners run on the main thread. */
    public Task<QuerySnapshot> get() {
        String prefix = path + "/";
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.docs.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            String id = e.getKey().substring(prefix.length());
            if (!id.contains("/") && matches(e.getValue())) found.add(new QueryDocumentSnapshot(id, e.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] f : filters) {
            Object v = data.get((String) f[0]);
            boolean same = v instanceof Number && f[1] instanceof Number
                    ? ((Number) v).doubleValue() == ((Number) f[1]).doubleValue()
                    : data.containsKey((String) f[0]) && Objects.equals(v, f[1]);
            if (!same) return false;
        }
        return true;
    }
}
