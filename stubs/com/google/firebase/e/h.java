// Stand-in for StorageReference (firebase-storage), called under its obfuscated name
// com.google.firebase.e.h. The object path is taken from the reference URL: gs://bucket/<path>, a
// Firebase download URL .../o/<url-encoded path>, any other URL's path, or a plain path. The object
// is the file <path> under the folder named by the system property nugget.storage.dir.
package com.google.firebase.e;

import android.net.Uri;

import java.io.File;

public class h {

    private final String url;

    h(String url) {
        this.url = url;
    }

    /** getFile(destination): starts copying the object into the file. */
    public c a(File destination) {
        c task = new c(source(), destination);
        task.start();
        return task;
    }

    /** The local file holding this object, or null when the folder is not set or the URL is empty. */
    private File source() {
        String root = System.getProperty("nugget.storage.dir");
        if (root == null || url == null || url.isEmpty()) {
            return null;
        }
        String path;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            path = url;
        } else if ("gs".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            path = uri.getPath();
            int object = path == null ? -1 : path.indexOf("/o/");
            if (object >= 0) {
                path = path.substring(object + 3);
            }
        }
        return path == null || path.isEmpty() ? null : new File(root, path);
    }
}
