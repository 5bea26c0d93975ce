// Stand-in for WorkManager's work specification row (androidx.work), which Maven Central does not serve.
package androidx.work.impl.model;

public class WorkSpec {
    public String workerClassName;
    public int state;
    public Object constraints;

    /**
     * Any non-null constraints count; WorkManager compares them with Constraints.NONE.
     */
    public boolean hasConstraints() {
        return constraints != null;
    }
}
