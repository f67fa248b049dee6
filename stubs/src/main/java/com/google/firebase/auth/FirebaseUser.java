// Stand-in for Firebase Auth's FirebaseUser (not the SDK): the signed-in user type, never made
// here because FirebaseAuth.getCurrentUser() is always null.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
