/*
 * Each new Application gets a fresh, empty tree from getInstance, and writes reach only listeners
 * in this process, unlike the real client, which syncs them with the server.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: one in-memory
 * JSON tree for the app's process (its Application), without a server. Nodes are TreeMaps, leaves
 * are String, Long, Double or Boolean; listeners are called on the main thread, as the real
 * client calls them.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Application application;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long pushCount;

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Does nothing in this stub, while the real client reconnects to the server after goOffline.
     */
    public void goOnline() {
    }

    synchronized String pushKey() {
        // Gives a hex timestamp and counter, ordered by time like the real client's push keys but
        // not in their 20-character form.
        return String.format("-%012x%06x", System.currentTimeMillis(), pushCount++);
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(List<String> path, Object value) {
        value = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(key, next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        // A node without children does not exist
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean lasting) {
        Registration registration = new Registration(query, listener, lasting);
        if (lasting) {
            registrations.add(registration);
        }
        registration.deliver();
    }

    synchronized void remove(ValueEventListener listener) {
        // Drops the listener from every query it was added to, whereas the real
        // removeEventListener drops it only from the query it is called on.
        registrations.removeIf(r -> r.listener == listener);
    }

    // Calls each lasting listener whose data changed under or above the written path
    synchronized void changed(List<String> path) {
        for (Registration registration : registrations) {
            List<String> at = registration.query.path;
            int n = Math.min(at.size(), path.size());
            if (at.subList(0, n).equals(path.subList(0, n))) {
                registration.deliver();
            }
        }
    }

    private class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean lasting;
        Object last;
        boolean delivered;

        Registration(Query query, ValueEventListener listener, boolean lasting) {
            this.query = query;
            this.listener = listener;
            this.lasting = lasting;
        }

        void deliver() {
            Object value = query.value();
            if (delivered && Objects.equals(value, last)) {
                return;
            }
            delivered = true;
            last = value;
            DataSnapshot snapshot = new DataSnapshot(query.key(), value);
            main.post(() -> {
                if (!lasting || registrations.contains(this)) {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    // Turns a value into tree form: whole numbers become Long, a POJO a node of its getters and public fields
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        Map<String, Object> fields = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                fields.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof List) {
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                fields.put(String.valueOf(i), ((List<?>) value).get(i));
            }
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    if (m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && !name.equals("getClass")
                            && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class)) {
                        String property = name.substring(name.startsWith("is") ? 2 : 3);
                        fields.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), m.invoke(value));
                    }
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        fields.put(f.getName(), f.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
            }
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object child = normalize(e.getValue());
            if (child != null) {
                node.put(e.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }
}
