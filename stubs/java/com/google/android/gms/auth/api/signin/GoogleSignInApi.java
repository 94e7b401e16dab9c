// Stand-in for Google Play services' GoogleSignInApi. Sign-in is not rebuilt: the sign-in Intent
// opens the stand-in SignInHubActivity, which returns its one local test account at once, and
// the result is read back from that activity's result extras. Nothing goes over the network.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    private static final int SUCCESS = 0;
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /** Succeeds when the data holds an account from SignInHubActivity, else fails as cancelled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_ID)) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled"), null);
        }
        String photoUrl = data.getStringExtra(SignInHubActivity.EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(SignInHubActivity.EXTRA_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                photoUrl != null ? Uri.parse(photoUrl) : null);
        return new GoogleSignInResult(new Status(SUCCESS, null), account);
    }

    /** Nothing is kept signed in, so signing out succeeds at once. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(SUCCESS, null));
    }
}
