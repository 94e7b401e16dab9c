// Stand-in for Google Play services' GoogleSignInOptions: the scopes a Google sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    /** The user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton("profile"));

    private final Set<String> scopes;

    private GoogleSignInOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.stream().map(Scope::new).toArray(Scope[]::new);
    }

    public static final class Builder {

        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes));
        }
    }
}
