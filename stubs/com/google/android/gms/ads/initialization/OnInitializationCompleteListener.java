// Stand-in for the AdMob initialization callback (Google Mobile Ads SDK), which Maven Central does not serve.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
