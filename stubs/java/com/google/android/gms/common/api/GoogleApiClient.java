// Stand-in for Google Play services' GoogleApiClient. Play services are not rebuilt: the client
// only keeps its Context (for the sign-in Intent) and never connects.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Always false: there is no Play services process to connect to. */
    public boolean isConnected() {
        return false;
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Nothing to set up for any API, since the client never connects. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
