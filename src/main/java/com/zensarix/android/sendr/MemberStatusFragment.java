/*
 * Shows the user's membership screen. It fills five text views from counters and flags held on the
 * host SendrActivity, choosing member or guest wording, and wires the single button to open the
 * upgrade options. Every value is read once when the view is created, so later changes on the
 * activity appear only after the view is rebuilt.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberStatusFragment extends SendrBaseFragment {
    private View mView;
    private TextView mMembershipStatusTextView;
    private TextView mYourSendLimitTextView;
    private TextView mYourSentStatusTextView;
    private TextView mYourStatusExpireInfoTextView;
    private TextView mYourActionInfoTextView;
    private Button mActionBtn;
    private SimpleDateFormat mDateFormatter;
    private SendrActivity mActivity;

	public MemberStatusFragment() {
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_member_status, container, false);

        //
        // Get text views
        //
        mMembershipStatusTextView = (TextView)mView.findViewById(R.id.member_ship_status);
        mYourSendLimitTextView = (TextView)mView.findViewById(R.id.your_send_limit);
        mYourSentStatusTextView = (TextView)mView.findViewById(R.id.your_sent_status);
        mYourStatusExpireInfoTextView = (TextView)mView.findViewById(R.id.your_status_expire_info);
        mYourActionInfoTextView = (TextView)mView.findViewById(R.id.your_action_info);
        mActionBtn = (Button)mView.findViewById(R.id.action_button);

        // Uses the device's default locale and time zone, so the expiry date shown can differ by a
        // day between time zones.
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        // The host must be a SendrActivity, or the cast throws; its fields supply every value
        // shown here.
        mActivity = (SendrActivity)getActivity();
        //
        // Update texts, replacing the "AAAAA" placeholder with the current values
        //
        String yourSentMessageStatus = mActivity.mResources.getString(R.string.your_sent_message_status);
        // The total sent is text messages plus picture messages; for example, 7 plus 3 replaces
        // "AAAAA" with "10".
        yourSentMessageStatus = yourSentMessageStatus.replace("AAAAA", String.valueOf(mActivity.mBaseMessageCount + mActivity.mBasePicMessageCount));
        mYourSentStatusTextView.setText(yourSentMessageStatus);

        // Both branches fill the same five views and differ only in the strings. mBaseRenewTime is
        // passed to Date, so it is treated as milliseconds since the epoch and shown as the expiry
        // date for members and guests alike.
        if(mActivity.mBaseIsMember) {
            mMembershipStatusTextView.setText(mActivity.mResources.getString(R.string.your_memember_status).replace("AAAAA", mActivity.mResources.getString(R.string.member)));
            mYourSendLimitTextView.setText(mActivity.mResources.getString(R.string.your_member_send_limit));
            mYourStatusExpireInfoTextView.setText(mActivity.mResources.getString(R.string.your_member_expire_info).replace("AAAAA", mDateFormatter.format(new Date(mActivity.mBaseRenewTime))));
            mYourActionInfoTextView.setText(mActivity.mResources.getString(R.string.your_member_extend_info));
            mActionBtn.setText(mActivity.mResources.getString(R.string.extend));
        } else {
            mMembershipStatusTextView.setText(mActivity.mResources.getString(R.string.your_memember_status).replace("AAAAA", mActivity.mResources.getString(R.string.guest)));
            // Guests see their monthly free message count in the send limit text, while members
            // get a fixed string with no number.
            mYourSendLimitTextView.setText(mActivity.mResources.getString(R.string.your_guest_send_limit).replace("AAAAA", String.valueOf(mActivity.mBaseFreeMonthlyMessageCount)));
            mYourStatusExpireInfoTextView.setText(mActivity.mResources.getString(R.string.your_guest_expire_info).replace("AAAAA", mDateFormatter.format(new Date(mActivity.mBaseRenewTime))));
            mYourActionInfoTextView.setText(mActivity.mResources.getString(R.string.your_guest_upgrade_info));
            mActionBtn.setText(mActivity.mResources.getString(R.string.upgrade));
        }

        // add button listener
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccountStatus();
            }
        });
        return mView;
    }

    private void upgradeAccountStatus() {
        // Show upgrade options page
        mActivity.ShowUpgradeOptionsFragment();
    }
}
