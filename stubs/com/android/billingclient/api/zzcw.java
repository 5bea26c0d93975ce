// Stand-in for the billing client (Google Play Billing Library), which Maven Central does not serve; it reports only the purchases a test adds.
package com.android.billingclient.api;

import android.content.Context;

import androidx.datastore.core.AtomicInt;

import java.util.ArrayList;

public class zzcw {
    public static final ArrayList<String> PURCHASES = new ArrayList<>();

    public zzcw(Context context) {
    }

    public static void zzau(zzcw client, BillingClientStateListener listener, PurchasesResponseListener purchasesListener) {
        listener.onBillingSetupFinished();
    }

    public static void zzaw(zzcw client, AtomicInt params, PurchasesResponseListener listener) {
        ArrayList<String> products;
        synchronized (PURCHASES) {
            products = new ArrayList<>(PURCHASES);
        }
        listener.onQueryPurchasesResponse(products);
    }
}
