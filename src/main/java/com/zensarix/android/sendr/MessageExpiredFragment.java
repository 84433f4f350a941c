/*
 * Shows the details of one message that can no longer be opened: its type, the other user's name
 * and id, and its send, receive and open times. Values arrive as fragment arguments and are
 * replaced by saved instance state when the fragment is re-created. Receive and open times come
 * from the activity's database adapter when they are not yet known. The public action methods pass
 * this message's ids to the host SendrActivity, which does the actual reply, delete, block, flag
 * or contact work.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageExpiredFragment extends SendrBaseFragment {
    private View mView;
    private TextView mUserNameTextView;
    private TextView mFromUserNameLabelTextView;
    private TextView mUserIdTextView;
    private DateFormat mDateFormatter;

    private long mMessageId;
    private String mUserName;
    private long mUserId;
    private boolean mIsIncoming;
    private boolean mHasPicture;
    private boolean mHasMessage;
    /**
     * The three times are epoch milliseconds, as passed to Date; 0 means not known and is
     * displayed as a single space.
     */
    private long mSendTime;
    private long mReceiveTime;
    private long mOpenTime;

    public MessageExpiredFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment and reused for all three times; it formats with a 24-hour
        // clock in the device's default time zone.
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read first and saved state second, so on re-creation the saved values win.
        // The arguments carry no receive or open time, so both start at 0 and are looked up below.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // get data
            mMessageId = bundle.getLong("MessageId");
            mUserName = bundle.getString("UserName");
            mUserId = bundle.getLong("UserId");
            mIsIncoming = bundle.getBoolean("IsIncoming");
            mHasPicture = bundle.getBoolean("HasPicture");
            mHasMessage = bundle.getBoolean("HasMessage");
            mSendTime = bundle.getLong("SendTime");
            mReceiveTime = 0;
            mOpenTime = 0;
        }

        // Receive and open times are restored as well, so a message whose receive time was already
        // found skips the database query.
        if(savedInstanceState != null) {
            mMessageId = savedInstanceState.getLong("MessageId");
            mUserName = savedInstanceState.getString("UserName");
            mUserId = savedInstanceState.getLong("UserId");
            mIsIncoming = savedInstanceState.getBoolean("IsIncoming");
            mHasPicture = savedInstanceState.getBoolean("HasPicture");
            mHasMessage = savedInstanceState.getBoolean("HasMessage");
            mSendTime = savedInstanceState.getLong("SendTime");
            mReceiveTime = savedInstanceState.getLong("ReceiveTime");
            mOpenTime = savedInstanceState.getLong("OpenTime");
        }

        // The host must be a SendrActivity, or the cast throws.
        SendrActivity activity = (SendrActivity)getActivity();

        // If received time was not retrieved yet try to get it from the database
        if(mReceiveTime == 0) {
            // time was not retrieved from the bundle yet query the database and get it from there
            MessageItemDetails messageItem = activity.mDbAdapter.GetMessageItemDetails(mMessageId);
            // Null when the database has no row for this id, in which case both times stay 0 and
            // show blank. The query runs whenever the receive time is 0, even if the open time is
            // already known.
            if(messageItem != null) {
                mReceiveTime = messageItem.mReceiveTime;
                mOpenTime = messageItem.mOpenTime;
            }
        }

        // Get View
        mView = inflater.inflate(R.layout.fragment_message_expired, container, false);

        // message type
        TextView message_summary = (TextView)mView.findViewById(R.id.message_summary);
        String type_text = activity.getFullMessageTypeString(mIsIncoming, mHasPicture, mHasMessage);
        message_summary.setText(type_text);

        // hide message expired text for outgoing messages
        TextView expiredMessageView = (TextView)mView.findViewById(R.id.expired_message_text);
        // INVISIBLE rather than GONE keeps the text's space in the layout, so the rows below do
        // not move for outgoing messages.
        if(!mIsIncoming) {
            // remove expired message
            expiredMessageView.setVisibility(View.INVISIBLE);
        }

        TextView sentTimeView = (TextView)mView.findViewById(R.id.sent_time_text);
        // A single space rather than an empty string is shown; the receive and open time rows
        // follow the same rule.
        if (mSendTime == 0)
        {
            sentTimeView.setText(" ");
        }
        else
        {
            String sentTime = mDateFormatter.format(new Date(mSendTime));
            sentTimeView.setText(sentTime);
        }


        TextView receivedTimeView = (TextView)mView.findViewById(R.id.received_time_text);
        if (mReceiveTime == 0)
        {
            receivedTimeView.setText(" ");
        }
        else
        {
            String strReceiveTime = mDateFormatter.format(new Date(mReceiveTime));
            receivedTimeView.setText(strReceiveTime);
        }

        TextView openTimeView = (TextView)mView.findViewById(R.id.open_time_text);
        if (mOpenTime == 0)
        {
            openTimeView.setText(" ");
        }
        else
        {
            String strOpenTime = mDateFormatter.format(new Date(mOpenTime));
            openTimeView.setText(strOpenTime);
        }



        //
        // Update label texts
        //
        // get from text view
        TextView fromUserNameLabelTextView = (TextView)mView.findViewById(R.id.from_user_name);
        // Incoming messages label the shown user as sender and outgoing ones as receiver;
        // mUserName and mUserId are displayed under either label.
        if(mIsIncoming) {
            // show from text for incoming messages
            fromUserNameLabelTextView.setText(getString(R.string.from) + " " + getString(R.string.user_name) + ":");
        } else {
            // show to text for outging messages
            fromUserNameLabelTextView.setText(getString(R.string.to) + " " + getString(R.string.user_name) + ":");
        }

        // get user name text view
        TextView userNameTextView = (TextView)mView.findViewById(R.id.user_name_text);
        userNameTextView.setText(mUserName);

        // get from user id label text view
        TextView fromUserIdLabelTextView = (TextView)mView.findViewById(R.id.from_user_id);
        fromUserIdLabelTextView.setText(getString(R.string.user_id) + ":");


        // get user id text view
        TextView userIdTextView = (TextView)mView.findViewById(R.id.user_id_text);
        userIdTextView.setText(String.valueOf(mUserId));

        return mView;
    }

    /**
     * Stores every field, including receive and open times found in the database, under the same
     * keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putLong("MessageId", mMessageId);
        savedInstanceState.putString("UserName", mUserName);
        savedInstanceState.putLong("UserId", mUserId);
        savedInstanceState.putBoolean("IsIncoming", mIsIncoming);
        savedInstanceState.putBoolean("HasPicture", mHasPicture);
        savedInstanceState.putBoolean("HasMessage", mHasMessage);
        savedInstanceState.putLong("SendTime", mSendTime);
        savedInstanceState.putLong("ReceiveTime", mReceiveTime);
        savedInstanceState.putLong("OpenTime", mOpenTime);
    }



    /**
     * This method and the ones below use only the stored fields, so they work whether the values
     * came from arguments or saved state; each needs the fragment attached to a SendrActivity.
     */
    public void replyMessage() {
        SendrActivity activity = (SendrActivity)getActivity();
        activity.replyMessage(mUserId);
    }

    public void deleteMessage() {
        SendrActivity activity = (SendrActivity)getActivity();
        activity.deleteMessage(mMessageId, mIsIncoming);
    }

    public void blockUser() {
        SendrActivity activity = (SendrActivity)getActivity();
        activity.blockUserId(mUserId);
    }

    public void flagUser() {
        SendrActivity activity = (SendrActivity)getActivity();
        activity.flagUserId(mUserId);
    }

    public void addContact() {
        SendrActivity activity = (SendrActivity)getActivity();
        activity.ShowAddOrUpdateContactFragment(mUserId, mUserName,"");
    }
}
