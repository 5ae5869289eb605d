// Stand-in for FirebaseStorage (firebase-storage), called under its obfuscated name
// com.google.firebase.e.d. Objects are files in a local folder named by the system property
// nugget.storage.dir, which runs and tests point at the files they serve (see h).
package com.google.firebase.e;

public class d {

    private static final d INSTANCE = new d();

    private d() {
    }

    /** getInstance() */
    public static d a() {
        return INSTANCE;
    }

    /** getReferenceFromUrl(url): any string is accepted here; a bad one fails the download. */
    public h a(String url) {
        return new h(url);
    }
}
