package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: sign-in is not
 * part of this app, whose session values come from the preferences.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }
}
