/*
 * Second registration step, which takes an e-mail address or a phone number and checks its shape.
 * A valid entry is sent with the username, country code and a phone-number flag to the password
 * step, and this screen closes. Back, from the action bar or the device, returns to the username
 * step with only the username. The username and the entry are restored from the intent extras, or
 * from saved state when there are no extras.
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

public class SendrRegisterEmailActivity extends SendrBaseActivity {

    Button mNextStepButton;
    String mRegisterUsername;
    EditText mEmailAddressEditText;
    TextView mEmailAddressTextView;
    String mRegisterEmailAddress;
    /**
     * Set by isEmailAddressOrPhoneNumberValid on each valid check and sent to the password step.
     */
    boolean mEmailAddressIsPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendr_register_email);

        mEmailAddressIsPhoneNumber = false;

        mEmailAddressEditText = (EditText) findViewById(R.id.email_adress);
        mEmailAddressTextView = (TextView) findViewById(R.id.email_address_text);

        // mutate() gives this field its own drawable, so tinting it does not change other views
        // that share the same background.
        mEmailAddressEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.font_unfocused_color), PorterDuff.Mode.SRC_ATOP);
        mEmailAddressEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.font_unfocused_color));

        mEmailAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Only gaining focus is handled; the focused colors stay after focus is lost.
                if (hasFocus) {

                    mEmailAddressTextView.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                    mEmailAddressEditText.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));

                    mEmailAddressEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.font_focused_color), PorterDuff.Mode.SRC_ATOP);
                    mEmailAddressEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                }
            }
        });

        mNextStepButton = (Button) findViewById(R.id.next_step_button);
        mNextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Validation also stores the entry in mRegisterEmailAddress and sets the phone
                // flag, and the bundle below reads both.
                if (isEmailAddressOrPhoneNumberValid()) {

                    Bundle bundle = new Bundle();
                    bundle.putString("username", mRegisterUsername);
                    bundle.putString("email", mRegisterEmailAddress);
                    bundle.putString("countrycode", mCountryCode);
                    bundle.putBoolean("emailisphonenumber", mEmailAddressIsPhoneNumber);

                    Intent intent = new Intent(mContext, SendrRegisterPasswordActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Closing this step keeps it off the back stack; goBack starts the earlier
                    // step again explicitly.
                    finish();
               }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.email_address));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Extras win over saved state. A recreated activity gets its original intent again, so
        // when that intent carried extras the saved e-mail text is not read.
        String email = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            mRegisterUsername = extras.getString("username");
            email = extras.getString("email");
        }
        else if (savedInstanceState != null) {

            mRegisterUsername = savedInstanceState.getString("username");
            email = savedInstanceState.getString("email");
        }

        // getString returns null for a missing key, so this check is needed before length().
        if (email != null) {

            if (email.length() > 0)
                mEmailAddressEditText.setText(email);
        }

        getCountryCode(true);
    }

    private boolean isEmailAddressOrPhoneNumberValid() {

        mRegisterEmailAddress = mEmailAddressEditText.getText().toString();
        if (mRegisterEmailAddress.length() > 0) {

            // An entry counts as an address if it contains both "@" and "." anywhere, so "a.b@c"
            // passes. Otherwise it must be digits only with more than five of them: "123456"
            // passes, while "12345" and "+491234" fail.
            if (mRegisterEmailAddress.contains("@") && mRegisterEmailAddress.contains(".")) {

                mEmailAddressIsPhoneNumber = false;
                return true;
            }
            else if (mRegisterEmailAddress.matches("[0-9]+") && mRegisterEmailAddress.length() > 5) {

                mEmailAddressIsPhoneNumber = true;
                return true;
            }
        }

        Toast.makeText(mContext, getString(R.string.error_invalid_email_or_phone_number), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String email = mEmailAddressEditText.getText().toString();

        // Saves the field's current text, not mRegisterEmailAddress, so text that was never
        // validated is kept as well.
        outState.putString("username", mRegisterUsername);
        outState.putString("email", email);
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
     * Only the username is carried back; the e-mail entry is not passed on.
     */
    private void goBack() {

        Bundle bundle = new Bundle();
        bundle.putString("username", mRegisterUsername);

        Intent intent = new Intent(mContext, SendrRegisterUserNameActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
