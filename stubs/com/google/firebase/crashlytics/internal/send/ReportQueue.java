// Stand-in for the Crashlytics report send queue (Firebase Crashlytics), which Maven Central does not serve.
package com.google.firebase.crashlytics.internal.send;

import android.util.Log;

import androidx.datastore.core.AtomicInt;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.AutoValue_CrashlyticsReportWithSessionId;

public class ReportQueue {
    public final AtomicInt onDemandCounter = new AtomicInt();
    public double ratePerMinute = 10;
    public double base = 1.2;
    private int step;

    /**
     * Completes the source at once and never with an exception, whereas Crashlytics completes it
     * only after the transport send finishes.
     */
    public void sendReport(AutoValue_CrashlyticsReportWithSessionId report, TaskCompletionSource<AutoValue_CrashlyticsReportWithSessionId> source) {
        Log.d("FirebaseCrashlytics", "Sending report " + report.sessionId);
        source.trySetResult(report);
    }

    public synchronized int calcStep() {
        return step++;
    }
}
