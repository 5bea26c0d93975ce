/*
 * Decides whether the banner ad shows, gating it on trial status and on consent from the User
 * Messaging Platform. setupAdmob initialises MobileAds once, then either loads the ad through
 * showAdmob or starts processConsent. processConsent asks for a consent update and hands the
 * loaded form to ConsentFormCallback, which later calls back into showAdmob. The fields
 * admobInitialised, consentInformation and consentForm are shared with that callback.
 * consentInformation must be set before processConsent runs, since processConsent uses it without
 * a null check.
 */
package com.zennorel;

import android.app.Activity;
import android.app.Application;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;

public class AndroidApp extends Application {

	/**
	 * Set only inside the initialisation callback, so a setupAdmob call made before that callback
	 * runs starts MobileAds.initialize again.
	 */
	public boolean admobInitialised = false;
	/**
	 * Assigned in the initialisation callback and again by ConsentFormCallback; processConsent
	 * dereferences it directly.
	 */
	public ConsentInformation consentInformation;
	/**
	 * Written by ConsentFormCallback when a form loads; this class never reads it.
	 */
	public ConsentForm consentForm;

	/**
	 * Returns the URI of the first persisted grant, or null when the resolver reports none.
	 */
	public final Uri getStoragePermittedUri() {
		List<UriPermission> persistedUriPermissions = this.getContentResolver().getPersistedUriPermissions();
		if (persistedUriPermissions != null && persistedUriPermissions.size() > 0) {
			return persistedUriPermissions.get(0).getUri();
		}
		return null;
	}


    // Implement AdMob to display ads
    public final void setupAdmob(final AdView view) {
        // Ads run only while Login.TRIAL is true and Login.IAP_UPGRADED is false; in every other
        // case the banner is removed from layout.
        if(Login.TRIAL && !Login.IAP_UPGRADED) {
			if (!admobInitialised) {
				MobileAds.initialize(this, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {
						Log.i("foo", "admob init complete");
						admobInitialised = true;
						consentInformation = UserMessagingPlatform.getConsentInformation(AndroidApp.this);
						// Any status other than UNKNOWN or REQUIRED, such as OBTAINED or
						// NOT_REQUIRED, lets the ad load at once; otherwise the consent flow runs
						// without forcing the form.
						if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.UNKNOWN && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
							showAdmob(view);
						} else {
							processConsent(view, false);
						}
					}
				});
			} else {
                // Once initialised, later calls skip the consent check and load an ad straight
                // away.
                showAdmob(view);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

	/**
	 * forceConsent travels to ConsentFormCallback, where true shows the form even when consent is
	 * already settled; the view's context must be an Activity because of the cast.
	 */
	public final void processConsent(final AdView view, final boolean forceConsent) {
        if(Login.TRIAL && !Login.IAP_UPGRADED) {
			Activity activity = (Activity) view.getContext();
			ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
					.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
					.addTestDeviceHashedId("2515412A1FB71BDD4C8E840A0C7B6920")
					.build();

			ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false);
			// The EEA debug geography and test device are applied only when the app is built
			// debuggable.
			if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				builder.setConsentDebugSettings(debugSettings);
			}
			ConsentRequestParameters params = builder.build();

			// On success, an available form is loaded and then decides on the ad; a failed update
			// loads no ad, and the banner keeps its current visibility.
			consentInformation.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
						@Override
						public void onConsentInfoUpdateSuccess() {
							// The consent information state was updated.
							// You are now ready to check if a form is available.
							if (consentInformation.isConsentFormAvailable()) {
                                Activity activity = (Activity) view.getContext();
								UserMessagingPlatform.loadConsentForm(AndroidApp.this, new ConsentFormCallback(AndroidApp.this, forceConsent, activity, view), new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
									@Override
									public void onConsentFormLoadFailure(FormError formError) {
										// Failure is ignored.
									}
								});
							} else {
								// With no form to show, nothing waits on consent.
								showAdmob(view);
							}
						}
					},
					new ConsentInformation.OnConsentInfoUpdateFailureListener() {
						@Override
						public void onConsentInfoUpdateFailure(FormError formError) {
							// Failure is ignored.
						}
					});
		}
    }

	/**
	 * Repeats the trial check, because ConsentFormCallback can call this directly; the test device
	 * list is reapplied before each request.
	 */
	public final void showAdmob(AdView view) {
        if(Login.TRIAL && !Login.IAP_UPGRADED) {
            view.setVisibility(View.VISIBLE);
			RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
					.setTestDeviceIds(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "2515412A1FB71BDD4C8E840A0C7B6920"))
					.build();
			MobileAds.setRequestConfiguration(requestConfiguration);
            AdRequest adRequest = new AdRequest.Builder().build();
			// Logs whether the SDK treats the current device as a test device for this request.
			Log.i("foo", "test device is " + adRequest.isTestDevice(this));
            view.loadAd(adRequest);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
