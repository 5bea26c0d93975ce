// Stand-in for the AdMob ad request and its builder (Google Mobile Ads SDK), which Maven Central does not serve.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AdRequest {

    public boolean isTestDevice(Context context) {
        RequestConfiguration configuration = MobileAds.requestConfiguration;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (configuration == null || androidId == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            String hashedId = String.format(Locale.US, "%032X", new BigInteger(1, digest));
            return configuration.testDeviceIds.contains(hashedId);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
