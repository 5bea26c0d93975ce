// Stand-in for WorkManager's foreground work dispatcher (androidx.work), which Maven Central does not serve.
package androidx.work.impl.foreground;

import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SystemForegroundDispatcher {
    public final Object mLock = new Object();
    public final Map<String, WorkSpec> mWorkSpecById = new HashMap<>();
    public final Set<WorkSpec> mTrackedWorkSpecs = new LinkedHashSet<>();
    public final WorkConstraintsTracker mConstraintsTracker = new WorkConstraintsTracker();
}
