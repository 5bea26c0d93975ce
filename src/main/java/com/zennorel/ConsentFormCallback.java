/*
 * One class serves two unrelated callbacks, and which one applies depends on the constructor used.
 * The four-argument AndroidApp constructor makes it a consent-form load listener. The ReportQueue
 * constructor makes it a transport schedule callback. Its fields are typed Object and are cast
 * back in each callback, so a callback invoked on an instance built by the other constructor
 * throws ClassCastException. The consent path stores the form and either loads the ad or shows the
 * form. The schedule path completes a task with the error or the report, optionally waiting
 * briefly on a background thread first.
 */
package com.zennorel;

import android.app.Activity;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.components.ComponentRuntime$$ExternalSyntheticLambda2;
import com.google.firebase.crashlytics.internal.common.AutoValue_CrashlyticsReportWithSessionId;
import com.google.firebase.crashlytics.internal.send.ReportQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ConsentFormCallback implements UserMessagingPlatform.OnConsentFormLoadSuccessListener, TransportScheduleCallback {


    /**
     * Holds the AndroidApp or the ReportQueue, depending on the constructor.
     */
    private final Object target;
    private final Object second;
    private final Object third;
    /**
     * Means forceConsent on the consent path and attemptSend on the schedule path.
     */
    private final boolean flag;

    public ConsentFormCallback(AndroidApp app, boolean forceConsent, Activity activity, AdView view) {
        this.target = app;
        this.flag = forceConsent;
        this.second = activity;
        this.third = view;
    }

    public ConsentFormCallback(ReportQueue queue, TaskCompletionSource taskCompletionSource, boolean attemptSend, AutoValue_CrashlyticsReportWithSessionId autoValue) {
        this.target = queue;
        this.second = taskCompletionSource;
        this.flag = attemptSend;
        this.third = autoValue;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {

        final AndroidApp app = (AndroidApp) this.target;
        final Activity activity = (Activity) this.second;
        final AdView view = (AdView) this.third;

        app.consentForm = consentForm;
        // Status is fetched again from the platform rather than trusting the app's earlier copy.
        app.consentInformation = UserMessagingPlatform.getConsentInformation(app);
        // When consent is settled and the form is not forced, the ad loads and the form is
        // skipped; an unsettled status or forceConsent true falls through to showing the form.
        if (app.consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.UNKNOWN && app.consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            if (!flag) {
                app.showAdmob(view);
                return;
            }
        }
        // Each dismissal loads a fresh form with forcing off, so the form keeps reappearing until
        // the status leaves UNKNOWN and REQUIRED, at which point the new callback loads the ad
        // instead.
        app.consentForm.show(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        // Handle dismissal by reloading form.
                        Activity activity = (Activity) view.getContext();
                        UserMessagingPlatform.loadConsentForm(app, new ConsentFormCallback(app, false, activity, view), new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(FormError formError) {
                                // Failure is ignored.
                            }
                        });
                    }
                });
    }

    @Override
    public void onSchedule(Exception exc) {

        ReportQueue queue = (ReportQueue) this.target;
        final TaskCompletionSource taskCompletionSource = (TaskCompletionSource)this.second;
        AutoValue_CrashlyticsReportWithSessionId autoValue = (AutoValue_CrashlyticsReportWithSessionId)this.third;
        boolean attemptSend = this.flag;

        // A scheduling error fails the task and nothing is waited for.
        if (exc != null) {
            taskCompletionSource.trySetException(exc);
            return;
        }
        // Without attemptSend the report completes the task immediately.
        if (!attemptSend) {
            taskCompletionSource.trySetResult(autoValue);
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new ComponentRuntime$$ExternalSyntheticLambda2(7, queue, latch)).start();
        // Wait up to two seconds for the latch; interrupts are remembered and restored afterwards.
        boolean interrupted = false;
        try {
            // The deadline is fixed, so an interrupt only shortens the next wait: interrupted
            // after 0.5 s, the loop waits about 1.5 s more; once past the deadline the remaining
            // time is zero or negative and await returns at once.
            long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
            long end = System.nanoTime() + remainingNanos;
            while (true) {
                try {
                    latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                    break;
                } catch (InterruptedException ignored) {
                    remainingNanos = end - System.nanoTime();
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        // The report is returned whether or not the latch reached zero, because the result of
        // await is not checked.
        taskCompletionSource.trySetResult(autoValue);
    }
}
