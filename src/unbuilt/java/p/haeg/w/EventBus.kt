package p.haeg.w

import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * `EventBus` is a class that provides a thread-safe mechanism for managing and dispatching events
 * in an asynchronous environment using Kotlin coroutines.
 * It allows subscribing callbacks to events, publishing events with data, and tracking associated tasks.
 *
 * @param coroutineScope The [CoroutineScope] used for dispatching internal coroutines.
 */
class EventBus(coroutineScope: CoroutineScope) {

    /**
     * The coroutine scope in which [publish] and [awaitEvents] launch their coroutines.
     */
    private val scope = coroutineScope

    /**
     * A [Mutex] used to synchronize access to shared data such as [subscribers] and [tasks].
     * This ensures thread-safe modifications in a concurrent coroutine environment.
     */
    private val mutex = Mutex()

    /**
     * Subscribed callbacks per event.
     */
    private val subscribers = ConcurrentHashMap<Event, MutableSet<(Any?) -> Unit>>()


    /**
     * Jobs of running subscriber tasks per event.
     */
    private val tasks = ConcurrentHashMap<Event, MutableList<Job>>()
    /**
     * A no-argument lambda that does nothing.
     *
     * This no-op object is used as a fallback when no callback is provided to [publish].
     *
     */
    object NoOpCallback : () -> Unit {
        @Suppress("unused")
        fun noop() {

        }

        override fun invoke() {
            noop()
        }
    }
    /**
     * Publishes an event with associated data to all registered subscribers of that event.
     *
     * Each subscriber is invoked in its own coroutine.
     *
     * @param event The [Event] to publish.
     * @param data The payload to pass to event subscribers.
     */
    fun publish(event: Event, data: Any?) {
        publish(event, data, NoOpCallback)
    }

    /**
     * Publishes an event with associated data to all registered subscribers of that event.
     *
     * Each subscriber is invoked in its own coroutine. The method also supports a completion callback.
     *
     * @param event The [Event] to publish.
     * @param data The payload to pass to event subscribers.
     * @param callback A zero-argument callback invoked after all subscribers have been notified.
     */
    fun publish(event: Event, data: Any?, callback: () -> Unit) {
        scope.launch {
            // If the scope was cancelled before this body starts, nothing is published and the
            // callback is not called.
            ensureActive()
            publishSuspend(this, event, data, callback)
        }
    }

    /**
     * Suspended version of [publish] logic.
     *
     * Invokes all subscribers assigned to the given [event] in separate coroutines,
     * tracks their [Job]s, and calls the [callback] when all have completed.
     *
     * @param scope The coroutine scope to use for launching subscriber tasks.
     * @param event The [Event] to publish.
     * @param data The data payload to pass to subscribers.
     * @param callback Callback to execute after all tasks complete.
     * @throws CancellationException if the coroutine is canceled during execution.
     */
    private suspend fun publishSuspend(
        scope: CoroutineScope,
        event: Event,
        data: Any?,
        callback: () -> Unit
    ) {
        val jobs = LinkedList<Deferred<Unit>>()
        mutex.withLock {
            val eventSubscribers =  subscribers[event]
            if (eventSubscribers.isNullOrEmpty()) {
                // Here the callback runs while the mutex is still held. The return leaves
                // withLock, which releases the mutex.
                callback()
                return
            }
            // This copy fixes the list of subscribers that this publish dispatches to.
            val listenerSet = eventSubscribers.toList()
            for (subscriber in listenerSet) {
                dispatchTask(scope, subscriber, data, jobs)
            }
            // Tasks are recorded before the mutex is released, so awaitEvents, which reads tasks
            // under the same mutex, sees either all of this publish's jobs or none of them.
            trackTasks(event, jobs)
        }

        // Jobs is empty when launching failed for every subscriber.
        if (jobs.isEmpty()) {
            callback()
            return
        }

        // Subscriber errors are logged in invokeSafely, so this throws only when a task was
        // cancelled, for example by clearAll. The callback below is then skipped.
        jobs.awaitAll()
        callback()
    }

