/*
 * Both fields go, exactly as typed, to startActionLogin; the server's answer arrives in
 * LoginSuccessful or LoginFailed, which stop the progress display or hand on to the base class.
 * Leaving this screen, by Back or by the up arrow, always leads to the landing screen, and the
 * forgot-password link replaces this screen.
 */
package com.zensarix.android.sendr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Signs in with an e-mail address or phone number and a password. A successful sign-in is saved
 * so that the next start signs in by itself; an account still pending activation goes to the
 * verification screen.
 */
public class SendrSignInActivity extends SendrBaseActivity {

    EditText mEmailAddressEditText;
    EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendr_sign_in);

        mEmailAddressEditText = (EditText) findViewById(R.id.email_adress);
        mPasswordEditText = (EditText) findViewById(R.id.password);

        // Start with the address of the saved login, if there is one
        if (savedInstanceState == null && getLoginInfo() != null) {
            // Uses mLoginInfo, which the getLoginInfo call in the condition has just loaded; only
            // the address is filled in, never the password.
            mEmailAddressEditText.setText(mLoginInfo.email);
        }

        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is checked here: empty fields are sent as they are, and the server
                // decides.
                startActionLogin(mEmailAddressEditText.getText().toString(), mPasswordEditText.getText().toString());
            }
        });

        TextView forgotPasswordTextView = (TextView) findViewById(R.id.forgot_password_text);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, SendrForgotPasswordLandingActivity.class));
                // finish takes this screen off the task, so Back from the forgot-password screen
                // does not come back here.
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.sign_in));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void LoginSuccessful(String username, long user_id, int account_status, int server_type, String token,
                                String baiduchannel, String baiduuserid, boolean production) {
        // Saves mEmailAddress and mPassword, the values the login was sent with, not whatever the
        // fields hold now; it runs before the shared handling in super.
        mDbAdapter.AddOrUpdateLoginInfo(mEmailAddress, mPassword, 0);
        super.LoginSuccessful(username, user_id, account_status, server_type, token, baiduchannel, baiduuserid, production);
    }

    @Override
    public void LoginFailed(int status, int code) {
        // The progress display is stopped and the fields keep their text, so the user can correct
        // them and try again.
        showProgress(false);
        Toast.makeText(mContext, getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar is handled the same way as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the landing screen instead of the previous activity, and finish
        // removes this one.
        startActivity(new Intent(mContext, SendrLandingActivity.class));
        finish();
    }
}
