// Stand-in for com.google.firebase.FirebaseOptions (firebase-common), called under its obfuscated
// name. The app only builds one from its resources and hands it to FirebaseApp.
package com.google.firebase;

import android.content.Context;

public class d_2 {

    private d_2() {
    }

    /** fromResource(context) */
    public static d_2 a(Context context) {
        return new d_2();
    }
}
