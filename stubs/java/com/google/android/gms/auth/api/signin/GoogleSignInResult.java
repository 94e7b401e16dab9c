// Stand-in for Google Play services' GoogleSignInResult: the outcome of a Google sign-in, with the
// account when it succeeded.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {

    private final Status status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return account != null;
    }

    /** Null unless the sign-in succeeded. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
