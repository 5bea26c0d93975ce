// Stand-in for the lifecycle event (androidx.lifecycle), which Maven Central does not serve.
package androidx.lifecycle;

/**
 * Unlike androidx.lifecycle, there is no ON_ANY event.
 */
public enum Lifecycle$Event {
    ON_CREATE(Lifecycle$State.CREATED),
    ON_START(Lifecycle$State.STARTED),
    ON_RESUME(Lifecycle$State.RESUMED),
    ON_PAUSE(Lifecycle$State.STARTED),
    ON_STOP(Lifecycle$State.CREATED),
    ON_DESTROY(Lifecycle$State.DESTROYED);

    private final Lifecycle$State targetState;

    Lifecycle$Event(Lifecycle$State targetState) {
        this.targetState = targetState;
    }

    public Lifecycle$State getTargetState() {
        return targetState;
    }
}
