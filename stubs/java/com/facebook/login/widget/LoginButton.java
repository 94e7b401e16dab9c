// Stand-in for the Facebook SDK's LoginButton: a Button (inflatable from XML) whose click logs in
// the stand-in's one local test account, with no network and no screen, and passes the
// LoginResult to the registered callback's onSuccess.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
    }

    /** The local account grants every permission, so there is nothing to ask for. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        setOnClickListener(view -> callback.onSuccess(new LoginResult(new AccessToken())));
    }
}
