// Stand-in for the lifecycle registry (androidx.lifecycle), which Maven Central does not serve.
package androidx.lifecycle;

import android.os.Looper;

public class LifecycleRegistry {
    public volatile Lifecycle$State state = Lifecycle$State.INITIALIZED;

    public void enforceMainThreadIfNeeded(String methodName) {
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }

    /**
     * Only stores the state; unlike androidx.lifecycle, no observers are notified.
     */
    public void moveToState(Lifecycle$State next) {
        state = next;
    }
}
