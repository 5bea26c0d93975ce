// Stand-in for WorkManager's worker input/progress data (androidx.work), which Maven Central does not serve.
package androidx.work;

public class Data {
}
