// Replacement for Firebase Realtime Database's DatabaseReference: reads, writes and listens on an in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The whole database as Map/List/String/Number/Boolean; maps are copied, never changed in place. */
    private static Object data;
    private static final List<Registration> registrations = new ArrayList<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Unlike Firebase, which throws on a path holding '.', '#', '$', '[' or ']', this stub joins
     * any path without checking.
     */
    public DatabaseReference child(String childPath) {
        String joined = path.isEmpty() ? childPath : path + "/" + childPath;
        return new DatabaseReference(String.join("/", segments(joined)));
    }

    /**
     * The returned task is already complete here, whereas Firebase completes it only once the
     * server confirms the write.
     */
    public Task<Void> setValue(Object value) {
        Object copy = value == null ? null : MAPPER.convertValue(value, Object.class);
        data = put(data, segments(path), 0, copy);
        for (Registration registration : new ArrayList<>(registrations)) {
            if (contains(registration.path, path) || contains(path, registration.path)) {
                deliver(registration, registration.listener);
            }
        }
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    /**
     * onCancelled is never called in this stub; every listener gets only onDataChange.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(null, listener);
    }

    /** Posts a snapshot of the current data; a registered delivery is dropped if removed meanwhile. */
    private void deliver(Registration registration, ValueEventListener listener) {
        String at = registration == null ? path : registration.path;
        DataSnapshot snapshot = new DataSnapshot(get(data, at));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration == null || registrations.contains(registration)) {
                listener.onDataChange(snapshot);
            }
        });
    }

    static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean contains(String parent, String path) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    private static String[] segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
