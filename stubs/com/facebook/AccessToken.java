// Stand-in for the Facebook SDK (com.facebook), which is not served here: nobody is ever logged in to
// Facebook here, so there is no current token.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
