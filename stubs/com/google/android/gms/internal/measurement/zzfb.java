// Stand-in for the Firebase Analytics measurement client that logs events (play-services-measurement), which Maven Central does not serve; it logs through android.util.Log.
package com.google.android.gms.internal.measurement;

import android.util.Log;

public class zzfb {
    public void zzk(String origin, String name, Object value, boolean flag) {
        Log.i("FirebaseAnalytics", "Event " + name + " (origin " + origin + "): " + value);
    }
}
