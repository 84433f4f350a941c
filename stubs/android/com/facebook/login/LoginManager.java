/*
 * Stand-in for Facebook's LoginManager (a sign-in service, not rebuilt). It signs in the profile
 * it was given with setProfile (a name and an optional e-mail address), as the user would on
 * Facebook's own screen, and reports a cancel when it was given none. The answer comes on the main
 * thread, after the call.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;
    private JSONObject mProfile;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setProfile(String name, String email) {
        if (name == null) {
            mProfile = null;
            return;
        }
        try {
            mProfile = new JSONObject().put("id", String.valueOf(Math.abs(name.hashCode()))).put("name", name);
            if (email != null) {
                mProfile.put("email", email);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        final JSONObject profile = mProfile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(profile);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
