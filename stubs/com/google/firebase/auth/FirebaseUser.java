// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth): a signed-in user of the local
// Auth stand-in, anonymous or from a Google account. Extends the obfuscated j, as the app passes a
// FirebaseUser where it takes a j.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;

public class FirebaseUser extends j {

    private final String uid;
    private final boolean anonymous;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, boolean anonymous, String email, String displayName) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.email = email;
        this.displayName = displayName;
    }

    @Override
    public String a() {
        return uid;
    }

    public String getUid() {
        return a();
    }

    @Override
    public boolean b() {
        return anonymous;
    }

    @Override
    public String e() {
        return displayName;
    }

    @Override
    public String f() {
        return email;
    }

    /**
     * A fresh local id token naming this user and the time it was issued; it completes at once.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String claims = uid + ":" + System.currentTimeMillis();
        Task<GetTokenResult> task = new Task<>();
        task.setResult(new GetTokenResult(Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
        return task;
    }
}
