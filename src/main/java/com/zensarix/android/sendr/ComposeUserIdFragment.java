/*
 * Lets the user type a recipient user ID and ask the activity to confirm that the account exists
 * before a message is composed. onCreateView builds the view, sets the focus colours and wires the
 * contact-list link and the continue button. The ID can come from the arguments, from saved state
 * or from the field itself. checkUserId validates the text, shows progress and starts the
 * activity's check. The activity then calls checkUserIdResult, which parses mSendToIdString again,
 * so checkUserId has to run first.
 */
package com.zensarix.android.sendr;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ComposeUserIdFragment extends SendrBaseFragment {
    private View mHomeView;
    private TextView mSendToTextView;
    private EditText mSendToIdView;
    private TextView mBrowseContactTextView;
    private Button mGoToMessageButton;
    private String mSendToIdString;

    public ComposeUserIdFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.mHomeView =
                inflater.inflate(R.layout.fragment_compose_user_id, container, false);

        this.mSendToTextView = (TextView) mHomeView.findViewById(R.id.send_to_text);

        this.mSendToIdView = (EditText) mHomeView.findViewById(R.id.send_to);
        // mutate() gives this field its own copy of the background drawable, so the tint does not
        // spread to other views that share that drawable.
        this.mSendToIdView.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.font_unfocused_color), PorterDuff.Mode.SRC_ATOP);
        this.mSendToIdView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.font_unfocused_color));

        this.mSendToIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled, so the focused colours stay after focus leaves
                // the field.
                if (hasFocus) {
                    mSendToTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_focused_color));
                    mSendToIdView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_focused_color));
                    mSendToIdView.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.font_focused_color), PorterDuff.Mode.SRC_ATOP);
                    mSendToIdView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.font_focused_color));
                }
            }
        });

        this.mBrowseContactTextView = (TextView) mHomeView.findViewById(R.id.contact_list_text);
        this.mBrowseContactTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendrActivity activity = (SendrActivity) getActivity();
                activity.ShowContactList(true);
            }
        });

        this.mGoToMessageButton = (Button) mHomeView.findViewById(R.id.to_create_message_button);
        this.mGoToMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserId();
            }
        });

        Bundle arguments = getArguments();

        if (arguments != null) {
            // getLong returns 0 when the key is missing, and that becomes the string "0", which
            // the check below treats as having no recipient.
            mSendToIdString = String.valueOf(arguments.getLong("SendToId"));
        }

        // Saved state is applied after the arguments, so after recreation the text the user typed
        // replaces the ID that the fragment was first given.
        if (savedInstanceState != null) {
            mSendToIdString = savedInstanceState.getString("SendToId");
        }

        if (mSendToIdString != null) {
            // A value of "0" leaves the field empty. For example, arguments without "SendToId"
            // give getLong 0, which becomes "0", so setText is skipped.
            if (!mSendToIdString.equals("0")) {
                mSendToIdView.setText(mSendToIdString);
            }
        }

        return mHomeView;
    }

    //Save contact info just in case user sent the app to the back.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view is null only if no layout was created. An empty string is saved in that case,
        // and on restore it reaches setText("") because it is neither null nor "0".
        if (mSendToIdView != null) {
            mSendToIdString = mSendToIdView.getText().toString();
            outState.putString("SendToId", mSendToIdView.getText().toString());
        } else {
            outState.putString("SendToId", "");
        }
    }

    void checkUserId() {
        mSendToIdString = mSendToIdView.getText().toString();
        // On invalid text the field shows an error and takes focus, and no request goes to the
        // activity.
        if (!Defines.isUserIdValid(mSendToIdString)) {
            mSendToIdView.setError(getString(R.string.user_id_not_valid));
            mSendToIdView.requestFocus();
        } else {
            //User Id entered is valid, ask the activity to check that the user exists
            SendrActivity parentActivity = (SendrActivity) getActivity();
            // The spinner stays visible until the activity calls checkUserIdResult, which hides
            // it.
            parentActivity.showProgress(true);
            long sendToUserId = Long.parseLong(mSendToIdString);
            parentActivity.startActionCheckUserId(sendToUserId);
        }
    }

    /**
     * Called by the activity when the existence check finishes. It first hides the progress that
     * checkUserId turned on.
     */
    public void checkUserIdResult(int status, int code, String userName) {
        SendrActivity parentActivity = (SendrActivity) getActivity();
        parentActivity.showProgress(false);
        // Any status other than FAILED counts as success. The recipient is then read again from
        // mSendToIdString, as last set by checkUserId or by another method that reads the field.
        if (status == Defines.SendrActionResult.FAILED) {
            mSendToIdView.setError(getString(R.string.user_id_not_exist));
            mSendToIdView.requestFocus();
        } else {
            parentActivity.ShowComposeMessageFragment(Long.parseLong(mSendToIdString), userName, "");
        }
    }

    /**
     * Returns 0 when the view does not exist or the field is empty, so 0 means no recipient. As a
     * side effect it also refreshes mSendToIdString from the field.
     */
    public long getSendToUserId() {
        long sendToUserId = 0;
        if (mSendToIdView != null) {
            mSendToIdString = mSendToIdView.getText().toString();
            if (mSendToIdString != null) {
                if (!mSendToIdString.isEmpty()) {
                    sendToUserId = Long.parseLong(mSendToIdString);
                }
            }
        }
        return sendToUserId;
    }
}
