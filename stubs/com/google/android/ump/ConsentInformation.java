// Stand-in for the consent information (Google User Messaging Platform), which Maven Central does not serve.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    /**
     * Always OBTAINED in this stub, whereas UMP returns the stored status.
     */
    public ConsentStatus getConsentStatus() {
        return ConsentStatus.OBTAINED;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        // Succeeds at once with no request, so failureListener is never called here.
        successListener.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public enum ConsentStatus {
        UNKNOWN, REQUIRED, NOT_REQUIRED, OBTAINED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
