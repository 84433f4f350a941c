/*
 * Stand-in for Stripe (a billing service, not rebuilt). It charges nothing: a token request fails,
 * so no purchase is paid. Only code among the tests may call setPaid(true), and then a card gets
 * a token. The answer comes on the main thread, after the call.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private static boolean sPaid;

    public Stripe(Context context, String publishableKey) {
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final boolean paid = sPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess(new Token("tok_" + card.getLast4() + "_" + UUID.randomUUID().toString().substring(0, 8)));
                } else {
                    callback.onError(new Exception("The card was not charged"));
                }
            }
        });
    }
}
