/*
 * Process-wide holder of a single Volley RequestQueue, created lazily on the first getInstance
 * call from the application context so no activity context is retained.
 */
package com.fenralor.nugget.kid.common;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueue {
    private static VolleyQueue instance;

    // Members
    private RequestQueue requestQueue;

    // Constructor
    private VolleyQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    // Getters
    public synchronized static VolleyQueue getInstance(Context c) {
        if (null == instance)
            instance = new VolleyQueue(c);
        return instance;
    }

    public void addRequest(Request request) {
        addRequestWithTimeout(request, 5000);
    }

    /**
     * Replaces any retry policy already on the request with one that uses the given timeout and
     * zero retries; addRequest passes 5000 ms. Null requests are ignored.
     */
    public void addRequestWithTimeout(Request request, int timeoutMillis) {
        if (null != request) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            this.requestQueue.add(request);
        }
    }
}
