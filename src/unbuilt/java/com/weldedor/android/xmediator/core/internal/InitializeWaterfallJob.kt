/*
 * Runs the filler service's start-up: it flags the owner as started, seeds the fill manager's
 * entries from the configured lazy and idle items, then replays pending work and starts a fill
 * pass.
 */
package com.weldedor.android.xmediator.core.internal

internal class InitializeWaterfallJob(
    private val owner: AdRepositoryFillerServiceDefault
) : suspend () -> Unit {
    override suspend fun invoke() {
        owner.started.set(true)
        val fillManager = owner.fillManager
        // Queues every configured item once at high priority, lazy ones before idle ones
        if (fillManager.enqueued.compareAndSet(false, true)) {
            fillManager.config.lazyItems.forEachIndexed { index, item ->
                val timestamp = fillManager.clock.now() + index
                fillManager.entries[item.key] = FillManager.Entry(
                    item.key, FillManager.Mode.LAZY, FillManager.Priority.HIGH, item.type, item.settings, timestamp
                )
            }
            fillManager.config.idleItems.forEachIndexed { index, item ->
                val timestamp = fillManager.clock.now() + index
                // Entries are keyed by item.key, so an idle item sharing a key with a lazy one
                // replaces it.
                fillManager.entries[item.key] = FillManager.Entry(
                    item.key, FillManager.Mode.IDLE, FillManager.Priority.HIGH, item.type, item.settings, timestamp
                )
            }
        }
        owner.replayPending()
        AdRepositoryFillerServiceDefault.fillAvailable(owner)
    }
}
