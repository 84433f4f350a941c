/*
 * Shows a form where the user enters a friend's email address or phone number to send an
 * invitation. onCreateView fills the field from the fragment arguments or the saved state. On a
 * button click, isEmailAddressOrPhoneNumberValid reads and classifies the text, setting the
 * address and its phone-number flag, which are then passed to SendrActivity.InviteFriend.
 * onSaveInstanceState stores the current text under the same key the arguments use. The hosting
 * activity must be a SendrActivity, since getActivity is cast to it.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class InviteFriendFragment extends SendrBaseFragment{

    /**
     * Kept from onAttach so the validation toast has a context.
     */
    private Context mContext;

    private EditText mFriendEmailAddressEditText;
    private Button mInviteFriendButton;

    private String mFriendEmailAddress;

    private boolean mFriendEmailAddressIsPhoneNumber;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite_friend, container, false);
        // Take the friend's address from the arguments, otherwise from the saved state
        Bundle args = getArguments();
        if (args != null) {
            mFriendEmailAddress = args.getString("FriendEmailAddress");
        } else if (savedInstanceState != null) {
            mFriendEmailAddress = savedInstanceState.getString("FriendEmailAddress");
        }

        mFriendEmailAddressEditText = view.findViewById(R.id.friend_email_address);

        if ((mFriendEmailAddress != null) && !mFriendEmailAddress.isEmpty()) {
            mFriendEmailAddressEditText.setText(mFriendEmailAddress);
        }

        mInviteFriendButton = view.findViewById(R.id.invite_friend_button);
        mInviteFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmailAddressOrPhoneNumberValid()) {
                    SendrActivity sendrActivity = (SendrActivity) getActivity();
                    sendrActivity.InviteFriend(mFriendEmailAddress, mFriendEmailAddressIsPhoneNumber);
                }
            }
        });

        ((SendrActivity) getActivity()).getCountryCode(true);

        return view;
    }

    private boolean isEmailAddressOrPhoneNumberValid() {
        boolean isValid = false;

        mFriendEmailAddress = mFriendEmailAddressEditText.getText().toString();
        if (mFriendEmailAddress.length() > 0) {
            if (mFriendEmailAddress.contains("@") && mFriendEmailAddress.contains(".")) {
                isValid = true;
                mFriendEmailAddressIsPhoneNumber = false;
            }
            else if (mFriendEmailAddress.matches("[0-9]+") && (mFriendEmailAddress.length() > 5)) {
                isValid = true;
                mFriendEmailAddressIsPhoneNumber = true;
            }

        }

        if (!isValid) {
            Toast.makeText(mContext, getString(R.string.error_invalid_email_or_phone_number), Toast.LENGTH_LONG).show();
        }
        return isValid;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When no view has been created yet, the check below skips writing the address, so a
        // restore then finds none.
        super.onSaveInstanceState(outState);
        //  Keep the entered address in case the fragment is recreated
        if (mFriendEmailAddressEditText != null) {
            mFriendEmailAddress = mFriendEmailAddressEditText.getText().toString();
            outState.putString("FriendEmailAddress", mFriendEmailAddress);
        }
    }

    /**
     * Returns the address last taken from the field, the arguments or the saved state; this is
     * null if none was set.
     */
    public String getFriendEmailAddress() {
        return mFriendEmailAddress;
    }

}
