// Stand-in for WorkManager's StorageNotLowProxy constraint proxy receiver (androidx.work), which Maven Central does not serve; only its class is used, as the component to enable or disable.
package androidx.work.impl.background.systemalarm;

public class ConstraintProxy$StorageNotLowProxy {
}
