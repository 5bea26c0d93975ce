// Stand-in for WorkManager's work processor (androidx.work), which Maven Central does not serve; it keeps the work it has started until it is executed.
package androidx.work.impl;

import androidx.work.Logger$LogcatLogger;
import androidx.work.OneTimeWorkRequest$Builder;

import java.util.HashMap;
import java.util.Map;

public class Processor {
    public final Map<String, OneTimeWorkRequest$Builder> mStarted = new HashMap<>();

    public synchronized void startWork(String id, OneTimeWorkRequest$Builder request) {
        mStarted.put(id, request);
    }

    public synchronized void onExecuted(String id, boolean needsReschedule) {
        mStarted.remove(id);
        Logger$LogcatLogger.get().debug("WM-Processor", id + " executed; reschedule = " + needsReschedule);
    }
}