    /**
     * Launches a subscriber task and adds it to the job list.
     *
     * @param eventFunc The subscriber callback function.
     * @param data The event data payload.
     * @param jobs Mutable list of launched jobs.
     * @throws CancellationException if the coroutine is canceled while launching.
     */
    private fun dispatchTask(scope: CoroutineScope,eventFunc: (Any?) -> Unit, data: Any?, jobs: MutableList<Deferred<Unit>>) {
        try {
            // The tasks are children of the publish coroutine, so that coroutine does not complete
            // before they finish.
            val task = scope.async {
                // The subscriber is skipped if the task was cancelled before it started.
                ensureActive()
                invokeSafely(eventFunc, data)
            }

            jobs.add(task)
        } catch (cancellationError: CancellationException){
            throw cancellationError
        } catch (error: Throwable){
            ErrorLogger.logError(error)
        }
    }

    /**
     * Adds jobs to the internal task map and registers automatic cleanup on completion.
     *
     * @param event The associated event.
     * @param jobs List of jobs to track.
     */
    private fun trackTasks(event: Event, jobs: List<Deferred<Unit>>) {
        // A synchronized list is needed because completion handlers remove jobs from it on other
        // threads without holding the mutex.
        val tasksSet = tasks.getOrPut(event) { Collections.synchronizedList(LinkedList()) }
        for (task in jobs) {
            tasksSet.add(task.job)
            // If the job has already finished, this handler runs at once, so the list never keeps
            // completed jobs. The event's entry stays in the map, even when its list is empty.
            task.invokeOnCompletion {
                tasksSet.remove(task.job)
            }
        }

    }

    /**
     * Invokes the provided [eventFunc] safely, catching and logging any exceptions.
     *
     * @param eventFunc The subscriber callback function.
     * @param data The event data payload.
     *
     * @throws CancellationException If a [CancellationException] is thrown during its execution.
     */
    private fun invokeSafely(eventFunc: (Any?) -> Unit, data: Any?) {
        try {
            eventFunc.invoke(data)
        } catch (error: Throwable) {
            // Cancellation is rethrown so the task ends as cancelled. Any other error is only
            // logged, so the Deferred completes normally.
            if (error is CancellationException) {
                throw error
            }
            ErrorLogger.logError(error)
        }
    }

    /**
     * Waits for a list of events to complete all associated subscriber jobs.
     *
     * Once all jobs for the provided [events] are finished, invokes the given [callback].
     *
     * @param events The list of events to wait for.
     * @param callback Callback to run after all associated jobs are complete.
     */
    fun awaitEvents(events: Array<Event>, callback: () -> Unit) {

        // With no events, the callback runs at once on the caller's thread instead of in the
        // scope.
        if (events.isEmpty()) {
            callback()
            return
        }

        scope.launch {
            ensureActive()

            val pending = LinkedList<Job>()

            mutex.withLock {
                for (event in events) {
                    val eventTasks = tasks[event]
                    if (eventTasks != null) {
                        // This copies the jobs tracked at this moment, so tasks started by later
                        // publishes are not waited for.
                        pending.addAll(eventTasks)
                    }
                }
            }

            if (pending.isEmpty()) {
                callback()
                return@launch
            }

            ensureActive()
            pending.joinAll()
            callback()
        }

    }

    /**
     * Clears all subscribers and cancels all active jobs.
     *
     * Failures while clearing are caught and discarded.
     */
    fun clearAll() {
        // This blocks the calling thread until the mutex is free.
        runBlocking {
            mutex.withLock {
                // A failure stops the clearing but is discarded, and the mutex is still released.
                runCatching {
                    clearSubscribers()
                    cancelAllTasks()
                }
            }
        }
    }

