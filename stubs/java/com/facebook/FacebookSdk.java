// Stand-in for the Facebook SDK's FacebookSdk. The sign-in service is not rebuilt: the stand-in
// SDK has one local test account and reaches no network, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
