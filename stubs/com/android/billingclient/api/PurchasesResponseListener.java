// Stand-in for the purchases query listener (Google Play Billing Library), which Maven Central does not serve.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(java.util.List<String> products);
}
