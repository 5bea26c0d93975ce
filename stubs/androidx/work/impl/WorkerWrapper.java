// Stand-in for WorkManager's wrapper that runs one worker (androidx.work), which Maven Central does not serve.
package androidx.work.impl;

import androidx.work.ListenableWorker;
import androidx.work.ListenableWorker$Result;
import androidx.work.Logger$LogcatLogger;
import androidx.work.impl.model.WorkSpec;

import com.google.common.util.concurrent.ListenableFuture;

public class WorkerWrapper {
    public static final String TAG = "WM-WorkerWrapper";

    public WorkSpec mWorkSpec;
    public ListenableWorker mWorker;
    public volatile ListenableFuture<ListenableWorker$Result> mInnerFuture;
    public volatile ListenableWorker$Result mResult;

    public void onWorkFinished() {
        Logger$LogcatLogger.get().debug(TAG, mWorkSpec.workerClassName + " finished with result " + mResult);
    }
}
