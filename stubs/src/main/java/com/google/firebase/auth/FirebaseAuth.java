// Stand-in for Firebase Auth's FirebaseAuth (not the SDK): nobody is ever signed in here, so
// getCurrentUser() is always null.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
