// Stand-in for Google Play services' SignInButton: a plain Button (inflatable from XML) labelled
// for Google sign-in; the app sets its click listener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Sign in with Google");
        }
    }

    /** The stand-in has one look, the standard one. */
    public void setSize(int buttonSize) {
    }

    /** The scopes change nothing here: the sign-in Intent asks for none. */
    public void setScopes(Scope[] scopes) {
    }
}
