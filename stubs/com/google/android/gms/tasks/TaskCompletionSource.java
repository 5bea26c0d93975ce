// Stand-in for the Play services task completion source (play-services-tasks), which Maven Central does not serve.
package com.google.android.gms.tasks;

import java.util.concurrent.CompletableFuture;

public class TaskCompletionSource<TResult> {
    /**
     * A CompletableFuture is exposed here, where Play services hands out a Task through getTask().
     */
    public final CompletableFuture<TResult> task = new CompletableFuture<>();

    public boolean trySetResult(TResult result) {
        return task.complete(result);
    }

    public boolean trySetException(Exception exception) {
        return task.completeExceptionally(exception);
    }
}
