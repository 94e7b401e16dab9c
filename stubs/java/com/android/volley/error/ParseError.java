// Stand-in for VolleyPlus's com.android.volley.error.ParseError: the error for a response body that
// could not be parsed. VolleyPlus is served by no registry; Google Volley is on the class path.
package com.android.volley.error;

import com.android.volley.VolleyError;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
