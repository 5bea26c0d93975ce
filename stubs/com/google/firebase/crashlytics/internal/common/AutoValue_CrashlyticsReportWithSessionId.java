// Stand-in for a Crashlytics report with its session id (Firebase Crashlytics), which Maven Central does not serve.
package com.google.firebase.crashlytics.internal.common;

public class AutoValue_CrashlyticsReportWithSessionId {
    public String sessionId;
}
