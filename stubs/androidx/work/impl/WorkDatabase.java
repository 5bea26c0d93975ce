// Stand-in for WorkManager's Room database (androidx.work), which Maven Central does not serve.
package androidx.work.impl;

import androidx.datastore.core.SimpleActor;
import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkSpecDao;

public abstract class WorkDatabase extends RoomDatabase {
    public abstract WorkSpecDao workSpecDao();

    public abstract SimpleActor workProgressDao();
}
