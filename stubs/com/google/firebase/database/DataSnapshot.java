package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database client: the data at a location when an event fired.
 * getValue(Class) converts text, numbers of any width and POJOs (through their setters).
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String part : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last, node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // Children come in the map's own iteration order in this stub; the real client gives them
        // in the query's order, by key unless another order is asked for.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type == int.class || type == long.class || type == double.class ? convert(0L, type) : type == boolean.class ? false : null;
        }
        if (type == String.class) {
            if (value instanceof Map) {
                throw new IllegalArgumentException("Expected text, found a node");
            }
            // Any value that is not a node becomes text here, numbers included; the real client
            // throws a DatabaseException when asked for a String from a number.
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
        }
        if (type.isInstance(value) || type == boolean.class) {
            return value;
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getSimpleName());
        }
        try {
            Object pojo = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String property = (String) e.getKey();
                String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                        m.invoke(pojo, convert(e.getValue(), m.getParameterTypes()[0]));
                    }
                }
                for (Field f : type.getFields()) {
                    if (f.getName().equals(property)) {
                        f.set(pojo, convert(e.getValue(), f.getType()));
                    }
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + type.getSimpleName() + ": " + e);
        }
    }
}