    /**
     * Cancels all currently active event subscription jobs and clears tracked tasks.
     */
    private fun cancelAllTasks() {
        // Each job is cancelled before its list is cleared. Their completion handlers also remove
        // entries from these lists.
        for ((_, jobList) in tasks) {
            jobList.forEach { it.cancel() }
            jobList.clear()
        }
        tasks.clear()
    }

    /**
     * Clears all subscribers of a specific [event].
     *
     * @param event The event for which subscribers should be removed.
     */
    fun clearEvent(event: Event) {
        runBlocking {
            mutex.withLock {
                // Running tasks for the event are not cancelled. Its empty set stays in the map,
                // so a later publish calls its callback directly.
                subscribers[event]?.clear()
            }
        }
    }


    /**
     * Clears all subscribers from the internal map.
     */
    private fun clearSubscribers() {
        for (childHashMap in subscribers.values) childHashMap.clear()
        subscribers.clear()
    }

    /**
     * Unsubscribes all listeners from a list of event data objects.
     *
     * @param data List of [EventPayload2] objects to remove from the subscriber map.
     */
    fun unsubscribeAll(data: List<EventPayload2<*>>) {
        data.forEach { payload ->
            unsubscribe(payload.event, payload.callback)
            // Clear runs only after the payload's event and callback have been read.
            payload.clear()
        }
    }


    /**
     * Registers a safe callback for a given event.
     *
     * @param event The [Event] to subscribe to.
     * @param callback A lambda to be invoked when the event is published.
     */
    fun <T : Any?> subscribe(event: Event, callback: (T?) -> Unit) {
        runBlocking {
            mutex.withLock {
                val eventInterface = CallbackCaster(callback)
                // When castCallback yields null, nothing is registered.
                val safeFunPointer =CallbackUtil.castCallback<(Any?) -> Unit, T>(eventInterface)  ?: return@withLock null
                // The key set stores an equal callback only once, so subscribing it twice does not
                // make it run twice.
                subscribers.getOrPut(event) { ConcurrentHashMap.newKeySet() }.add(safeFunPointer)
            }
        }
    }

    /**
     * Subscribes a safe callback listener from the provided [EventPayload2].
     *
     * The callback is extracted from the payload and subscribed to the event.
     *
     * @param data Object containing the event and callback to subscribe.
     */
    fun subscribe(data: EventPayload2<*>?) {
        // A null payload or a null callback subscribes nothing.
        val safeFunPointer = data?.callback ?: return
        subscribe(data.event, safeFunPointer)
    }

    /**
     * Subscribes multiple listeners from event data objects.
     *
     * @param data List of [EventPayload2] objects to subscribe.
     */
    fun subscribeAll(data: List<EventPayload2<*>>) {
        data.forEach { payload ->
            payload.callback?.let { subscribe(payload.event, it) }
        }
    }

    /**
     * Unsubscribes a safe callback listener from a specific [event].
     *
     * @param event The event to unsubscribe from.
     */
    fun <T : Any?> unsubscribe(event: Event, callback: ((T?) -> Unit)?) {
        // A null callback is a no-op.
        val safeFunPointer = callback ?: return

        runBlocking {
            mutex.withLock {
                subscribers[event]?.remove(safeFunPointer)
            }
        }
    }

    /**
     * Unsubscribes a listener and clears the [EventPayload2].
     *
     * @param data The [EventPayload2] to unsubscribe.
     */
    fun unsubscribe(data: EventPayload2<*>?) {
        if (data != null) {
            unsubscribe(data.event, data.callback)
            data.clear()
        }
    }


    /**
     * Supplies the given [callback] cast to a function taking [Any]?.
     */
    private class CallbackCaster(private val callback: Function1<*, Unit>) : () -> Function1<Any?, Unit> {
        /**
         * The type is not checked here. A payload that is not a T fails only when the subscriber
         * uses it, inside invokeSafely, which logs the error.
         */
        override fun invoke(): Function1<Any?, Unit> {
            @Suppress("UNCHECKED_CAST")
            return callback as Function1<Any?, Unit>
        }
    }

}
