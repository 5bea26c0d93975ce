// Stand-in for WorkManager's work progress row (androidx.work), which Maven Central does not serve.
package androidx.work.impl.model;

import androidx.work.Data;

public class WorkProgress {
    public final String mWorkSpecId;
    public final Data mProgress;

    public WorkProgress(String workSpecId, Data progress) {
        mWorkSpecId = workSpecId;
        mProgress = progress;
    }
}
