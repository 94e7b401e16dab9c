// Stand-in for the Facebook SDK's GraphResponse: passed to GraphRequest callbacks next to the
// result object; the app reads nothing from it, so it carries nothing.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
