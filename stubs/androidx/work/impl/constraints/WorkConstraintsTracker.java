// Stand-in for WorkManager's constraints tracker (androidx.work), which Maven Central does not serve; SystemForegroundDispatcher.mConstraintsTracker has this type.
package androidx.work.impl.constraints;

import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

public class WorkConstraintsTracker {
    public final List<WorkSpec> mTracked = new ArrayList<>();

    public synchronized void replace(Iterable<WorkSpec> workSpecs) {
        mTracked.clear();
        for (WorkSpec workSpec : workSpecs) {
            mTracked.add(workSpec);
        }
    }
}
