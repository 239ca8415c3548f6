// Stand-in for Firebase Authentication: a local anonymous sign-in, no server. The signed-in user is
// kept for the whole process, so tests can sign in and out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile FirebaseUser user;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Signs in as a new anonymous user with a random uid; listeners run on the main thread. */
    public Task<AuthResult> signInAnonymously() {
        final FirebaseUser signedIn = new FirebaseUser(UUID.randomUUID().toString());
        user = signedIn;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return signedIn;
            }
        });
    }

    /** Null until signed in. */
    public FirebaseUser getCurrentUser() {
        return user;
    }

    public String getUid() {
        FirebaseUser u = user;
        return u == null ? null : u.getUid();
    }

    public void signOut() {
        user = null;
    }
}
