// Stand-in for the consent form (Google User Messaging Platform), which Maven Central does not serve.
package com.google.android.ump;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

public class ConsentForm {
    public static final AtomicInteger SHOWN = new AtomicInteger();

    /**
     * Shows nothing and reports dismissal at once with no error, unlike UMP.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        SHOWN.incrementAndGet();
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
