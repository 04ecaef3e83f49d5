// Stand-in for the Facebook SDK (com.facebook), which is not served here: routes activity results to
// Facebook callbacks. The stand-in starts no Facebook activity, so no result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
