/*
 * Lets the user edit their display name. The field is pre-filled from the activity's
 * mBaseUserName. On save, a changed, non-empty name is sent to startUpdateUserInfo together with
 * mBaseUserId. The activity field is then overwritten, so tapping again with the same text sends
 * nothing.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class ChangeUserNameFragment extends SendrBaseFragment {

    private View                        mView;
    private EditText mNewUserNameEditText;
    private Button mSaveNewUserNameButton;
    private SendrActivity mParentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_change_user_name,
                container, false);

        // Get the parent activity (for this fragment)
        mParentActivity = (SendrActivity) getActivity();

        mNewUserNameEditText = (EditText) mView.findViewById(R.id.new_user_name);

        // Because the field starts with the stored name, saving it untouched fails the
        // unchanged-name check below.
        mNewUserNameEditText.setText(mParentActivity.mBaseUserName);

        mSaveNewUserNameButton = (Button) mView.
                findViewById(R.id.save_new_user_name_btn);

        mSaveNewUserNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String tmpNewUserName =
                        mNewUserNameEditText.getText().toString();

                // Empty and unchanged names are ignored. For example, if the name is "Sam" and the
                // field still reads "Sam", no update request is made.
                if (!tmpNewUserName.isEmpty() &&
                         !tmpNewUserName.equals(mParentActivity.mBaseUserName)) {

                    SendrActivity parentActivity =
                            (SendrActivity) getActivity();

                    // Save the updated name to the base user info
                    parentActivity.startUpdateUserInfo(mParentActivity
                            .mBaseUserId, tmpNewUserName);

                    // Update the local display name
                    mParentActivity.mBaseUserName = tmpNewUserName;

                }
            }
        });

        return mView;
    }

}
