// Stand-in for the result of a WorkManager worker (androidx.work), which Maven Central does not serve.
package androidx.work;

public class ListenableWorker$Result {
}
