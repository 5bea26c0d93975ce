// Stand-in for a Firebase components synthetic lambda (firebase-components) that finishes a report flush by counting down its latch, which Maven Central does not serve.
package com.google.firebase.components;

import java.util.concurrent.CountDownLatch;

public final class ComponentRuntime$$ExternalSyntheticLambda2 implements Runnable {
    private final CountDownLatch latch;

    public ComponentRuntime$$ExternalSyntheticLambda2(int id, Object owner, Object latch) {
        this.latch = (CountDownLatch) latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
