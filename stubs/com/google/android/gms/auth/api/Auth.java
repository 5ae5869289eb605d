// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth), whose constants the app
// reads under real and obfuscated names.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    /** GOOGLE_SIGN_IN_API */
    public static final Api<GoogleSignInOptions> e = GOOGLE_SIGN_IN_API;

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
    /** GoogleSignInApi */
    public static final GoogleSignInApi h = GoogleSignInApi;

    private Auth() {
    }
}
