// Stand-in for Firebase Analytics, which Maven Central does not serve.
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.internal.measurement.zzfb;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public final zzfb zzb = new zzfb();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
