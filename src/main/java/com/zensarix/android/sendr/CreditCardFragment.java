/*
 * Shows the payment screen for the membership upgrade option chosen on SendrActivity. It fills in
 * the option's price and its expiration date from fields on the activity. It records that
 * expiration as the new renew time before any payment. The Stripe card widget and the pay button
 * are then handed to a StripeDependencyHandler, which drives the payment.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CreditCardFragment extends SendrBaseFragment {

    private View mView;
    private CardInputWidget mCardInputWidget;
    private Button mPurchaseButton;
    private SendrActivity mActivity;
    private StripeDependencyHandler mDependencyHandler;
    private SimpleDateFormat mDateFormatter;
    private TextView mOptionInfoTextView;
    private TextView mOptionExpirationInfoTextView;

    public CreditCardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.mView = inflater.inflate(R.layout.fragment_credit_card, container, false);

        mActivity = (SendrActivity)getActivity();
        // The formatter uses a year-month-day pattern in the device's default locale, and it
        // formats the expiration date shown below.
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        mOptionInfoTextView = (TextView)mView.findViewById(R.id.upgrade_option_info);
        mOptionExpirationInfoTextView = (TextView)mView.findViewById(R.id.expire_info);

        // A two-day expiration time of 0 is taken to mean that the expiration times are not yet
        // calculated, so they are calculated before any of them is read.
        if (mActivity.mTwoDaysExpirationTime == 0) {
            mActivity.calculateUpgradeOptionExpireTimes();
        }

        long expirationTime;
        // Option 0 selects two days, 2 selects ninety days and 3 selects one year. Any other
        // value, including 1, falls to the thirty-day default.
        switch (mActivity.mMembershipUpgradeOption) {
            case 0: {
                // "AAAAA" in the string resource is the placeholder that is replaced by the
                // option's price.
                String renewInfo = mActivity.getString(R.string.upgrade_option_two_days_info).replace("AAAAA", String.valueOf(mActivity.mBaseTwoDaysMembershipPrice));
                mOptionInfoTextView.setText(renewInfo);
                expirationTime = mActivity.mTwoDaysExpirationTime;
            }
            break;
            case 2: {
                String renewInfo = mActivity.getString(R.string.upgrade_option_ninty_days_info).replace("AAAAA", String.valueOf(mActivity.mBaseNintyDaysMembershipPrice));
                mOptionInfoTextView.setText(renewInfo);
                expirationTime = mActivity.mNintyDaysExpirationTime;
            }
            break;
            case 3: {
                String renewInfo = mActivity.getString(R.string.upgrade_option_one_year_info).replace("AAAAA", String.valueOf(mActivity.mBaseOneYearMembershipPrice));
                mOptionInfoTextView.setText(renewInfo);
                expirationTime = mActivity.mOneYearExpirationTime;
            }
            break;
            default: {
                String renewInfo = mActivity.getString(R.string.upgrade_option_thirty_days_info).replace("AAAAA", String.valueOf(mActivity.mBaseThirtyDaysMembershipPrice));
                mOptionInfoTextView.setText(renewInfo);
                expirationTime = mActivity.mThirtyDaysExpirationTime;
            }
        }

        // expirationTime is passed to Date, so it is read as milliseconds since the epoch.
        String expireInfo= mActivity.getString(R.string.upgrade_expiration_info).replace("AAAAA", mDateFormatter.format(new Date(expirationTime)));
        mOptionExpirationInfoTextView.setText(expireInfo);

        // Saved on the activity when this screen is built, before the card is entered or paid.
        mActivity.setNewRenewTime(expirationTime);

        this.mCardInputWidget = (CardInputWidget) mView.findViewById(R.id.card_input_widget);
        this.mPurchaseButton = (Button) mView.findViewById(R.id.pay_button);

        // The handler receives the activity and the card widget, and then takes control of the pay
        // button.
        this.mDependencyHandler = new StripeDependencyHandler(mActivity, mCardInputWidget);
        this.mDependencyHandler.attachAsyncTaskTokenController(mPurchaseButton);

        return mView;
    }
}
