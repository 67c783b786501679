/*
 * Starts background work for a CoroutineWorkManager when completed. Each complete() call passes a
 * new CoroutineWorkLaunch to kotlinx.coroutines.i.d with the owner's scope and its background
 * dispatcher, and returns without waiting for that work.
 */
package com.weldedor.android.xmediator.core.internal;

public final class LaunchTrigger implements Completable {

    public final CoroutineWorkManager owner;

    public LaunchTrigger(CoroutineWorkManager manager) {
        this.owner = manager;
    }

    @Override
    public void complete() {
        CoroutineWorkManager owner = this.owner;
        kotlinx.coroutines.i.d(
                owner.scope,
                (kotlin.coroutines.j) owner.dispatchers.background.getValue(),
                null,
                new CoroutineWorkLaunch(owner, null),
                2,
                null
        );
    }
}
