/*
 * Final registration step, which takes a password of at least four characters and calls
 * startActionRegister with the values carried over from the e-mail step. RegistrationSuccessful
 * stores the login and shows verification. RegistrationFailed hides the progress display and shows
 * an error chosen by the error code. Back returns to the e-mail step with the username and
 * address.
 */
package com.zensarix.android.sendr;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SendrRegisterPasswordActivity extends SendrBaseActivity {

    Button mRegisterButton;
    String mRegisterUsername;
    String mRegisterEmailAddress;
    String mRegisterPassword;
    /**
     * Declared in this class, so it hides the inherited field of the same name. It is filled only
     * from the extras or saved state below.
     */
    String mCountryCode;
    EditText mPasswordEditText;
    TextView mPasswordTextView;
    boolean mEmailAddressIsPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendr_register_password);

        mPasswordTextView = (TextView) findViewById(R.id.password_text);
        mPasswordEditText = (EditText) findViewById(R.id.password);

        mPasswordEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.font_unfocused_color), PorterDuff.Mode.SRC_ATOP);
        mPasswordEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.font_unfocused_color));

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    mPasswordTextView.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                    mPasswordEditText.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));

                    mPasswordEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.font_focused_color), PorterDuff.Mode.SRC_ATOP);
                    mPasswordEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                }
            }
        });

        mRegisterButton = (Button) findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mRegisterPassword = mPasswordEditText.getText().toString();
                // Only length is checked: "abc" is rejected and "abcd" is accepted.
                if (mRegisterPassword.length() >= 4) {

                    startActionRegister(mRegisterEmailAddress, mRegisterUsername, mRegisterPassword, mCountryCode, mEmailAddressIsPhoneNumber);
                } else {

                    Toast.makeText(mContext, getString(R.string.error_password_too_short), Toast.LENGTH_LONG).show();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.password));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The password is restored only from saved state, since the e-mail step sends none. When
        // the intent has extras, the saved state, including the password, is not read.
        String password = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            mRegisterUsername = extras.getString("username");
            mRegisterEmailAddress = extras.getString("email");
            mCountryCode = extras.getString("countrycode");
            mEmailAddressIsPhoneNumber = extras.getBoolean("emailisphonenumber");
        }
        else if (savedInstanceState != null) {

            password = savedInstanceState.getString("password");
            mRegisterUsername = savedInstanceState.getString("username");
            mRegisterEmailAddress = savedInstanceState.getString("email");
            mCountryCode = savedInstanceState.getString("countrycode");
            mEmailAddressIsPhoneNumber = savedInstanceState.getBoolean("emailisphonenumber");
        }

        if (password != null) {

            if (password.length() > 0)
                mPasswordEditText.setText(password);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String password = mPasswordEditText.getText().toString();

        outState.putString("username", mRegisterUsername);
        outState.putString("email", mRegisterEmailAddress);
        outState.putString("password", password);
        outState.putString("countrycode", mCountryCode);
        outState.putBoolean("emailisphonenumber", mEmailAddressIsPhoneNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rc = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                rc = true;
                break;
            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }

        return rc;
    }

    @Override
    public void onBackPressed() {

        goBack();
    }

    /**
     * Sends the username and address back so the e-mail step can refill its field.
     */
    private void goBack() {

        Bundle bundle = new Bundle();
        bundle.putString("username", mRegisterUsername);
        bundle.putString("email", mRegisterEmailAddress);

        Intent intent = new Intent(mContext, SendrRegisterEmailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void RegistrationSuccessful(String userName, long userId) {

        // Stores the address and password that were entered, not the userName passed to this
        // callback.
        mDbAdapter.AddOrUpdateLoginInfo(mRegisterEmailAddress, mRegisterPassword, 0);
        ShowVerification(mRegisterEmailAddress, mRegisterPassword, mRegisterUsername, userId, Defines.SendrVerificationType.VERIFICATION_REGISTRATION);
    }

    @Override
    public void RegistrationFailed(int status, int errorCode) {

        // Progress is hidden before any message is shown. For codes other than 1 and 5, "AAAAA" in
        // the string is replaced with the code, so code 3 shows "3" in its place.
        showProgress(false);
        // 1: e-mail address or phone number already in use, 5: country not supported
        if (errorCode == 1)
            Toast.makeText(mContext, getString(R.string.error_email_or_phone_exists), Toast.LENGTH_LONG).show();
        else if (errorCode == 5)
            Toast.makeText(mContext, getString(R.string.error_country_not_supported), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(mContext, getString(R.string.error_register_user).replace("AAAAA", String.valueOf(errorCode)), Toast.LENGTH_LONG).show();
    }
}
