// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which is not served here. There
// is no Google account service on this machine: the sign-in intent names the sign-in action, nothing
// here answers it, and GoogleSignIn.getSignedInAccountFromIntent never yields an account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }
}
