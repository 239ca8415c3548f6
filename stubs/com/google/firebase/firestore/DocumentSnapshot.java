// Stand-in for Firebase Cloud Firestore's document snapshot (see FirebaseFirestore). toObject maps
// the stored fields onto the model's properties by Firestore's property names, through Gson.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    // Firestore names a property after its getter, with the leading capitals lowered
    // (getUID -> "uid", getSerial -> "serial", getImageURL -> "imageURL").
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(f -> {
        char[] c = f.getName().toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }).create();
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new HashMap<>(data);
    }

    public String getId() {
        return id;
    }

    /** The stored fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    /** A new valueType holding the stored fields, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : GSON.fromJson(GSON.toJsonTree(data), valueType);
    }
}
