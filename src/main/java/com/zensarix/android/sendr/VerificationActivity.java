/*
 * Screen where the user enters a four-character verification code during registration or password
 * reset. Account details arrive as intent extras and are replaced by saved state after the
 * activity is recreated. onSaveInstanceState writes the same keys, plus the typed text and the
 * last submitted code. The verify button checks the length, parses the code and calls
 * startActionVerify, while the resend link calls startActionResendVerificationCode; results come
 * back through the two overridden completion callbacks. A successful registration stores the login
 * and starts the main app, and a successful reset opens the password reset screen with the code.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class VerificationActivity extends SendrBaseActivity {
    /**
     * These fields have no access modifier, so they are package-private. A type value other than
     * the two Defines constants leaves the title at the layout default.
     */
    int mVerificationType;
    String mUserName;
    long mUserId;
    String mEmail;
    String mPassword;
    EditText mVerificationCodeView;
    /**
     * Holds the last code submitted, as a parsed int, so "0123" is stored as 123.
     */
    int mVerificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // This stays null on a fresh start, so the text field keeps its layout default unless
        // state was restored.
        String verificationCode = null;

        // get the verification type
        Bundle bundle = getIntent().getExtras();
        // Without extras, the fields keep their defaults of 0 and null.
        if (bundle != null) {
            mVerificationType =
                    bundle.getInt("VerificationType");
            mUserName = bundle.getString("UserName");
            mUserId = bundle.getLong("UserId");
            mEmail = bundle.getString("Email");
            mPassword = bundle.getString("Password");
        }

        // Saved state is read after the extras, so after recreation the restored values win over
        // the intent. The key "SentVerificationCode" carries the last submitted code.
        if (savedInstanceState != null) {
            mVerificationType =
                    savedInstanceState
                            .getInt("VerificationType");
            // The code as it was typed, leading zeros and all.
            verificationCode =
                    savedInstanceState.getString("VerificationCode");
            mUserName =
                    savedInstanceState.getString("UserName");
            mUserId = savedInstanceState.getLong("UserId");
            mEmail = savedInstanceState.getString("Email");
            mPassword = savedInstanceState.getString("Password");
            mVerificationCode = savedInstanceState.getInt("SentVerificationCode");
        }

        // get the view of verification code
        mVerificationCodeView = (EditText) findViewById(R.id.verification_code);
        if (verificationCode != null)
            mVerificationCodeView.setText(verificationCode);

        // Set the verification title
        TextView verificationTitleView =
                (TextView) findViewById(R.id.verification_title);
        // The title is set only for the two known verification types.
        if (mVerificationType == Defines.SendrVerificationType.VERIFICATION_REGISTRATION)
            verificationTitleView.setText(getString(R.string.verification_title_registration));
        else if (mVerificationType == Defines.SendrVerificationType.VERIFICATION_FORGET_PASSWORD)
            verificationTitleView.setText(getString(R.string.verification_title_forget_password));

        // verify button onClick
        Button verifyButton = (Button) findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier error before the new input is checked.
                mVerificationCodeView.setError(null);

                String verificationCode =
                        mVerificationCodeView.getText().toString();

                // Only the length is checked, and it must be exactly four characters. For example,
                // "123" shows the format error, while "0042" passes and is stored as 42.
                if (verificationCode.length() != 4)
                    mVerificationCodeView
                            .setError(getString(R.string.verification_code_format));
                else {
                    mVerificationCodeView.setError(null);
                    // The parsed code is kept in the field so the password reset branch can pass
                    // it on and so it survives recreation.
                    mVerificationCode = Integer.parseInt(verificationCode);
                    // Sends the id and email from the extras or saved state along with the type,
                    // so the completion callback knows which flow it is answering.
                    startActionVerify(mUserId, mEmail, mVerificationType,
                            mVerificationCode);
                }
            }
        });

        // resend code button onClick
        TextView resendCodeView = (TextView) findViewById(R.id.resend_code_text);
        resendCodeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resending needs only the user id. The outcome arrives in
                // actionResendVerificationCodeCompleted.
                startActionResendVerificationCode(mUserId);
            }
        });
        // set action bar title...
        getSupportActionBar().setTitle(getString(R.string.verify));

        // prevent displaying the up button...
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    @Override
    public void actionResendVerificationCodeCompleted(int status,
            int verificationNo) {
        // On success a fixed confirmation toast is shown. Otherwise verificationNo picks the
        // message; any number other than 3 is put into the failure template, so 7 replaces AAAAA
        // with "7".
        if (status == Defines.SendrActionResult.SUCCESS) {
            Toast.makeText(mContext,
                    getString(R.string.resend_verification_code_succeeded),
                    Toast.LENGTH_LONG).show();
        } else {
            if (verificationNo == 3) // Country not supported
                Toast.makeText(mContext,
                        getString(R.string.error_country_not_supported),
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(
                        mContext,
                        getString(R.string.resend_verification_code_failed)
                                .replace("AAAAA",
                                        String.valueOf(verificationNo)),
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The keys written here must match the keys read in onCreate, or the restored screen loses
     * those values.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("VerificationType",
                mVerificationType);
        // The entry is saved as raw text, not parsed, so a partial entry such as "12" comes back
        // exactly as typed.
        String verificationcode = mVerificationCodeView.getText().toString();
        savedInstanceState.putString("VerificationCode",
                verificationcode);
        savedInstanceState.putString("UserName", mUserName);
        savedInstanceState.putLong("UserId", mUserId);
        savedInstanceState.putString("Email", mEmail);
        savedInstanceState.putString("Password",
                mPassword);
        savedInstanceState.putInt("SentVerificationCode", mVerificationCode);
    }

    @Override
    public void actionVerifyCompleted(int status, int verificationNo,
            int verificationType) {
        // The branch uses the verificationType passed with the result, not mVerificationType. A
        // success for any other type does nothing.
        if (status == Defines.SendrActionResult.SUCCESS) {
            if (verificationType == Defines.SendrVerificationType.VERIFICATION_REGISTRATION) {
                // Save user account and start the sendr
                mDbAdapter.AddOrUpdateLoginInfo(mEmail, mPassword,
                        1);

                // Starts the main app only after the login details have been stored through the
                // database adapter.
                startSendr();

            } else if (verificationType == Defines.SendrVerificationType.VERIFICATION_FORGET_PASSWORD) {

                // The code that was verified, whatever the field holds when the result arrives.
                ShowForgetPassword(mEmail, mVerificationCode);
            }
        } else {
            // Display verification was not successful
            mVerificationCodeView.setError(getString(R.string.verification_failed)
                    + ". Code=" + String.valueOf(verificationNo));
        }
    }

}
