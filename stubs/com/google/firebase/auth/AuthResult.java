// Stand-in for Firebase Authentication's sign-in result: the user that was signed in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
