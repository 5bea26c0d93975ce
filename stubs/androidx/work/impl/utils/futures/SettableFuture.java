// Stand-in for WorkManager's settable future (androidx.work), which Maven Central does not serve.
package androidx.work.impl.utils.futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<V> implements ListenableFuture<V> {
    private final CompletableFuture<V> result = new CompletableFuture<>();

    public boolean set(V value) {
        return result.complete(value);
    }

    public boolean setException(Throwable throwable) {
        return result.completeExceptionally(throwable);
    }

    /**
     * Unlike the library's SettableFuture, this stub does not count as set once it is handed a
     * future: a later set or setException can still win, and cancelling this future is not passed
     * on to the input future.
     */
    public boolean setFuture(ListenableFuture<? extends V> future) {
        if (result.isDone()) {
            return false;
        }
        future.addListener(() -> {
            try {
                result.complete(future.get());
            } catch (ExecutionException e) {
                result.completeExceptionally(e.getCause());
            } catch (CancellationException e) {
                result.cancel(false);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                result.completeExceptionally(e);
            }
        }, Runnable::run);
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        result.whenComplete((value, throwable) -> executor.execute(listener));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return result.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return result.isCancelled();
    }

    @Override
    public boolean isDone() {
        return result.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return result.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return result.get(timeout, unit);
    }
}
