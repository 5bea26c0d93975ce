// Stand-in for WorkManager's constraint proxy update receiver (androidx.work), which Maven Central does not serve; only its log tag is used.
package androidx.work.impl.background.systemalarm;

public class ConstraintProxyUpdateReceiver {
    public static final String TAG = "WM-ConstraintProxyUpd";
}
