/*
 * First step of composing a message: the user types the body for a chosen recipient, then moves on
 * to either a picture picker or a display-time picker. A TextWatcher keeps the character counter,
 * its colour and the time button's enabled state in step with the text. Both continue buttons
 * reject bodies longer than 250 characters. The recipient id, name and body come from the
 * arguments, then from saved state, and are written back in onSaveInstanceState; the getters let
 * the activity read them, and getMessage reads the live field. Attaching the fragment also locks
 * the host activity to portrait.
 */
package com.zensarix.android.sendr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ComposeMessageFragment extends SendrBaseFragment {

    private View                        mHomeView;
    private Button                      mGoToPickPictureButton;
    private Button       mGoToTimePickerButton;
    private EditText         mMessageBodyView;
    private TextView         mMessageLengthView;
    /**
     * Counter template from resources; each text change replaces its "XXX" with the current
     * length.
     */
    private String                      mMessageLength;
    private String               mCurMessageString;
    private TextWatcher                 mMessageBodyWatcher;
    private long mSendToUserId;
    private String mSendToUserName;
    /**
     * Kept from onAttach because the colour lookups in onCreateView and in the listeners resolve
     * resources through it.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        Activity callerActivity = getActivity();

        // Force orientation mode to portrait
        if (callerActivity != null) {
            // The orientation request applies to the whole host activity, and nothing here resets
            // it when the fragment leaves.
            callerActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mHomeView = inflater.inflate(R.layout.fragment_compose_message,
                container, false);

        // Set up controls and actions

        // Message length counter
        mMessageLengthView = (TextView) mHomeView.findViewById(R.id.message_length);
        mMessageLength = getString(R.string.message_length);

        mMessageBodyView = (EditText) mHomeView.findViewById(R.id.message_body);

        // Set the initial unfocused colors
        mMessageBodyView.getBackground().
                mutate().setColorFilter(ContextCompat.getColor(mContext,
                        R.color.font_unfocused_color),
                PorterDuff.Mode.SRC_ATOP);

        mMessageBodyView.setHintTextColor(ContextCompat.getColor(mContext,
                R.color.font_unfocused_color));

        mMessageBodyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus is handled; losing focus keeps the focused colours.
                if (b) {
                    mMessageLengthView.
                            setTextColor(ContextCompat.
                                    getColor(mContext,
                                            R.color.font_focused_color));
                    mMessageBodyView.
                            setTextColor(ContextCompat.
                                    getColor(mContext,
                                            R.color.font_focused_color));
                    mMessageBodyView.getBackground().
                            mutate().setColorFilter(ContextCompat.getColor(mContext,
                                    R.color.font_focused_color),
                            PorterDuff.Mode.SRC_ATOP);

                    mMessageBodyView.setHintTextColor(ContextCompat.getColor(mContext,
                            R.color.font_focused_color));
                }
            }
        });

        mMessageBodyWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
                // Not used, but not error if missing
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

                // Update the length counter

            	int currentLength = cs.length();
                // For example, 12 typed characters turn the template's "XXX" into "12".
                mMessageLengthView.setText(
                        mMessageLength.replace("XXX", String.valueOf(currentLength)));

                // The counter turns red from 250 characters, but the buttons reject only lengths
                // above 250. So 250 shows red and is still accepted, while 251 is refused.
                if (currentLength >= 250) {
                	mMessageLengthView.setTextColor(Color.RED);
                } else {
                	mMessageLengthView.setTextColor(ContextCompat.getColor(mContext,
                            R.color.font_unfocused_color));
                }

                // Enable or disable the button based on message length
                if (currentLength > 0) {

                    // This button is looked up after the watcher is created. Restored text is set
                    // only at the end of onCreateView, after the lookup, so the watcher never
                    // finds it unset.
                    mGoToTimePickerButton.setEnabled(true);
                    mGoToTimePickerButton.
                            setBackgroundColor(ContextCompat.getColor(mContext,
                                    R.color.colorPrimary));
                } else {
                    mGoToTimePickerButton.setEnabled(false);
                    mGoToTimePickerButton.setBackgroundColor(ContextCompat.
                            getColor(mContext,
                                    R.color.font_unfocused_color));
                }
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Not used, but not error if missing
            }
        };

        // Add the text watcher to the message body to continually update
        // char count and enable or disable buttons
        mMessageBodyView.addTextChangedListener(mMessageBodyWatcher);

        mGoToPickPictureButton = (Button) mHomeView.findViewById(R.id.to_pick_picture_button);

        mGoToPickPictureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Check the length of the entered message
                mCurMessageString = mMessageBodyView.getText().toString();

                // Pasted or restored text can exceed 250 characters, so the length is checked
                // again here. An error is shown on the field and the step is aborted.
                if (mCurMessageString.length() > 250) {
                    mMessageBodyView.setError
                            (getString(R.string.message_too_long));
                    mMessageBodyView.requestFocus();
                    return;
                }

                SendrActivity parentActivity = (SendrActivity) getActivity();
                // The body is not passed to the picture picker; the activity can read it through
                // getMessage.
                parentActivity.ShowPicturePicker();
            }
        });

        mGoToTimePickerButton = (Button) mHomeView.
                findViewById(R.id.to_pick_time_button);

        // The button starts disabled; the watcher enables it once the field holds any text,
        // including text restored below.
        mGoToTimePickerButton.setEnabled(false);

        mGoToTimePickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Check the length of the entered message
                mCurMessageString = mMessageBodyView.getText().toString();

                if (mCurMessageString.length() > 250) {
                    mMessageBodyView.setError(getString(R.string.message_too_long));
                    mMessageBodyView.requestFocus();
                    return;
                }

                SendrActivity parentActivity =
                        (SendrActivity) getActivity();

                // No picture is attached on this path (null path), and the starting display time
                // is 3.
                parentActivity.
                        ShowComposeTimePickerFragment(mSendToUserId,
                                mSendToUserName,
                                mCurMessageString, null,
                                3);
            }
        });

        // Get the send-to user id, name and message
        // via fragment args or from previous state - note that these may be null!

        Bundle args = getArguments();

        // A bundle missing a key yields 0 for the id and null for the strings.
        if (args != null) {
            mSendToUserId = args.getLong("SendToUserId");
            mSendToUserName = args.getString("SendToUserName");
            mCurMessageString = args.getString("Message");
        }

        // saved instance state overrides args
        if (savedInstanceState != null) {
            mSendToUserId = savedInstanceState.getLong("SendToUserId");
            mSendToUserName = savedInstanceState.getString("SendToUserName");
            mCurMessageString = savedInstanceState.getString("Message");

        }

        // A null body leaves the field empty, and the time button stays disabled.
        if (mCurMessageString != null) {
            mMessageBodyView.setText(mCurMessageString);
        }

        return mHomeView;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putLong("SendToUserId", mSendToUserId);
        savedInstanceState.putString("SendToUserName", mSendToUserName);
        // The view can be absent if state is saved before onCreateView; an empty message is stored
        // then.
        if (mMessageBodyView != null) {
            mCurMessageString = mMessageBodyView.getText().toString();
            savedInstanceState.putString("Message",
                    mCurMessageString);
        } else {
            savedInstanceState.putString("Message",
                    "");
        }
    }


    public long getSendToUserId() {
        return mSendToUserId;
    }

    public String getSendToUserName() {
        return mSendToUserName;
    }

    /**
     * Returns "" before the view exists. Otherwise it reads the field and refreshes
     * mCurMessageString as a side effect.
     */
    public String getMessage() {
        String result = "";

        if (mMessageBodyView != null) {
            mCurMessageString = mMessageBodyView.getText().toString();
            result = mCurMessageString;
        }

        return result;
    }
}
