/*
 * Stand-in for Stripe's CardInputWidget: card number, expiry month and year, and CVC fields.
 * getCard gives the card only when it is complete: a number of 12 to 19 digits that passes the
 * Luhn check, a month 1..12 of this year or later, and a CVC of 3 or 4 digits; else null.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class CardInputWidget extends LinearLayout {
    private final EditText mNumber;
    private final EditText mExpiry;
    private final EditText mCvc;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mNumber = addField(context, "1234 1234 1234 1234", 3);
        mExpiry = addField(context, "MM/YY", 1);
        mCvc = addField(context, "CVC", 1);
    }

    private EditText addField(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public void setCardNumber(String number) {
        mNumber.setText(number);
    }

    public void setExpiryDate(int month, int year) {
        mExpiry.setText(String.format("%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvc) {
        mCvc.setText(cvc);
    }

    public Card getCard() {
        String number = mNumber.getText().toString().replace(" ", "");
        String cvc = mCvc.getText().toString();
        String[] expiry = mExpiry.getText().toString().split("/");
        // Allows a 3- or 4-digit CVC with any card number, whereas Stripe's widget requires the
        // length of the card's brand: 4 for American Express, 3 for the others.
        if (!number.matches("\\d{12,19}") || !luhn(number) || !cvc.matches("\\d{3,4}")
                || expiry.length != 2 || !expiry[0].matches("\\d{1,2}") || !expiry[1].matches("\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(expiry[0]);
        int year = 2000 + Integer.parseInt(expiry[1]);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (month < 1 || month > 12 || year < thisYear
                || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            return null;
        }
        return new Card(number, month, year, cvc);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
