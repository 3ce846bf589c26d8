/*
 * Filters children only after equalTo and always returns them in key order, so orderByChild alone
 * changes nothing, unlike the real client, which sorts children by that child's value.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database client: a location, optionally narrowed to the
 * children whose key (orderByKey) or whose child (orderByChild) equals a value.
 */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private String orderChild;
    private boolean byKey, filtered;
    private Object equal;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query order(String child, boolean key) {
        Query query = new Query(db, path);
        query.orderChild = child;
        query.byKey = key;
        return query;
    }

    public Query orderByChild(String child) {
        return order(child, false);
    }

    public Query orderByKey() {
        return order(null, true);
    }

    public Query equalTo(String value) {
        Query query = order(orderChild, byKey);
        query.filtered = true;
        query.equal = value;
        return query;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    Object value() {
        Object value = db.get(path);
        if (!filtered) {
            return value;
        }
        TreeMap<String, Object> matches = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object on = byKey ? e.getKey() : e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderChild) : null;
                if (Objects.equals(on, equal)) {
                    matches.put((String) e.getKey(), e.getValue());
                }
            }
        }
        return matches.isEmpty() ? null : matches;
    }
}
