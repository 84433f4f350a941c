/*
 * Shows four paid membership options, each with a price line and an expiry-date line, and sends a
 * tap on any of them to a payment flow. When the view is built, it first asks the hosting
 * SendrActivity to compute the expiry times. It then reads prices and those times from public
 * fields of the activity and puts them into localized strings in place of the token "AAAAA". Each
 * option's row and both of its text views share one click action that passes the option index to
 * upgradeAccount. That method picks either Google billing or the card-entry fragment.
 */
package com.zensarix.android.sendr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeOptionsFragment extends SendrBaseFragment {
    private View mView;

    private View mOneDayOptionView;
    private View mThirtyDaysOptionView;
    private View mNintyDaysOptionView;
    private View mOneYearOptionView;

    private TextView mOneDayOtionInfoTextView;
    private TextView mThirtyDaysOtionInfoTextView;
    private TextView mNintyDaysOtionInfoTextView;
    private TextView mOneYearOtionInfoTextView;
    private TextView mOneDayOtionExpirationInfoTextView;
    private TextView mThirtyDaysOtionExpirationInfoTextView;
    private TextView mNintyDaysOtionExpirationInfoTextView;
    private TextView mOneYearOtionExpirationInfoTextView;

    private SendrActivity mActivity;

    /**
     * Turns the activity's millisecond expiry times into year-month-day text. It uses the device's
     * default locale and time zone, so the same millisecond value can show as different calendar
     * days on devices in different zones.
     */
    private SimpleDateFormat mDateFormatter;

    /**
     * These four numbers, 0 to 3, go unchanged to the activity's payment methods, so renumbering
     * one changes which option the activity is told about. They are instance fields, not static
     * constants.
     */
    private int ONE_DAY_UPGRADE_OPTION = 0;
    private int THIRTY_DAYS_UPGRADE_OPTION = 1;
    private int NINTY_DAYS_UPGRADE_OPTION = 2;
    private int ONE_YEAR_UPGRADE_OPTION = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        // The container is passed only so the root's layout parameters are resolved.
        mView =
                inflater.inflate(R.layout.fragment_upgrade_options, container,
                        false);

        mDateFormatter =
                new SimpleDateFormat("yyyy-MM-dd");
        // The cast requires the hosting activity to be a SendrActivity; any other host throws
        // ClassCastException here.
        mActivity = (SendrActivity) getActivity();

        // This must run before the expiry text views below are filled, because they read the
        // expiration time fields this call prepares. Moving it later would show whatever those
        // fields held before.
        mActivity.calculateUpgradeOptionExpireTimes();

        // The one-day fields are bound to the two_days layout ids and to the activity's two-days
        // price and expiry fields. The row, its price text and its expiry text all send index 0.
        mOneDayOptionView = mView.findViewById(R.id.two_days_option);
        mOneDayOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(ONE_DAY_UPGRADE_OPTION);
            }
        });

        mOneDayOtionInfoTextView =
                (TextView) mView.findViewById(R.id.two_days_option_info);
        // Every "AAAAA" in the template is replaced by the price as text. For example, a template
        // "for AAAAA" with a price field of 5 becomes "for 5". A template without the token is
        // shown unchanged.
        mOneDayOtionInfoTextView.setText(mActivity
                .getString(R.string.upgrade_option_two_days_info).replace(
                        "AAAAA",
                        String.valueOf(mActivity.mBaseTwoDaysMembershipPrice)));
        mOneDayOtionInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(ONE_DAY_UPGRADE_OPTION);
            }
        });

        mOneDayOtionExpirationInfoTextView =
                (TextView) mView.findViewById(R.id.two_days_expire_info);
        // The expiry time is wrapped in a Date, formatted as yyyy-MM-dd and substituted into the
        // upgrade_expiration_info template. All four options use that same template and differ
        // only in the time they pass.
        mOneDayOtionExpirationInfoTextView
                .setText(mActivity
                        .getString(R.string.upgrade_expiration_info)
                        .replace(
                                "AAAAA",
                                mDateFormatter.format(new Date(
                                        mActivity.mTwoDaysExpirationTime))));
        mOneDayOtionExpirationInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(ONE_DAY_UPGRADE_OPTION);
            }
        });

        // The thirty-day block follows the same pattern as the one above with index 1. The layout
        // id is spelled "thiry_days_option" and must match the layout file as written.
        mThirtyDaysOptionView = mView.findViewById(R.id.thiry_days_option);
        mThirtyDaysOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(THIRTY_DAYS_UPGRADE_OPTION);
            }
        });

        mThirtyDaysOtionInfoTextView =
                (TextView) mView.findViewById(R.id.thirty_days_option_info);
        mThirtyDaysOtionInfoTextView.setText(mActivity
                .getString(R.string.upgrade_option_thirty_days_info).replace(
                        "AAAAA", String
                                .valueOf(mActivity.mBaseThirtyDaysMembershipPrice)));
        mThirtyDaysOtionInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(THIRTY_DAYS_UPGRADE_OPTION);
            }
        });

        mThirtyDaysOtionExpirationInfoTextView =
                (TextView) mView.findViewById(R.id.thirty_days_expire_info);
        mThirtyDaysOtionExpirationInfoTextView
                .setText(mActivity
                        .getString(R.string.upgrade_expiration_info)
                        .replace(
                                "AAAAA",
                                mDateFormatter.format(new Date(
                                        mActivity.mThirtyDaysExpirationTime))));
        mThirtyDaysOtionExpirationInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(THIRTY_DAYS_UPGRADE_OPTION);
            }
        });

        // The ninety-day block uses index 2 with the activity's ninty-days price and expiry
        // fields.
        mNintyDaysOptionView = mView.findViewById(R.id.ninty_days_option);
        mNintyDaysOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(NINTY_DAYS_UPGRADE_OPTION);
            }
        });

        mNintyDaysOtionInfoTextView =
                (TextView) mView.findViewById(R.id.ninty_days_option_info);
        mNintyDaysOtionInfoTextView.setText(mActivity
                .getString(R.string.upgrade_option_ninty_days_info).replace(
                        "AAAAA",
                        String.valueOf(mActivity.mBaseNintyDaysMembershipPrice)));
        mNintyDaysOtionInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(NINTY_DAYS_UPGRADE_OPTION);
            }
        });

        mNintyDaysOtionExpirationInfoTextView =
                (TextView) mView.findViewById(R.id.ninty_days_expire_info);
        mNintyDaysOtionExpirationInfoTextView
                .setText(mActivity
                        .getString(R.string.upgrade_expiration_info)
                        .replace(
                                "AAAAA",
                                mDateFormatter.format(new Date(
                                        mActivity.mNintyDaysExpirationTime))));
        mNintyDaysOtionExpirationInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(NINTY_DAYS_UPGRADE_OPTION);
            }
        });

        // The one-year block uses index 3 with the activity's one-year price and expiry fields.
        mOneYearOptionView = mView.findViewById(R.id.one_year_option);
        mOneYearOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(ONE_YEAR_UPGRADE_OPTION);
            }
        });

        mOneYearOtionInfoTextView =
                (TextView) mView.findViewById(R.id.one_year_option_info);
        mOneYearOtionInfoTextView.setText(mActivity
                .getString(R.string.upgrade_option_one_year_info).replace(
                        "AAAAA",
                        String.valueOf(mActivity.mBaseOneYearMembershipPrice)));
        mOneYearOtionInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(ONE_YEAR_UPGRADE_OPTION);
            }
        });

        mOneYearOtionExpirationInfoTextView =
                (TextView) mView.findViewById(R.id.one_year_expire_info);
        mOneYearOtionExpirationInfoTextView.setText(mActivity
                .getString(R.string.upgrade_expiration_info).replace(
                        "AAAAA",
                        mDateFormatter.format(new Date(
                                mActivity.mOneYearExpirationTime))));
        mOneYearOtionExpirationInfoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeAccount(ONE_YEAR_UPGRADE_OPTION);
            }
        });

        return mView;
    }

    /**
     * Google billing is used only when both the Play services check passes and
     * mBaseGoogleDistribution is true. In every other case the card path runs, so with the flag
     * false the card path is taken even where Play services are present.
     */
    private void upgradeAccount(int upgradeOption) {

        // Play services availability is checked again on every tap, not cached from an earlier
        // call.
        boolean googlePlayServiceAvailable = mActivity.checkPlayServices();

        if (googlePlayServiceAvailable && mActivity.mBaseGoogleDistribution) {
            upgradeUsingGoogle(upgradeOption);
        } else {
            upgradeUsingStripe(upgradeOption);
        }
    }

    private void upgradeUsingStripe(int upgradeOption) {
        // This hands the option index to the activity, which shows the credit card entry fragment.
        mActivity.ShowCreditCardFragment(upgradeOption);
    }

    private void upgradeUsingGoogle(int upgradeOption) {
        // This hands the option index to the activity's Google billing purchase method.
        mActivity.googleBillingPurchse(upgradeOption);
    }
}
