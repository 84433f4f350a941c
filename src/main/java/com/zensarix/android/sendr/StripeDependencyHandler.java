package com.zensarix.android.sendr;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

/**
 * Joins CreditCardFragment's card widget to Stripe: the pay button turns the card into a token and
 * starts the purchase of the chosen upgrade option with it.
 */
public class StripeDependencyHandler {

    private SendrActivity mActivity;
    private CardInputWidget mCardInputWidget;

    public StripeDependencyHandler(SendrActivity activity, CardInputWidget cardInputWidget) {
        mActivity = activity;
        mCardInputWidget = cardInputWidget;
    }

    /**
     * An incomplete card is refused before Stripe is asked. Stripe answers on the main thread; a
     * refused token ends the purchase unpaid.
     */
    public void attachAsyncTaskTokenController(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Card card = mCardInputWidget.getCard();
                if (card == null) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.error_invalid_card), Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.showProgress(true);
                Stripe stripe = new Stripe(mActivity, mActivity.getString(R.string.stripe_publishable_key));
                stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        int option = mActivity.mMembershipUpgradeOption;
                        mActivity.startActionStripePurchase(mActivity.mBaseUserId, token,
                                mActivity.getUpgradeOptionPrice(option), mActivity.mNewRenewTime,
                                mActivity.mEmailAddress, mActivity.getUpgradeOptionProductId(option));
                    }

                    @Override
                    public void onError(Exception error) {
                        mActivity.showProgress(false);
                        mActivity.ShowDialog(mActivity.getString(R.string.error),
                                mActivity.getString(R.string.purchase_failed) + " " + error.getMessage());
                    }
                });
            }
        });
    }
}
