/*
 * Final compose step: the user picks how long the message is displayed, from 1 to 60, and the send
 * button hands the recipient, message, picture path and that time to the activity's SendMessage.
 * The starting time is 3, replaced by the DisplayTime argument and then by saved state. Every
 * value put into or read from the picker goes through adjustedDisplayTime. The getters, including
 * getDisplayTime, let the activity read the current selection.
 */
package com.zensarix.android.sendr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ComposeTimePickerFragment extends SendrBaseFragment {

    private View                        mHomeView;
    private long mSendToUserId;
    private String mSendToUserName;
    private String mMessageString;
    private String mPicturePath;
    private Button          mSendButton;
    private SendrNumberPicker         mTimePicker;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHomeView = inflater.inflate(R.layout.fragment_compose_time_picker,
                container, false);

        mTimePicker = (SendrNumberPicker) mHomeView.
                findViewById(R.id.display_time_picker);
        // This range matches the limits enforced by adjustedDisplayTime.
        mTimePicker.setMaxValue(60);
        mTimePicker.setMinValue(
                1);
        // Wrapping lets scrolling past 60 continue at 1, and past 1 continue at 60.
        mTimePicker.setWrapSelectorWheel(true);

        int startingDispTime = 3;

        // Get the destination user id, name, and message
        // via fragment args or from previous state (if coming back to
        // this fragment from another one)

        Bundle args = getArguments();

        if (args != null) {
            mSendToUserId = args.getLong("SendToUserId");
            mSendToUserName = args.getString("SendToUserName");
            mMessageString = args.getString("Message");
            mPicturePath = args.getString("PicturePath");
            // If the bundle lacks DisplayTime, getInt returns 0, which is clamped to 1 rather than
            // keeping the default of 3.
            startingDispTime = args.getInt("DisplayTime");
        }

        // saved instance state overrides args
        if (savedInstanceState != null) {
            mSendToUserId = savedInstanceState.getLong("SendToUserId");
            mSendToUserName = savedInstanceState.getString("SendToUserName");
            mMessageString = savedInstanceState.getString("Message");
            mPicturePath = savedInstanceState.getString("PicturePath");
            // State saved before the picker existed has no DisplayTime, so this reads 0 and the
            // picker starts at 1.
            startingDispTime = savedInstanceState.getInt("DisplayTime");
        }

        // Out-of-range starting values are pulled into range first; for example, 90 becomes 60 and
        // 0 becomes 1.
        mTimePicker.setValue(adjustedDisplayTime(startingDispTime));

        mSendButton = (Button)
                mHomeView.findViewById(R.id.send_button);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The picker value is read at click time, so the most recent scroll position is
                // sent.
                int displayTime = mTimePicker.getValue();

                SendrActivity parentActivity = (SendrActivity) getActivity();
                parentActivity.SendMessage(mSendToUserId, mSendToUserName,
                        mMessageString, mPicturePath,
                        adjustedDisplayTime(displayTime));
            }
        });

        return mHomeView;
    }

    public long getSendToUserId() {
        return mSendToUserId;
    }

    public String getSendToUserName() {
        return mSendToUserName;
    }

    public String getMessage() {
        return mMessageString;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public int getDisplayTime() {
        // Falls back to 3 when the view has not been created yet.
        int displayTime = 3;

        if (mTimePicker != null) {
            displayTime = mTimePicker.getValue();
        }
        return adjustedDisplayTime(displayTime);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putLong("SendToUserId", mSendToUserId);
        savedInstanceState.putString("SendToUserName", mSendToUserName);
        savedInstanceState.putString("Message", mMessageString);
        savedInstanceState.putString("PicturePath", mPicturePath);

        int displayTime;

        // When the picker does not exist, no DisplayTime key is written.
        if (mTimePicker != null) {
            displayTime = mTimePicker.getValue();
            savedInstanceState.putInt("DisplayTime", adjustedDisplayTime(displayTime));
        }
    }

    // Clamp the display time to the 1..60 second range
    public int adjustedDisplayTime(int timeToAdjust) {
        // For example, 75 becomes 60, -2 becomes 1, and 30 is returned unchanged.
        int result = timeToAdjust;

        if (timeToAdjust > 60) {
            result = 60;
        } else if (timeToAdjust < 1) {
            result = 1;
        }
        return result;
    }
}
