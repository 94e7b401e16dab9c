// Stand-in for the Facebook SDK's AccessToken: the access token of the stand-in's local test
// account. The app only passes it on to GraphRequest.newMeRequest, so it carries nothing.
package com.facebook;

public class AccessToken {
}
