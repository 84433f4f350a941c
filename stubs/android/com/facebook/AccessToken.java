/*
 * Stand-in for Facebook's AccessToken (a sign-in service, not rebuilt): the token of the profile
 * the LoginManager stand-in signed in.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken sCurrent;
    final JSONObject mProfile;

    public AccessToken(JSONObject profile) {
        mProfile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
