/*
 * Stand-in for Stripe's Card (a billing service, not rebuilt): the card the input widget holds.
 */
package com.stripe.android.model;

public class Card {
    private final String mNumber;
    private final int mExpMonth;
    private final int mExpYear;
    private final String mCvc;

    public Card(String number, int expMonth, int expYear, String cvc) {
        mNumber = number;
        mExpMonth = expMonth;
        mExpYear = expYear;
        mCvc = cvc;
    }

    public String getLast4() {
        return mNumber.substring(mNumber.length() - 4);
    }
}
