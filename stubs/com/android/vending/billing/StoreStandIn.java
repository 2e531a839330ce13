// Stand-in for the Play Store app's side of in-app billing (the service bound with
// "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: no
// purchases, and a buy intent whose screen (the store page) never reports a payment.
// Only a test's own call to addPurchase(sku) makes getPurchases list a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class StoreStandIn extends IInAppBillingService.Stub {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final Context context;
    private final List<String> purchasedSkus = new ArrayList<>();

    public StoreStandIn(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** For tests: from now on getPurchases lists {@code sku} as bought. */
    public synchronized void addPurchase(String sku) {
        purchasedSkus.add(sku);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : purchasedSkus) {
            items.add(sku);
            data.add("{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Intent storePage = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        PendingIntent buyIntent = PendingIntent.getActivity(context, 0, storePage,
                PendingIntent.FLAG_IMMUTABLE);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable("BUY_INTENT", buyIntent);
        return bundle;
    }
}
