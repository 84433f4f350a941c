/*
 * Final step of the forgot-password flow. It takes the address and verification code from the
 * launching intent, or from saved state, and reads a new password from a single field. Once the
 * password has at least four characters, it submits all three with startActionUpdatePassword. The
 * field and its label switch to the focused color when the field gains focus.
 * UpdatePasswordComplete receives the outcome: success opens SendrSignInActivity and closes this
 * screen, and failure keeps the user here with a message.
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

public class SendrForgotPasswordCreatePasswordActivity extends SendrBaseActivity{
    /**
     * Filled from the "email" key of the intent extras or saved state, sent unchanged with the
     * update, and written back in onSaveInstanceState.
     */
    String mForgotPasswordEmailAddress;
    String mNewPassword;
    /**
     * Read with getInt, so a missing "verificationcode" key leaves it at 0.
     */
    int mVerificationCode;

    EditText mPasswordEditText;
    Button mCreateNewPasswordButton;
    TextView mPasswordTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sendr_forgot_password_create_password);



        mPasswordTextView=(TextView)findViewById(R.id.password_text);

        mPasswordEditText=(EditText)findViewById(R.id.password);
        mPasswordEditText.setTextColor(ContextCompat.getColor(mContext,
                R.color.font_unfocused_color));
        // mutate() gives this field its own background drawable, so the color filter does not
        // spread to other views built from the same resource.
        mPasswordEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext,
                R.color.font_unfocused_color), PorterDuff.Mode.SRC_ATOP);
        mPasswordEditText.setHintTextColor(ContextCompat.getColor(mContext,
                R.color.font_unfocused_color));
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus recolors. Nothing reverts the colors when focus leaves, so
                // they stay in the focused color afterwards.
                if (hasFocus){
                    mPasswordTextView.setTextColor(ContextCompat.getColor(mContext,
                            R.color.font_focused_color));
                    mPasswordEditText.setTextColor(ContextCompat.getColor(mContext,
                            R.color.font_focused_color));
                    mPasswordEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(mContext,
                            R.color.font_focused_color), PorterDuff.Mode.SRC_ATOP);
                    mPasswordEditText.setHintTextColor(ContextCompat.getColor(mContext,
                            R.color.font_focused_color));
                }
            }
        });
        mCreateNewPasswordButton=(Button)findViewById(R.id.create_password_button);
        mCreateNewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNewPassword=mPasswordEditText.getText().toString();
                // Length is the only rule: "abc" shows the too-short message, while "abcd" is
                // submitted.
                if (mNewPassword.length()>=4){
                    startActionUpdatePassword(mForgotPasswordEmailAddress,mNewPassword,mVerificationCode);
                }else{
                    Toast.makeText(mContext, getString(R.string.error_password_too_short),Toast.LENGTH_LONG).show();
                }
            }
        });
        String savedPassword="";


        Bundle extras = this.getIntent().getExtras();

        // Intent extras win. When the activity was started with extras, the saved bundle is not
        // read at all, including the saved password text.
        if (extras != null) {
            mForgotPasswordEmailAddress=extras.getString("email");
            mVerificationCode=extras.getInt("verificationcode");
        }else{
            if (savedInstanceState != null) {
                savedPassword = savedInstanceState.getString("password");
                mForgotPasswordEmailAddress=savedInstanceState.getString("email");
                mVerificationCode=savedInstanceState.getInt("verificationcode");
            }
        }
        if (savedPassword.length()>0) {
            mPasswordEditText.setText(savedPassword);
        }

        getSupportActionBar().setTitle(getString(R.string.create_password));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        outState.putString("email", mForgotPasswordEmailAddress);
        // The typed password is saved so it can be put back into the field when the activity is
        // recreated without extras.
        outState.putString("password", mPasswordEditText.getText().toString());
        outState.putInt("verificationcode",mVerificationCode);

    }

    @Override
    public void UpdatePasswordComplete(int status, int code){
        showProgress(false);
        // On success the sign-in intent carries an empty bundle, and finish() removes this screen
        // so back does not return to it.
        if (status==Defines.SendrActionResult.SUCCESS){
            Toast.makeText(mContext, getString(R.string.password_update_successful), Toast.LENGTH_LONG).show();
            Bundle b = new Bundle();
            Intent intent = new Intent(mContext, SendrSignInActivity.class);
            intent.putExtras(b);
            startActivity(intent);
            finish();

        }else{
            Toast.makeText(mContext, getString(R.string.password_update_failed), Toast.LENGTH_LONG).show();

        }
    }

}
