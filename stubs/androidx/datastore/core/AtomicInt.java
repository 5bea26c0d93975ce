// Stand-in for DataStore's atomic int (androidx.datastore), which Maven Central does not serve.
package androidx.datastore.core;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomicInt {
    public final AtomicInteger mDelegate = new AtomicInteger();

    public AtomicInt() {
    }
}
