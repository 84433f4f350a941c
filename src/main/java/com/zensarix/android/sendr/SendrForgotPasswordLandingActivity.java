/*
 * First step of the forgot-password flow. The user types an email address or phone number,
 * isEmailAddressOrPhoneNumberValid checks its shape and stores it, and startActionForgetPassword
 * submits it. ForgetPasswordRequestSent gets the result and, on success, moves to verification
 * with the stored address. Failures show a message, with code 3 treated as an unsupported country.
 * The typed text survives recreation through the "email" key, and back goes to SendrSignInActivity
 * instead of the previous screen.
 */
package com.zensarix.android.sendr;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SendrForgotPasswordLandingActivity extends SendrBaseActivity{

    EditText mEmailAddressEditText;
    Button mForgotPasswordButton;
    TextView mEmailAddressTextView;

    String mForgotPasswordEmailAddress;
    /**
     * Set by the validation: true for an all-digit entry, false for an email-like one.
     */
    boolean mEmailAddressIsPhoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sendr_forgot_password_landing);


        mEmailAddressTextView = (TextView) findViewById(R.id.email_address_text);
        mEmailAddressEditText = (EditText) findViewById(R.id.email_adress);

        // mutate() keeps this color filter on this field's own background drawable instead of a
        // shared one.
        mEmailAddressEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext,
                R.color.font_unfocused_color), PorterDuff.Mode.SRC_ATOP);
        mEmailAddressEditText.setHintTextColor(ContextCompat.getColor(mContext,
                R.color.font_unfocused_color));

        mEmailAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the focus-gained case recolors, so the label and field keep the focused
                // color after focus leaves.
                if (hasFocus){
                    mEmailAddressTextView.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                    mEmailAddressEditText.setTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                    mEmailAddressEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.font_focused_color), PorterDuff.Mode.SRC_ATOP);
                    mEmailAddressEditText.setHintTextColor(ContextCompat.getColor(mContext, R.color.font_focused_color));
                }
            }
        });

        mForgotPasswordButton = (Button) findViewById(R.id.forgot_password_button);
        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invalid input shows its own toast inside the check, so nothing else happens
                // here.
                if (isEmailAddressOrPhoneNumberValid()){
                    startActionForgetPassword(mForgotPasswordEmailAddress);
                }
            }
        });

        String savedEmailAddresss="";

        if (savedInstanceState != null) {
            savedEmailAddresss = savedInstanceState.getString("email");
        }
        if (savedEmailAddresss.length()>0) {
            mEmailAddressEditText.setText(savedEmailAddresss);
        }
        getSupportActionBar().setTitle(getString(R.string.forgot_password));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    /**
     * Validates the field and, as a side effect, stores its text in mForgotPasswordEmailAddress.
     * The click handler and ForgetPasswordRequestSent both use that stored value.
     */
    private boolean isEmailAddressOrPhoneNumberValid(){
        boolean valid=true;
        mForgotPasswordEmailAddress=mEmailAddressEditText.getText().toString();

        // Anything of five characters or fewer fails: "12345" is rejected, while "123456" passes
        // as a phone number.
        if (mForgotPasswordEmailAddress.length()>5) {
            if (mForgotPasswordEmailAddress.contains("@") && mForgotPasswordEmailAddress.contains(".")) {
                mEmailAddressIsPhoneNumber = false;
                return valid;
            }
            else{
                // An entry without both marks must be digits only. "abc@de" has no dot and is not
                // numeric, so it falls through to the error.
                if (mForgotPasswordEmailAddress.matches("[0-9]+")){
                    mEmailAddressIsPhoneNumber=true;
                    return valid;
                }
            }
        }

        valid=false;
        Toast.makeText(mContext, getString(R.string.error_invalid_email_or_phone_number),Toast.LENGTH_LONG).show();
        return valid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The raw field text is saved, whether or not it passed validation.
        outState.putString("email", mEmailAddressEditText.getText().toString());
    }

    @Override
    public void onBackPressed()
    {
        goBack();
    }
    /**
     * Back always opens SendrSignInActivity with an empty bundle and closes this screen.
     */
    private void goBack(){
        Bundle b = new Bundle();
        Intent intent = new Intent(mContext, SendrSignInActivity.class);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    @Override
    public void ForgetPasswordRequestSent(int status, int code, long userId, String userName) {
        if (status==Defines.SendrActionResult.SUCCESS){
            // Uses the address stored by the last successful validation, together with the name
            // and id returned for the request.
            ShowVerification(mForgotPasswordEmailAddress,mPassword,userName,userId,Defines.SendrVerificationType.VERIFICATION_FORGET_PASSWORD);
        }else{
            // Code 3 gets its own message. Any other code is shown by replacing the "AAAAA"
            // placeholder in the failure text, so code 7 appears as 7.
            if (code==3){
                Toast.makeText(mContext, getString(R.string.error_country_not_supported), Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(mContext, getString(R.string.change_password_failed).replace("AAAAA",String.valueOf(code)), Toast.LENGTH_LONG).show();
            }
        }

    }
}
