// Stand-in for a Room-generated insertion adapter of WorkManager (androidx.work), which Maven Central does not serve; it keeps the inserted progress rows in memory.
package androidx.work.impl.model;

import java.util.ArrayList;
import java.util.List;

public class WorkTagDao_Impl$1 {
    public final List<WorkProgress> mRows = new ArrayList<>();

    public synchronized void insert(WorkProgress workProgress) {
        mRows.add(workProgress);
    }
}
