// Stand-in for the AdMob initialization status (Google Mobile Ads SDK), which Maven Central does not serve.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
