// Stand-in for DataStore's simple actor (androidx.datastore), which Maven Central does not serve; WorkDatabase.workProgressDao() returns it with its database and its insertion adapter.
package androidx.datastore.core;

public class SimpleActor {
    public Object scope;
    public Object consumeMessage;
}
