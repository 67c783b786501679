package com.pelmelix.m2sdk.coroutines

import com.pelmelix.m2sdk.data_collection.network.NetworkJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.sync.Mutex

/***
 * Static coroutine scopes created for different groupings of data collection
 */
object CoroutineScopes {


    /**
     * Exception handler to help with debugging exceptions
     */
    private val exceptionHandler = ScopeExceptionHandler(CoroutineExceptionHandler)

    /**
     * [SingleThreadContext] Scope that only allows one execution at a time, used for collection
     * A single thread instance to run all background tasks asynchronously, ensuring that only one runs at any moment
     */
    private val singleThreadScope = CoroutineScope(
        newSingleThreadContext("singleThreadContextLocation") +
                exceptionHandler
    )

    /**
     * Scope to collate primary data collection coroutines from background
     */
    val collectionScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("scopeCollection") +
                exceptionHandler
    )

    /**
     * Controlled so that only one batch of MNSI data is collected at a time
     */
    private val mnsiScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("scopeMNSI") +
                exceptionHandler
    )

    /**
     * Controlled so that only one NDT test runs at a time
     */
    private val ndtScope = CoroutineScope(
        Dispatchers.Default + SupervisorJob() + CoroutineName("scopeNDT") +
                exceptionHandler
    )

    private val asyncTaskScope = CoroutineScope(
        Dispatchers.Default + CoroutineName("scopeAsyncTask") +
                exceptionHandler
    )

    /**
     * Scope for logging errors from other scopes
     */
    private val errorScope = CoroutineScope(
        Dispatchers.Default + CoroutineName("scopeError") +
                ErrorExceptionHandler(CoroutineExceptionHandler)
    )

    /**
     * Also hosts the wifi drainer, so cancelling this scope stops queued wifi work too.
     */
    val wifiScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("wifiCollection") +
                exceptionHandler
    )

    /**
     * Scope for data transmission
     */
    val transmissionScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("scopeTransmission") +
                exceptionHandler
    )

    private val noSignalScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("scopeNoSignal") +
                exceptionHandler
    )


    /**
     * Scope for tracking the SDK readiness and the [LifecycleOwner] lifecycle status
     */
    val lifeCycleScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() + CoroutineName("scopeLifeCycle") +
                exceptionHandler
    )

    /**
     * Unlimited capacity means trySend never suspends or drops for lack of room, and a queued job
     * starts only when its drainer joins it.
     */
    private val singleThreadChannel = Channel<Job>(capacity = Channel.UNLIMITED)
    private val mnsiChannel = Channel<Job>(capacity = Channel.UNLIMITED)
    private val ndtChannel = Channel<Job>(capacity = Channel.UNLIMITED)
    private val asyncTaskChannel = Channel<Job>(capacity = Channel.UNLIMITED)
    private val wifiChannel = Channel<Job>(capacity = Channel.UNLIMITED)

    /**
     * Runs once on first access to this object, so every channel has its drainer before any
     * launcher can enqueue.
     */
    init {
        // Start one drainer per channel
        mnsiScope.launch { MnsiDrainer(mnsiChannel) }
        singleThreadScope.launch { SingleThreadDrainer(singleThreadChannel) }
        asyncTaskScope.launch { AsyncTaskDrainer(asyncTaskChannel) }
        // The ndt queue uses the same join loop as the wifi queue.
        ndtScope.launch { JobQueueDrainer(ndtChannel) }
        wifiScope.launch { TaskQueueDrainer(wifiChannel) }
    }

    /**
     * Not queued through a channel: the coroutine starts at once in noSignalScope, with lock and
     * name handed to the runner.
     */
    internal fun launchNoSignal(lock: Mutex, block: NetworkJob) {
        launchLocked(lock, "NoSignalMutex", block, noSignalScope)
    }

    internal fun launchMnsi(block: suspend CoroutineScope.() -> Unit) {
        // LAZY keeps the job from starting until the mnsi drainer joins it, so batches run one
        // after another in send order.
        val job = mnsiScope.launch(start = CoroutineStart.LAZY) {
            CollectionBlockRunner(block)
        }
        mnsiChannel.trySend(job)
    }

    internal fun launchAsyncTask(block: suspend CoroutineScope.() -> Unit) {
        val job = asyncTaskScope.launch(start = CoroutineStart.LAZY) {
            AsyncTaskBlockRunner(block)
        }
        asyncTaskChannel.trySend(job)
    }

    /**
     * Joining or starting the returned Job before the drainer reaches it runs it out of queue
     * order.
     */
    internal fun launchWifi(block: suspend CoroutineScope.() -> Unit): Job {
        val job = wifiScope.launch(start = CoroutineStart.LAZY) {
            WifiBlockRunner(block)
        }
        wifiChannel.trySend(job)
        return job
    }

    internal fun launchSingleThread(block: suspend CoroutineScope.() -> Unit): Job {
        // Work runs on the single named thread, and the queue allows one block at a time on it.
        val job = singleThreadScope.launch(start = CoroutineStart.LAZY) {
                SingleThreadBlockRunner(block)
        }
        singleThreadChannel.trySend(job)
        return job
    }

    // Runs the block through the locked runner in the given scope
    private fun launchLocked(
        lock: Mutex,
        name: String,
        block: suspend CoroutineScope.() -> Unit,
        scope: CoroutineScope,
        onError: ((Throwable) -> Unit)? = null
    ) {
        scope.launch {
           LockedBlockRunner(lock, block, onError, name)
        }
    }


}
