// Stand-in for OnProgressListener (firebase-storage), called under its obfuscated name
// com.google.firebase.e.f.
package com.google.firebase.e;

public interface f<T> {

    /** onProgress(snapshot) */
    void a(T snapshot);
}
