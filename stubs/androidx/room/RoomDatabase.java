// Stand-in for the Room database base class (androidx.room), which Maven Central does not serve; it counts its transactions.
package androidx.room;

public abstract class RoomDatabase {
    public int openTransactions;
    public int committedTransactions;
    private boolean successful;

    /**
     * Empty here; Room throws when this is called inside a suspending transaction.
     */
    public void assertNotSuspendingTransaction() {
    }

    public synchronized void beginTransaction() {
        openTransactions++;
        successful = false;
    }

    public synchronized void setTransactionSuccessful() {
        if (openTransactions == 0) {
            throw new IllegalStateException("No transaction is open");
        }
        successful = true;
    }

    public synchronized void endTransaction() {
        if (openTransactions == 0) {
            throw new IllegalStateException("No transaction is open");
        }
        openTransactions--;
        if (successful) {
            committedTransactions++;
        }
        successful = false;
    }
}
