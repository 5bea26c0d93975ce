// Stand-in for WorkManager's one-time work request builder (androidx.work), which Maven Central does not serve.
package androidx.work;

public class OneTimeWorkRequest$Builder {
}
