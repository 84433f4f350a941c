/*
 * Stand-in for Google Play's in-app purchase screen (a billing service, not rebuilt). Started for
 * a result with the product id under EXTRA_PRODUCT_ID, it answers as Play's buy intent does:
 * RESPONSE_CODE, and for a paid purchase INAPP_PURCHASE_DATA (orderId, packageName, productId,
 * purchaseTime, purchaseState, purchaseToken) and INAPP_DATA_SIGNATURE. It takes no payment, so
 * the purchase comes back unpaid (RESULT_CANCELED, RESPONSE_CODE 1); only code among the tests may
 * call setPaid(true), and then the purchase of the product asked for comes back paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {
    public static final String EXTRA_PRODUCT_ID = "productId";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static boolean sPaid;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (sPaid) {
            try {
                long now = System.currentTimeMillis();
                JSONObject purchase = new JSONObject()
                        .put("orderId", "GPA." + now)
                        .put("packageName", getCallingPackage())
                        .put("productId", getIntent().getStringExtra(EXTRA_PRODUCT_ID))
                        .put("purchaseTime", now)
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString());
                result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                result.putExtra("INAPP_DATA_SIGNATURE", "");
                setResult(RESULT_OK, result);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
