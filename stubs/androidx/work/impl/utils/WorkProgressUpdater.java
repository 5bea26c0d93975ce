// Stand-in for WorkManager's progress updater (androidx.work), which Maven Central does not serve.
package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;

public class WorkProgressUpdater {
    public static final String TAG = "WM-WorkProgressUpdater";

    public WorkDatabase mWorkDatabase;
}
