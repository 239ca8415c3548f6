// Stand-in for Firebase Authentication's user: the local account made by FirebaseAuth.signInAnonymously.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
