// Stand-in for WorkManager's generated Room database (androidx.work), which Maven Central does not serve; it keeps its rows in memory.
package androidx.work.impl;

import androidx.datastore.core.SimpleActor;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public class WorkDatabase_Impl extends WorkDatabase {
    private final WorkSpecDao workSpecDao = new WorkSpecDao();
    private final SimpleActor workProgressDao = new SimpleActor();

    {
        workProgressDao.scope = this;
        workProgressDao.consumeMessage = new WorkTagDao_Impl$1();
    }

    @Override
    public WorkSpecDao workSpecDao() {
        return workSpecDao;
    }

    @Override
    public SimpleActor workProgressDao() {
        return workProgressDao;
    }
}
