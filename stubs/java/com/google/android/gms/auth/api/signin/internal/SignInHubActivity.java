// Stand-in for Google Play services' SignInHubActivity, the screen behind the Google sign-in
// Intent. Sign-in is not rebuilt: it finishes at once with RESULT_OK and the stand-in's one local
// test account in its result extras, which GoogleSignInApi.getSignInResultFromIntent reads.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.PHOTO_URL";

    private static final String TEST_ID = "100000000000000000001";
    private static final String TEST_DISPLAY_NAME = "Test User";
    private static final String TEST_EMAIL = "test.user@example.com";
    private static final String TEST_PHOTO_URL = "https://example.com/google/test-user.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_ID, TEST_ID)
                .putExtra(EXTRA_DISPLAY_NAME, TEST_DISPLAY_NAME)
                .putExtra(EXTRA_EMAIL, TEST_EMAIL)
                .putExtra(EXTRA_PHOTO_URL, TEST_PHOTO_URL));
        finish();
    }
}
