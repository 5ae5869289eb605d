// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), called under real and
// obfuscated names. A local Auth: anonymous sign-in creates a user with a random uid, and a Google
// credential (an id token from the Google Sign-In stand-in) signs in the account's user. The current
// user is kept in the SharedPreferences of the FirebaseApp context, so it survives restarts until
// signOut. Task and auth-state listeners run on the main looper.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    /** Called once when registered, then after each sign-in and sign-out. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final String PREFS = "firebase_auth_stand_in";
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final SharedPreferences prefs;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid != null) {
            currentUser = new FirebaseUser(uid, prefs.getBoolean("anonymous", true),
                    prefs.getString("email", null), prefs.getString("name", null));
        }
    }

    /** The Auth of the default FirebaseApp (a new one when the app was initialized again). */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** getCurrentUser() */
    public FirebaseUser a() {
        return getCurrentUser();
    }

    /**
     * Keeps an anonymous user already signed in; otherwise signs out any other user and creates a
     * new anonymous one.
     */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = getCurrentUser();
        if (user == null || !user.b()) {
            String uid = UUID.randomUUID().toString().replace("-", "");
            user = new FirebaseUser(uid, true, null, null);
            setCurrentUser(user);
        }
        Task<AuthResult> task = new Task<>();
        task.setResult(new AuthResult(user));
        return task;
    }

    /** signInAnonymously() */
    public Task<AuthResult> c() {
        return signInAnonymously();
    }

    /**
     * Signs in the user of the Google account named by the credential's id token; the uid is
     * derived from the account id, so the same account always gets the same user. A token that is
     * not one of the Google Sign-In stand-in's fails the task.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Task<AuthResult> task = new Task<>();
        String[] account = decodeIdToken(credential.idToken);
        if (account == null) {
            task.setException(new IllegalArgumentException("The supplied auth credential is malformed"));
            return task;
        }
        String uid = UUID.nameUUIDFromBytes(("google:" + account[0]).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid, false, account[1], account[2]);
        setCurrentUser(user);
        task.setResult(new AuthResult(user));
        return task;
    }

    /** signInWithCredential(credential) */
    public Task<AuthResult> a(AuthCredential credential) {
        return signInWithCredential(credential);
    }

    /** signOut() */
    public void d() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        notifyListener(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        List<AuthStateListener> toCall;
        synchronized (this) {
            currentUser = user;
            SharedPreferences.Editor editor = prefs.edit().clear();
            if (user != null) {
                editor.putString("uid", user.a()).putBoolean("anonymous", user.b())
                        .putString("email", user.f()).putString("name", user.e());
            }
            editor.apply();
            toCall = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : toCall) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (FirebaseAuth.this) {
                    registered = listeners.contains(listener);
                }
                if (registered) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    /** Account id, email and display name from a Google Sign-In stand-in id token, or null. */
    private static String[] decodeIdToken(String idToken) {
        if (idToken == null) {
            return null;
        }
        try {
            String[] parts = new String(Base64.decode(idToken, Base64.URL_SAFE), StandardCharsets.UTF_8)
                    .split("\n", -1);
            return parts.length == 3 && !parts[0].isEmpty() ? parts : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
