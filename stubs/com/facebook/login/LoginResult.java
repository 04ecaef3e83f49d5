// Stand-in for the Facebook SDK (com.facebook.login), which is not served here: a successful login
// (the stand-in never makes one).
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> recentlyDeniedPermissions;

    LoginResult(Set<String> recentlyDeniedPermissions) {
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }
}
