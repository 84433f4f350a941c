/*
 * Entry screen offering sign-in, registration by username, or sign-in through Facebook. The
 * Facebook path logs in with the public_profile permission and fetches the profile with a Graph
 * request. It then passes the name, email, a fixed password and mCountryCode to
 * startActionThirdPartyLogin; when no usable email comes back, ShowEmailRequestDialog asks for one
 * first. onActivityResult forwards login results to the callback manager created on each button
 * press. ThirdPartyLoginSuccessful stores the registration email and password as login info when
 * the saved info does not match, then defers to the base class, while ThirdPartyLoginFailed only
 * reports the failure.
 */
package com.zensarix.android.sendr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendrLandingActivity extends SendrBaseActivity {
    TextView mSignInTextView;
    Button mRegisterButton;
    Button mFacebookLoginButton;

    CallbackManager mFacebookCallbackManager;
    LoginManager mFacebookLoginManager;

    /**
     * Filled from the Graph response; the username and email then go to the login call or to the
     * email dialog.
     */
    String mRegisterUsername;
    String mRegisterEmailAddress;
    /**
     * Set to the constant "thirdpartylogin" before any login call from this screen;
     * ThirdPartyLoginSuccessful saves it as the login password.
     */
    String mRegisterPassword;

    /**
     * Kept in a field so the button handlers inside onShow can reach its buttons and dismiss it.
     */
    AlertDialog mEmailRequestDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        enableFullScreen();
        setContentView(R.layout.activity_sendr_landing);
        mSignInTextView = (TextView) findViewById(R.id.sign_in);
        // Both navigation links finish this screen, so back from the next screen does not return
        // here.
        mSignInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SendrSignInActivity.class);
                startActivity(intent);
                finish();


            }
        });

        mRegisterButton = (Button) findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SendrRegisterUserNameActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mFacebookLoginButton=(Button)findViewById(R.id.connect_facebook_button);
        mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissionNeeds = Arrays.asList("public_profile");

                // A fresh callback manager is made on each press and registered with the shared
                // LoginManager. onActivityResult must feed this same instance, or the callbacks
                // below never run.
                mFacebookCallbackManager =CallbackManager.Factory.create();
                mFacebookLoginManager = LoginManager.getInstance();
                // An existing access token is logged out first, so each press starts a new login
                // instead of reusing the earlier session.
                if (AccessToken.getCurrentAccessToken() != null) {
                    mFacebookLoginManager.logOut();
                }
                mFacebookLoginManager.registerCallback(mFacebookCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResults) {
                                GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {

                                                    // getString throws JSONException when "name" is
                                                    // missing, and the empty catch below then ends the
                                                    // flow with no message.
                                                    mRegisterUsername = object.getString("name");
                                                    // The email field is absent when the user does not share it
                                                    mRegisterEmailAddress = object.optString("email");
                                                    mRegisterPassword="thirdpartylogin";
                                                    // The email is used directly only if it is present
                                                    // and contains "@" and ".". An empty string from
                                                    // optString, for example, goes to the dialog
                                                    // instead.
                                                    if(mRegisterEmailAddress.isEmpty()||!isEmailValid(mRegisterEmailAddress)){
                                                        ShowEmailRequestDialog(mRegisterUsername,Defines.LoginMethod.FACEBOOK_LOGIN);

                                                    }else {
                                                        startActionThirdPartyLogin(mRegisterEmailAddress, mRegisterUsername, mRegisterPassword, mCountryCode);
                                                    }

                                                } catch (JSONException e) {
                                                }
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                // Requests these profile fields; the callback reads only name and
                                // email.
                                parameters.putString("fields", "id,name,email,gender,birthday");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }
                            @Override
                            public void onCancel() {
                                Toast.makeText(mContext,"Facebook login canceled",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Toast.makeText(mContext,"Facebook login error",Toast.LENGTH_LONG).show();
                                AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
                                String message="Facebook Login Error: ";
                                message+=e.getMessage();
                                message+=". Please use email address or phone number to register!";
                                builder.setTitle(getString(R.string.information));
                                builder.setMessage(message);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.yes),null);
                                builder.show();

                            }
                        });
                // mBaseActivity launches the login, and the result comes back through
                // onActivityResult.
                mFacebookLoginManager.logInWithReadPermissions(mBaseActivity, permissionNeeds);

            }
        });
        hideActionBar();

        getCountryCode(true);
    }

    @Override
    public void ThirdPartyLoginSuccessful(int loginCode, String userName, long userId, int server_type, String token, String baiduChannelId, String baiduUserId){
        // Notification token registration runs first, using the server type, token and channel
        // values from the login result.
        Defines.checkNotificationToken(mContext,userId,server_type,token,baiduChannelId,baiduUserId);
        showProgress(false);

        getLoginInfo();
        // Saved login info is rewritten when it is missing, has a null or empty email or password,
        // or differs from mEmailAddress and mPassword. The stored pair is mRegisterEmailAddress
        // with mRegisterPassword, with 0 as the third argument.
        if (mLoginInfo==null ||
                mLoginInfo.email==null ||
                mLoginInfo.password==null ||
                mLoginInfo.password.isEmpty() ||
                mLoginInfo.email.isEmpty() ||
                !mLoginInfo.email.equals(mEmailAddress) ||
                !mLoginInfo.email.equals(mEmailAddress) ||
                !mLoginInfo.password.equals(mPassword)){

            mDbAdapter.AddOrUpdateLoginInfo(mRegisterEmailAddress, mRegisterPassword, 0);
        }
        // The base implementation runs last, after the login info has been stored.
        super.ThirdPartyLoginSuccessful(loginCode, userName, userId, server_type, token, baiduChannelId, baiduUserId);
    }

    @Override
    public void onBackPressed()
    {
        // Back simply closes the screen without opening another.
        finish();
    }
    @Override
    public void ThirdPartyLoginFailed(int status, int code){
        showProgress(false);
        Toast.makeText(mContext, getString(R.string.facebook_login_failed), Toast.LENGTH_LONG).show();
    }
    private boolean isEmailValid(String email) {
        boolean valid=true;
        if (!email.contains("@") || !email.contains(".")){
            valid=false;
        }
        return valid;
    }
    void ShowEmailRequestDialog(final String username, final int logincode){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final EditText emailEditText = new EditText(mContext);
        builder.setMessage(getString(R.string.request_email_info));
        builder.setTitle(getString(R.string.prompt_email));
        builder.setView(emailEditText);

        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setNegativeButton(getString(R.string.cancel), null);

        mEmailRequestDialog = builder.create();

        // Button listeners are set after showing so an invalid entry keeps the dialog open
        mEmailRequestDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns null before the dialog is shown, so the buttons are looked up
                // here.
                Button okayButton = mEmailRequestDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = emailEditText.getText().toString();
                        // An empty entry keeps the dialog open with an error toast, and so does an
                        // entry that fails isEmailValid.
                        if (TextUtils.isEmpty(email)) {
                            Toast.makeText(mContext, getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
                            return;
                            } else {

                            if (!isEmailValid(email)) {
                                Toast.makeText(mContext, getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();

                            } else {
                                // The typed email replaces the register email so
                                // ThirdPartyLoginSuccessful saves it. The constant goes into
                                // mPassword here, while mRegisterPassword already holds the same
                                // constant from the Graph callback.
                                mRegisterEmailAddress = email;
                                mPassword = "thirdpartylogin";
                                startActionThirdPartyLogin(mRegisterEmailAddress, username, mPassword, mCountryCode);
                                mEmailRequestDialog.dismiss();
                            }
                        }
                    }

                });
                Button cancelButton=mEmailRequestDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the Facebook and QQ codes show a message; any other code just
                        // closes the dialog.
                        switch(logincode){
                            case Defines.LoginMethod.FACEBOOK_LOGIN:
                                Toast.makeText(mContext, getString(R.string.facebook_login_failed), Toast.LENGTH_LONG).show();
                                break;
                            case Defines.LoginMethod.QQ_LOGIN:
                                Toast.makeText(mContext, getString(R.string.qq_login_failed), Toast.LENGTH_LONG).show();
                                break;
                        }

                        mEmailRequestDialog.dismiss();


                    }
                });
            }
        });
        mEmailRequestDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);


        // Null until the Facebook button is pressed on this screen
        if (mFacebookCallbackManager != null)
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
