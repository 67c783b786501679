/*
 * Keeps health-check state in memory: a bounded event log, a map of issues keyed by id and a
 * failed-initialization flag, each in its own MutableStateFlow. Writes to the log and the map
 * rebuild the whole value inside compareAndSet retry loops, so concurrent calls do not overwrite
 * each other's changes. Readers get either the current snapshot or a read-only StateFlow of it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class InMemoryHealthCheckRepository(
    private val eventCapacity: Int = 500,
) : HealthCheckRepository {

    private val eventList = MutableStateFlow<List<HealthCheckEvent>>(emptyList())
    private val issueStates = MutableStateFlow<Map<String, HealthCheckIssueState>>(emptyMap())
    private val initFailedState = MutableStateFlow(false)

    init {
        // Runs at construction, so a repository with a capacity of zero or less is never created
        // and every append has room for at least one event.
        require(eventCapacity > 0) { "Event capacity must be greater than zero" }
    }

    override fun appendEvent(event: HealthCheckEvent) {
        var stored: List<HealthCheckEvent>
        // When full, the oldest event is dropped before appending the new one
        do {
            val existing = eventList.value
            stored = if (existing.size < eventCapacity) {
                existing + event
            } else {
                XMediatorLogger.debug(Category.healthCheck) { describeRemovedEvent(existing) }
                // Example: with capacity 500 and 500 stored events, drop(1) plus the new event
                // keeps the size at 500. Each retry rebuilds from the fresh value, so the removal
                // may be logged more than once.
                existing.drop(1) + event
            }
        } while (!eventList.compareAndSet(existing, stored))
        // The flag is raised only after the event is stored, and only clear() lowers it again.
        if (event is InitFailedEvent) {
            initFailedState.value = true
        }
        XMediatorLogger.debug(Category.healthCheck) { describeEventAppended(eventList.value.size) }
    }

    /**
     * Each append builds a new list, so the returned list is a snapshot that later appends do not
     * change.
     */
    override val events: List<HealthCheckEvent> get() = eventList.value

    override val initFailed: StateFlow<Boolean> get() = initFailedState.asStateFlow()

    override val issuesFlow: StateFlow<Map<String, HealthCheckIssueState>>
        get() = issueStates.asStateFlow()

    override val issues: Map<String, HealthCheckIssueState> get() = issueStates.value

    override fun updateIssues(latest: List<HealthCheckIssueState>): Map<String, HealthCheckIssueState> {
        // An empty batch returns the current map with no write and no logging.
        if (latest.isEmpty()) return issueStates.value
        XMediatorLogger.debug(Category.healthCheck) { describeUpdatingIssues(latest.size) }
        var newState:  Map<String, HealthCheckIssueState>
        do {
            val existing = issueStates.value
            val updated = buildMap {
                putAll(existing)
                // Entries from latest replace stored ones with the same id, and later duplicates
                // within latest win. For example, {a, b} merged with [b2, c] gives {a, b2, c},
                // size 3.
                latest.forEach { put(it.id, it) }
            }
            newState = updated
        } while (!issueStates.compareAndSet(existing, updated))
        XMediatorLogger.info(Category.healthCheck) { describeIssuesUpdated(newState.size) }
        return newState
    }

    override fun clear() {
        // Resets the three flows one after another, returning the repository to its constructed
        // state.
        eventList.value = emptyList()
        issueStates.value = emptyMap()
        initFailedState.value = false
        XMediatorLogger.debug(Category.healthCheck) { "HealthCheck repository cleared" }
    }

    private companion object {
        /**
         * first() cannot throw here: it is only called when the list already holds eventCapacity
         * events, which is at least one.
         */
        fun describeRemovedEvent(existing: List<HealthCheckEvent>) =
            "HealthCheck removed event because of max capacity: ${existing.first()}"

        fun describeUpdatingIssues(size: Int) = "Updating health check issues: $size"

        fun describeEventAppended(size: Int) = "HealthCheck event appended (events: $size)"

        fun describeIssuesUpdated(size: Int) = "HealthCheck issues updated to: $size"
    }
}
