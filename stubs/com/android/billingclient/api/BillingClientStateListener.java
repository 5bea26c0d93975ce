// Stand-in for the billing connection listener (Google Play Billing Library), which Maven Central does not serve.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished();
}
