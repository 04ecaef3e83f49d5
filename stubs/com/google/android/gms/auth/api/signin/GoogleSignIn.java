// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which is not served here.
// Signing in never succeeds here: a result without data is a cancelled sign-in, any other a failed one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * The options are ignored, so the client is the same whatever is requested.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED, "Google sign-in is not available"));
    }
}
