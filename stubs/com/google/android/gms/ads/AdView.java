// Stand-in for the AdMob banner view (Google Mobile Ads SDK), which Maven Central does not serve.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public volatile AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the request; no ad is fetched.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
