// Stand-in for the Facebook SDK's LoginManager. The stand-in keeps no login between clicks of
// LoginButton, so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
