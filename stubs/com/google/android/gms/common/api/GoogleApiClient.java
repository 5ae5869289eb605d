// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base). There is no
// Play services process to connect to: the client stays unconnected, and only carries the Context
// the sign-in intent is built from.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** isConnected() */
    public boolean j() {
        return false;
    }

    /** isConnecting() */
    public boolean k() {
        return false;
    }

    /** disconnect() */
    public void g() {
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /** addApi(api, options) */
        public <O> Builder a(Api<O> api, O options) {
            return addApi(api, options);
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }

        /** build() */
        public GoogleApiClient b() {
            return build();
        }
    }
}
