// Stand-in for WorkManager's worker base class (androidx.work), which Maven Central does not serve; WorkerWrapper.mWorker has this type.
package androidx.work;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class ListenableWorker {
    public abstract ListenableFuture<ListenableWorker$Result> startWork();
}
