// Replacement for Firebase Realtime Database's DataSnapshot: an immutable view of one stored node.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(DatabaseReference.get(value, path));
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : DatabaseReference.MAPPER.convertValue(value, valueType);
    }

    public boolean exists() {
        return value != null;
    }
}
