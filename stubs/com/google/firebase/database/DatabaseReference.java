package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database client: a path in the in-memory tree. Writes apply at
 * once and return a completed Task; lasting listeners on the changed data are called again.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String path) {
        List<String> child = new ArrayList<>(this.path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                child.add(key);
            }
        }
        return new DatabaseReference(db, child);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        db.set(path, value);
        db.changed(path);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> children) {
        for (Map.Entry<String, Object> e : children.entrySet()) {
            List<String> at = new ArrayList<>(path);
            at.addAll(Arrays.asList(e.getKey().split("/")));
            db.set(at, e.getValue());
        }
        db.changed(path);
        return Tasks.forResult(null);
    }
}
