// Stand-in for the Facebook SDK's CallbackManager. The stand-in LoginButton delivers its result
// on click, without starting an activity, so no activity result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns whether the result was Facebook's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
