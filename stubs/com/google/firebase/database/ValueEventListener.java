package com.google.firebase.database;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Firebase Realtime Database client: receives the data at a location.
 */
public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
