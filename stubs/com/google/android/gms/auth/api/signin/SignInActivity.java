// Stand-in for the sign-in screen of play-services-auth, started by GoogleSignInApi.getSignInIntent.
// It shows nothing and finishes at once with RESULT_OK, or RESULT_CANCELED when the system property
// nugget.signin.cancel is "true"; the caller then reads the result through getSignInResultFromIntent.
// The manifest must declare it for the sign-in intent to resolve on a device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(GoogleSignInApi.isCancelled() ? RESULT_CANCELED : RESULT_OK, new Intent());
        finish();
    }
}
