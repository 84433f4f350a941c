/*
 * Shows the signed-in user's profile and membership state, read from fields of the hosting
 * SendrActivity, and sends taps on it to other screens. onCreateView binds every view, then picks
 * the contact label (phone or email) and fills in the name, id and contact. It fills the status,
 * limit and renewal lines from one of two resource sets depending on mBaseIsMember, and hides the
 * upgrade prompt and button for members. Tapping the name opens the rename screen; tapping the id
 * or contact only shows a toast; tapping the status or upgrade opens the upgrade options; tapping
 * the limit lines opens the member status screen. Values are read once, so changes made in the
 * activity appear only when the view is built again.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoFragment extends SendrBaseFragment {
    private View mView;

    private TextView mUserNameLabel;
    private TextView mUserIdLabel;
    private TextView mEmailLabel;
    private TextView mAccountStatusLabel;

    private TextView mUserNameTextView;
    private TextView mUserIdTextView;
    private TextView mEmailTextView;
    private TextView mAccountStatusTextView;

    private TextView mReceiveLimitInfoTextView;
    private TextView mSendLimitInfoTextView;
    private TextView mSentStatusDetailsTextView;
    private TextView mExpireStatusTextView;

    private Button mUpdateBtn;
    private TextView mUpgradeInfoTextView;

    private SendrActivity mActivity;

    /**
     * Formats the activity's renew time as year-month-day for both the member and guest expiry
     * lines.
     */
    private SimpleDateFormat mDateFormatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without attaching, and the fragment framework adds it to the
        // container.
        mView =
                inflater.inflate(R.layout.fragment_user_info, container, false);

        // All view lookups happen before any text or listener is set. The fields below are then
        // filled in the order they are used.
        mUserNameLabel = (TextView) mView.findViewById(R.id.user_name_label);
        mUserNameTextView = (TextView) mView.findViewById(R.id.user_name_text);
        mUserIdLabel = (TextView) mView.findViewById(R.id.user_id_label);
        mUserIdTextView = (TextView) mView.findViewById(R.id.user_id_text);
        mEmailLabel = (TextView) mView.findViewById(R.id.email_label);
        mEmailTextView = (TextView) mView.findViewById(R.id.email_text);
        mAccountStatusLabel =
                (TextView) mView.findViewById(R.id.member_status_label);
        mAccountStatusTextView =
                (TextView) mView.findViewById(R.id.member_status_text);
        mReceiveLimitInfoTextView =
                (TextView) mView.findViewById(R.id.receive_limit_info);
        mSendLimitInfoTextView =
                (TextView) mView.findViewById(R.id.send_limit_info);
        mSentStatusDetailsTextView =
                (TextView) mView.findViewById(R.id.sent_status_details);
        mExpireStatusTextView = (TextView) mView.findViewById(R.id.expire_status);
        mUpdateBtn = (Button) mView.findViewById(R.id.upgrade_button);
        mUpgradeInfoTextView = (TextView) mView.findViewById(R.id.upgrade_info);

        mDateFormatter =
                new SimpleDateFormat("yyyy-MM-dd");
        // The activity is fetched after the views are bound but before the first read of its
        // fields just below. Its fields supply every displayed value.
        mActivity = (SendrActivity) getActivity();

        // Only the label changes with mBaseIsPhoneNumber. The value shown below always comes from
        // mEmailAddress, whichever kind of contact it holds.
        if (mActivity.mBaseIsPhoneNumber)
            mEmailLabel.setText(mActivity.mResources
                    .getString(R.string.phone_number));
        else
            mEmailLabel.setText(mActivity.mResources
                    .getString(R.string.email_address_short));

        // The label and the value next to it share one handler, so a tap on either opens the
        // rename screen.
        mUserNameLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUserName();
            }
        });
        mUserNameTextView.setText(mActivity.mBaseUserName);
        mUserNameTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUserName();
            }
        });

        mUserIdLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUserId();
            }
        });
        // The numeric id is turned into text with String.valueOf before it is displayed.
        mUserIdTextView.setText(String.valueOf(mActivity.mBaseUserId));
        mUserIdTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeUserId();
            }
        });

        mEmailLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeEmailAddress();
            }
        });
        mEmailTextView.setText(mActivity.mEmailAddress);
        mEmailTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                changeEmailAddress();
            }
        });

        // These listeners are set whatever mBaseIsMember is. A member can still reach the upgrade
        // options by tapping the status, even though the upgrade button is hidden for members.
        mAccountStatusLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                upgradeAccountStatus();
            }
        });

        mAccountStatusTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                upgradeAccountStatus();
            }
        });

        // All four status and limit lines open the same member status screen.
        mReceiveLimitInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberStatusDetails();
            }
        });
        mSendLimitInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberStatusDetails();
            }
        });
        mSentStatusDetailsTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberStatusDetails();
            }
        });

        mExpireStatusTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberStatusDetails();
            }
        });

        // The addition happens inside String.valueOf, so the two counts are summed before becoming
        // text. For example, 12 text and 3 picture messages put "15" in place of AAAAA.
        String sendMessageStatus =
                mActivity.mResources
                        .getString(R.string.send_messages_status)
                        .replace(
                                "AAAAA",
                                String.valueOf(mActivity.mBaseMessageCount
                                        + mActivity.mBasePicMessageCount));

        mSentStatusDetailsTextView.setText(sendMessageStatus);

        // Members and guests get different texts for the status and limit lines, and only guests
        // see the upgrade prompt.
        if (mActivity.mBaseIsMember) {
            mAccountStatusTextView.setText(mActivity.mResources
                    .getString(R.string.member));
            mReceiveLimitInfoTextView.setText(mActivity.mResources
                    .getString(R.string.member_receive_limit));
            mSendLimitInfoTextView.setText(mActivity.mResources
                    .getString(R.string.member_send_limit));
            // Both branches format the same mBaseRenewTime; only the wording of the template
            // differs.
            mExpireStatusTextView.setText(mActivity.mResources
                    .getString(R.string.member_status_expires).replace(
                            "AAAAA",
                            mDateFormatter.format(new Date(mActivity.mBaseRenewTime))));
            // GONE removes these views from the layout entirely, so they take no space.
            mUpgradeInfoTextView.setVisibility(View.GONE);
            mUpdateBtn.setVisibility(View.GONE);
        } else {
            mAccountStatusTextView.setText(mActivity.mResources
                    .getString(R.string.guest));
            mReceiveLimitInfoTextView.setText(mActivity.mResources
                    .getString(R.string.guest_receive_limit));
            // The guest send limit shows mBaseFreeMonthlyMessageCount in place of AAAAA.
            mSendLimitInfoTextView.setText(mActivity.mResources
                    .getString(R.string.guest_send_limit).replace(
                            "AAAAA",
                            String.valueOf(mActivity.mBaseFreeMonthlyMessageCount)));
            mExpireStatusTextView.setText(mActivity.mResources
                    .getString(R.string.guest_status_expires).replace(
                            "AAAAA",
                            mDateFormatter.format(new Date(mActivity.mBaseRenewTime))));
            // Visibility is set explicitly in the guest branch rather than left to whatever the
            // layout file declares.
            mUpgradeInfoTextView.setVisibility(View.VISIBLE);
            mUpdateBtn.setVisibility(View.VISIBLE);
        }

        // The listener is attached in both cases, but the button can only be tapped when it is
        // visible, which is for guests.
        mUpdateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                upgradeAccountStatus();
            }
        });

        return mView;

    }

    private void changeUserName() {
        mActivity.ShowChangeUserNameFragment();
    }

    /**
     * No id change is offered here; the user only sees a long toast with the error text.
     */
    private void changeUserId() {
        Toast.makeText(mActivity.mContext,
                getString(R.string.change_user_id_error), Toast.LENGTH_LONG)
                .show();
    }

    private void changeEmailAddress() {
        String errorMessage;

        // The same phone flag that chose the label also picks which error text the toast shows.
        if (mActivity.mBaseIsPhoneNumber)
            errorMessage = getString(R.string.change_phone_number_error);
        else
            errorMessage = getString(R.string.change_email_error);

        Toast.makeText(mActivity.mContext, errorMessage, Toast.LENGTH_LONG)
                .show();

    }

    private void upgradeAccountStatus() {
        mActivity.ShowUpgradeOptionsFragment();
    }

    private void showMemberStatusDetails() {
        mActivity.ShowMemberStatusFragment();
    }

}
