// Stand-in for the lifecycle state (androidx.lifecycle), which Maven Central does not serve; Lifecycle$Event.getTargetState() returns it.
package androidx.lifecycle;

public enum Lifecycle$State {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
