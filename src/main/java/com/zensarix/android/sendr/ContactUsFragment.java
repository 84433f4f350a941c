/*
 * Provides a support-contact form with an email field and a message body. The email is filled in
 * from the activity unless the account is based on a phone number. The send button checks the
 * email, then the message length, and only then passes the user ID, email and text to
 * SendrActivity.submitContactUs. The message text is saved under "Message" and put back into the
 * field when the fragment is recreated.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class ContactUsFragment extends SendrBaseFragment {
    private Context mContext;
    private View mHomeView;
    private EditText mContactUsMessageView;
    private EditText mEmailAddressEditText;
    private Button mContactUsSendButton;
    private String mContactUsMessageString;
    private SendrActivity mParentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public ContactUsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.mHomeView = inflater.inflate(R.layout.fragment_contact_support, container, false);

        // Kept for the account fields that are read here and for the submit call that the button
        // makes.
        this.mParentActivity = (SendrActivity) getActivity();

        this.mEmailAddressEditText = (EditText) mHomeView.findViewById(R.id.email_address);
        //If the account is not a phone number account, prefill its email address.
        if (!mParentActivity.mBaseIsPhoneNumber) {
            this.mEmailAddressEditText.setText(mParentActivity.mEmailAddress);
        }

        this.mContactUsMessageView = (EditText) mHomeView.findViewById(R.id.description_body);
        this.mContactUsSendButton = (Button) mHomeView.findViewById(R.id.contact_support_button);
        this.mContactUsSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = mEmailAddressEditText.getText().toString();
                // An invalid email gets an error mark but does not take focus, unlike the message
                // field.
                if (!isEmailAddressValid(emailAddress)) {
                    mEmailAddressEditText.setError(getString(R.string.error_invalid_email));
                } else {
                    mContactUsMessageString = mContactUsMessageView.getText().toString();
                    // The length of the field's own text is used, so at least 6 characters are
                    // needed. "hello" has 5 and is rejected, while "hello!" passes.
                    if (mContactUsMessageView.length() <= 5) {
                        mContactUsMessageView.setError(getString(R.string.description_hint));
                        mContactUsMessageView.requestFocus();
                    } else {
                        mParentActivity.submitContactUs(mParentActivity.mBaseUserId, emailAddress, mContactUsMessageString);
                    }
                }
            }
        });

        // When there is no saved state, a new fragment's field stays null and the body is left
        // empty.
        if (savedInstanceState != null) {
            mContactUsMessageString = savedInstanceState.getString("Message");
        }

        if (mContactUsMessageString != null) {
            mContactUsMessageView.setText(mContactUsMessageString);
        }

        return mHomeView;
    }

    //Save the message in case user sent the app to the back.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContactUsMessageView != null) {
            mContactUsMessageString = mContactUsMessageView.getText().toString();
            outState.putString("Message", mContactUsMessageString);
        } else {
            // When no view was created, an empty string is saved, which later restores as empty
            // text.
            outState.putString("Message", "");
        }
    }

    private boolean isEmailAddressValid(String emailAddress) {
        return (emailAddress.length() > 0 && emailAddress.contains("@") && emailAddress.contains("."));
    }
}
