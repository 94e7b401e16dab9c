// Stand-in for Google Play services' PendingResult. The stand-in's calls finish at once, so the
// result is already there and goes to the callback as soon as it is set.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
