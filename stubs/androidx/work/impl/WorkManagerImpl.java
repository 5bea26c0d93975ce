// Stand-in for WorkManager's implementation (androidx.work), which Maven Central does not serve.
package androidx.work.impl;

public class WorkManagerImpl {
    public final Processor mProcessor = new Processor();
}
