// Stand-in for WorkManager's work spec DAO (androidx.work), which Maven Central does not serve; WorkDatabase.workSpecDao() returns it and it holds the specs in a map.
package androidx.work.impl.model;

import java.util.HashMap;
import java.util.Map;

public class WorkSpecDao {
    public final Map<String, WorkSpec> mWorkSpecs = new HashMap<>();

    public synchronized WorkSpec getWorkSpec(String id) {
        return mWorkSpecs.get(id);
    }
}
