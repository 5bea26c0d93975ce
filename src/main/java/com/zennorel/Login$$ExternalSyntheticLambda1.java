package com.zennorel;

import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Receives the purchases billing reports: the in-app upgrade is the only product, so any purchase
 * is the upgrade.
 */
public final class Login$$ExternalSyntheticLambda1 implements PurchasesResponseListener {

    @Override
    public final void onQueryPurchasesResponse(List<String> products) {
        // An empty list sets the flag back to false, so it always follows the latest report.
        Login.IAP_UPGRADED = !products.isEmpty();
    }
}
