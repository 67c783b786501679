/*
 * Runs a parsed XML test script one test at a time and turns each test's result into an event in
 * the persistent event queue. start picks a SIM, resolves the script and applies the scheduling,
 * randomizer, roaming and emptiness checks, then calls doNextTask. doNextTask starts the task for
 * tests[testIndex] and advances the index. Each task reports back through the TestTaskListener
 * callbacks, which record the result, hand it to a worker HandlerThread for saving and post the
 * next doNextTask on the main looper. A wake lock is held while tasks run, scheduled runs store
 * the script and index in shared preferences so they can resume, and the outcome goes out on
 * resultSubject, where subscribers see at most one value.
 */
package com.bralatro.mcc.api.scriptprocessor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest
import com.bralatro.mcc.api.scriptprocessor.parser.BrowserGroupTest
import com.bralatro.mcc.api.scriptprocessor.parser.DataExperienceTest
import com.bralatro.mcc.api.scriptprocessor.parser.DownloadTest
import com.bralatro.mcc.api.scriptprocessor.parser.EmailTest
import com.bralatro.mcc.api.scriptprocessor.parser.PingTest
import com.bralatro.mcc.api.scriptprocessor.parser.ScriptProcessorXmlParser
import com.bralatro.mcc.api.scriptprocessor.parser.SpeedTest
import com.bralatro.mcc.api.scriptprocessor.parser.UploadTest
import com.bralatro.mcc.api.scriptprocessor.parser.VideoDownloadTest
import com.bralatro.mcc.api.scriptprocessor.parser.WaitTest
import com.bralatro.mcc.api.scriptprocessor.parser.WaitUntil
import com.bralatro.mcc.api.scriptprocessor.parser.WifiOffTest
import com.bralatro.mcc.api.scriptprocessor.parser.WifiRestoreTest
import com.bralatro.mcc.api.scriptprocessor.tasks.TestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.TestTaskListener
import com.bralatro.mcc.api.scriptprocessor.tasks.browsergrouptest.BrowserGroupTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.browsergrouptest.BrowserGroupTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience.DataExperienceTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience.DataExperienceTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.download.DownloadTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.download.DownloadTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.emailtest.EmailTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.emailtest.EmailTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.ping.PingTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.ping.PingTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.speedtest.SpeedTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.speedtest.SpeedTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.upload.UploadTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.upload.UploadTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.videodownload.VideoDownloadTestResult
import com.bralatro.mcc.api.scriptprocessor.tasks.videodownload.VideoDownloadTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.wait.WaitTestTask
import com.bralatro.mcc.api.scriptprocessor.tasks.wait.WaitUntilTask
import com.bralatro.mcc.api.tools.BralatroLogger
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.DataCollection
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.mcc.api.types.LocationEnvironment
import com.bralatro.mcc.api.workers.ScriptProcessorScheduler
import com.bralatro.mcc.api.workers.TimeStampChecker
import com.bralatro.mcc.avroevent.AvroEvent
import com.bralatro.timesyncapi.TimeSync

import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.ArrayList
import java.util.Random
import java.util.TreeSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Drives one script run per start call and acts as the TestTaskListener for every task it creates.
 * The constructor flag sets scheduled, which turns on the background-only behaviour: randomizer
 * and periodicity checks, the WaitUntil requirement, the roaming checks, padding each test to its
 * configured duration, and saving the resume point in shared preferences.
 */
class ScriptProcessorManager(
    private val context: Context,
    isScheduledScriptProcessorManager: Boolean
) : TestTaskListener {

    /**
     * Last script taken from settings when start was called without one. It is also written to a
     * preferences file separate from the resume keys, and it is cleared by shutdown and by a
     * failing start.
     */
    private var currentXmlScript: String? = null

    /**
     * Optional host callback. Every notification to it is posted to the main looper. setListener
     * only accepts a non-null value, so once set it stays set, which the !! in the notify helpers
     * relies on.
     */
    private var listener: ScriptProcessorManagerListener? = null

    /**
     * Handler on the HandlerThread created in start, where the save methods run. It stays null
     * until start gets past its checks; until then queueTestResult's safe calls drop results
     * without saving them.
     */
    private var workerHandler: Handler? = null
    /**
     * Used only for the restart posts; every other main-looper post creates a new Handler.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Fixed from the constructor argument; selects scheduled behaviour throughout the class.
     */
    private var scheduled: Boolean = isScheduledScriptProcessorManager
    /**
     * True from start until restart, shutdown, abortScript, an empty script or a failure. restart
     * only calls onScriptComplete while it is still true.
     */
    private var scriptRunning: Boolean = false
    /**
     * Set when a task that reports back through the listener is started (download, upload, ping,
     * speed, video, email, browser group, data experience). It is cleared when that task's
     * completion, error or timeout callback arrives, or by shutdown. Wait, WaitUntil and Wi-Fi
     * steps never set it.
     */
    private var testRunning = false

    /**
     * tests is the parsed script in the iteration order of the parser's TreeSet, copied into a
     * list so doNextTask can index it. results collects each recorded result in arrival order and
     * is handed to onScriptComplete.
     */
    private var tests: ArrayList<BaseTest>? = null
    private var results: ArrayList<TestResult>? = null

    /**
     * Delay before restart runs after the last test. Nothing in this class assigns it, so it stays
     * 0 and restart runs on the next pass of the main loop.
     */
    private var delayMillis: Long = 0

    /**
     * SIM that the tasks and snapshots are tied to. It is PRIMARY until start replaces it with the
     * chosen SIM's identifier.
     */
    private var simIdentifier: SimIdentifier = SimIdentifier.PRIMARY

    /**
     * The entry and task most recently started by doNextTask. The listener callbacks compare the
     * reporting task to currentTask by identity to tell the active task from a stale one.
     */
    private var currentTest: BaseTest? = null
    private var currentTask: TestTask? = null

    /**
     * Location environment value supplied by the host app. Each SpeedTest event saved afterwards
     * carries it as location_activity.
     */
    private var locationEnvironment: String? = null
    /**
     * UID of the last SpeedTest event put in the queue, so that a later setLocationEnvironment can
     * patch that already queued event.
     */
    private var queuedUid: String? = null
    /**
     * MCC/MNC string of the chosen SIM, empty until start sets it. It keys the per-SIM script, the
     * location thresholds, the timestamp check and the event queue map.
     */
    private var simMccMnc: String = ""

    /**
     * Index of the next test to start, not of the running one. doNextTask post-increments it, so
     * callbacks and notifications use testIndex - 1. With three tests, starting the second moves
     * it from 1 to 2, and the listener is told index 1.
     */
    private var testIndex: Int = 0
    /**
     * While true, doNextTask starts no further test and goes straight to the restart branch.
     * doNextTask clears it in its roaming and end branches.
     */
    private var paused: Boolean = false

    /**
     * Partial wake lock kept while tasks run. A new one is created whenever the previous one is no
     * longer held.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Carries the run outcome to whoever subscribed through getScriptResultObservable. It sends
     * true after the final test's event has been saved, and false when the run is aborted or a
     * WaitUntil has a negative duration.
     */
    private var resultSubject = PublishSubject.create<Boolean>()

    /**
     * Shared preference keys for the resume point: the script text last run in scheduled mode and
     * the index to resume from. Both are removed whenever a scheduled run aborts or finds no
     * script.
     */
    private val scriptPrefKey = "scriptprocessor_test_script"
    private val indexPrefKey = "scriptprocessor_test_index"

    /**
     * Set to wifiOffMarker when a WifiOffTest switched Wi-Fi off, so that WifiRestoreTest only
     * turns Wi-Fi back on if this manager turned it off.
     */
    private var wifiState = 0
    private val wifiOffMarker = 1

    /**
     * Outcome of the randomizer probability draw. It starts true, and only start's randomizer
     * branch changes it. doNextTask starts no test while it holds anything other than true.
     */
    private var probabilityPassed: Boolean? = true

    /**
     * Single Runnable instance posted by scheduleRestart and by releaseLockAndRescheduleRestart.
     */
    private val restartRunnable = Runnable {
        restart()
    }

    /**
     * Handles a finished task. Speed-test part results and video results only reach the listener.
     * Any other result from the current task is recorded and queued for saving, and the next test
     * is posted after a padding delay.
     */
    override fun taskComplete(task: TestTask, result: TestResult) {

        // A VideoDownloadTestResult skips the bookkeeping below entirely: this callback neither
        // adds it to results nor advances the script.
        if (result !is VideoDownloadTestResult) {

            if (result is UploadTestResult || result is DownloadTestResult || result is PingTestResult) {
                // Concurrent tests
                // We are not interested on these results, ignore it

            } else {
                // Cleared before the identity check, so even a stale task's callback lets
                // doNextTask start the next network test.
                testRunning = false

                // Reference comparison. A callback from any task other than the one doNextTask
                // last stored is only logged and the wake lock dropped, without recording the
                // result or advancing.
                if (task !== currentTask) {

                    releaseWakeLock()

                    // unexpected event, something strange happened
                    BralatroTools.logError(
                        ScriptProcessorManager::class.java.name,
                        "onTaskComplete: Unexpected task completion: " + task.test
                    )

                } else {

                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "onTaskComplete: " + (testIndex - 1) + ": " + task.test
                    )
                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "results: " + (testIndex - 1) + ": " + result
                    )

                    // results is created in start before any task begins, so it is non-null for
                    // the current task.
                    results!!.add(result)

                    queueTestResult(result)

                    val duration = task.duration
                    val testDuration = task.test.duration

                    // Pads a scheduled test out to its configured duration. Example: a test
                    // duration of 30000 ms and a task that took 12000 ms give an 18000 ms delay
                    // before the next test. If the task took 35000 ms, or the test duration is 0,
                    // there is no delay.
                    var delay = 0L
                    if (testDuration > 0 && duration < task.test.duration) {
                        delay = task.test.duration - duration
                    }

                    // Only delay if we are running a scheduled script
                    if (!scheduled) {
                        delay = 0
                    }

                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "Starting next task in $delay ms ..."
                    )

                    val mainLooper = Looper.getMainLooper()
                    // The next test always starts on the main looper, whichever thread delivered
                    // this callback.
                    Handler(mainLooper).postDelayed({ runNextAfterComplete() }, delay)
                }
            }
        }

        // The listener hears about every result, including the ignored part results and video
        // results. The index it receives is testIndex - 1, read when the post runs.
        listener?.let {
            val mainLooper = Looper.getMainLooper()
            Handler(mainLooper).post { notifyTaskComplete(task, result) }
        }
    }

    /**
     * Only forwards the start to the listener; no state changes here.
     */
    override fun taskStarted(task: TestTask) {
        listener?.let {
            val mainLooper = Looper.getMainLooper()
            Handler(mainLooper).post { notifyTaskStarted(task) }
        }
    }

    /**
     * Progress is logged and forwarded only; progress results are neither recorded nor saved.
     */
    override fun taskProgressUpdated(task: TestTask, result: TestResult) {
        BralatroTools.log(ScriptProcessorManager::class.java.name, "onTaskProgressUpdated")

        listener?.let {
            val mainLooper = Looper.getMainLooper()
            Handler(mainLooper).post { notifyTaskProgress(task, result) }
        }
    }

    /**
     * Mirrors taskComplete. A failed task still counts as done: its result is recorded and saved,
     * with the error fields filled from it, and the script continues under the same padding rule.
     * The exception itself goes only to the listener.
     */
    override fun taskError(task: TestTask, e: Exception?, result: TestResult) {

        if (result !is VideoDownloadTestResult) {
            if (result is UploadTestResult || result is DownloadTestResult || result is PingTestResult) {
                // Concurrent tests
                // We are not interested on these results, ignore it
            } else {
                testRunning = false

                if (task !== currentTask) {

                    releaseWakeLock()

                    // unexpected event, something strange happened
                    BralatroTools.logError(
                        ScriptProcessorManager::class.java.name,
                        "onTaskError: Unexpected task error: " + task.test
                    )

                } else {

                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "onTaskError: " + (testIndex - 1) + ": " + task.test
                    )

                    results!!.add(result)

                    queueTestResult(result)

                    val duration = task.duration
                    val testDuration = task.test.duration

                    var delay = 0L
                    if (testDuration > 0 && duration < task.test.duration) {
                        delay = task.test.duration - duration
                    }

                    // Only delay if we are running a scheduled script
                    if (!scheduled) {
                        delay = 0
                    }

                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "Starting next task in $delay ms ..."
                    )

                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).postDelayed({ runNextAfterError() }, delay)
                }
            }
        }

        listener?.let {
            val mainLooper = Looper.getMainLooper()
            Handler(mainLooper).post { notifyTaskError(task, e, result) }
        }
    }

    /**
     * Same bookkeeping as taskError, except that the next test is posted with no padding delay,
     * even in scheduled mode.
     */
    override fun taskTimedOut(task: TestTask, result: TestResult) {
        if (result !is VideoDownloadTestResult) {
            if (result is UploadTestResult || result is DownloadTestResult || result is PingTestResult) {
                // Concurrent tests
                // We are not interested on these results, ignore it
            } else {
                testRunning = false

                if (task !== currentTask) {

                    releaseWakeLock()

                    // unexpected event, something strange happened
                    BralatroTools.logError(
                        ScriptProcessorManager::class.java.name,
                        "onTaskTimedOut: Unexpected task timeout: " + task.test
                    )

                } else {

                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "onTaskTimedOut: " + (testIndex - 1) + ": " + task.test
                    )

                    results!!.add(result)

                    queueTestResult(result)

                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).post { runNextAfterTimeout() }
                }
            }
        }

        listener?.let {
            val mainLooper = Looper.getMainLooper()
            Handler(mainLooper).post { notifyTaskTimedOut(task, result) }
        }
    }

    /**
     * Replaces any earlier listener. Notifications that are already posted will call the new
     * listener, because the notify helpers read the field when they run.
     */
    @Keep
    fun setListener(listener: ScriptProcessorManagerListener) {
        this.listener = listener
    }

    /**
     * Remembers the environment for future SpeedTest events. If a SpeedTest event was already
     * queued in this run, it rewrites that event too. A JSONException can come from patching a
     * queued JSON string event.
     */
    @Throws(JSONException::class)
    @Keep
    fun setLocationEnvironment(environment: LocationEnvironment) {
        BralatroTools.log(
            ScriptProcessorManager::class.java.name,
            "Environment choice (" + environment.value + ") passed from the hosting app."
        )
        this.locationEnvironment = environment.value
        if (queuedUid != null) {
            setQueuedLocationActivity(queuedUid!!, environment.value)
        }
    }

    /**
     * Looks the event up by SIM MCC/MNC, then by UID, in the queue's in-memory map, sets its
     * location activity and saves the whole queue. If the per-SIM queue or the UID is missing, it
     * only logs and returns, leaving the event unchanged.
     */
    @Throws(JSONException::class)
    @Synchronized
    private fun setQueuedLocationActivity(uid: String, choice: String) {
        val eventQueue = EventQueue.getInstance(context)

        val specificQueue = eventQueue.mEvents[simMccMnc]

        if (specificQueue == null) {
            BralatroTools.logWarning(
                "ScriptProcessorManager",
                "No specific queue found for SIM MCC/MNC: $simMccMnc. Cannot set location environment. Returning early."
            )
            return
        }

        val eventDataObject = specificQueue[uid]

        if (eventDataObject == null) {
            BralatroTools.logWarning(
                "ScriptProcessorManager",
                "No event data found for UID: $uid. Cannot set location environment. Returning early."
            )
            return
        }

        // Queued events come in two forms. A JSON string is parsed, updated and stored back as a
        // new string. An AvroEvent has its field set through DataCollection's mapping of the
        // choice. Any other type is logged and left as is, but the queue is still saved.
        when (eventDataObject) {
            is String -> {
                val eventData = JSONObject(eventDataObject)
                eventData.put("location_activity", choice)
                specificQueue[uid] = eventData.toString()
            }
            is AvroEvent -> {
                eventDataObject.locationActivity = DataCollection.getLocationActivity(choice)
                specificQueue[uid] = eventDataObject
            }
            else -> {
                BralatroTools.logError(
                    "ScriptProcessorManager",
                    "Unknown event data type, cannot set locationActivity"
                )
            }
        }

        eventQueue.saveQueue(context)
    }

    /**
     * Entry point for a run. It picks the SIM, resolves the script (xmlScript, or the scheduled
     * one when null), runs the gating checks, sets up the worker thread and resume index, and
     * starts the first test. firstTime only matters for scheduled runs, where it allows resuming
     * from the saved index. Any exception ends with tests cleared, scriptRunning false and the
     * wake lock released.
     */
    @Synchronized
    fun start(firstTime: Boolean, xmlScript: String?) {

        scriptRunning = true

        var newScriptProcessorScript = xmlScript

        try {
            // Prefers the SIM marked as the data SIM and falls back to the first SIM. Example:
            // with two SIMs and neither marked as the data SIM, the first one is used, but the run
            // continues only if the device is on Wi-Fi.
            var simCard: SimCard? = SimCard.getSimCards(context).firstOrNull { it.isDataSim() }
            if (simCard == null) {
                simCard = SimCard.getSimCards(context).firstOrNull()
            }
            val isOnWifi = BralatroNetworkTools.isWifiConnected(context)

            if (simCard != null && (simCard.isDataSim() || isOnWifi)) {

                simMccMnc =
                    BralatroTools.getSimMccMnc(context, simCard.getSimIdentifier()).toString()

                // Only a null argument falls back to the scheduled script. An empty string passed
                // in is not replaced and ends in the no-script branch below.
                if (newScriptProcessorScript == null) {
                    // No script passed in, use the scheduled one and remember it
                    newScriptProcessorScript = MccServiceSettings.getScheduledTestScript(
                        context,
                        simMccMnc
                    )
                    currentXmlScript = newScriptProcessorScript
                    // This write goes to a different preferences file from the resume keys used
                    // below.
                    context
                        .getSharedPreferences(
                            "com.bralatro.mcc.sdk.SHARED_PREFERNCESsettings",
                            Context.MODE_PRIVATE
                        )
                        .edit()
                        .apply {
                            putString("currentXmlScript", currentXmlScript)
                            apply()
                        }
                }

                // No script: the run ends without starting a task, and for scheduled runs the
                // resume point is removed. Unlike abortScript, this path publishes nothing on
                // resultSubject.
                if (newScriptProcessorScript.isNullOrEmpty()) {
                    // There is no script configured, nothing to run
                    scriptRunning = false
                    releaseWakeLock()
                    if (scheduled) {
                        context.getSharedPreferences(
                            "com.bralatro.mcc.sdk.SHARED_PREFERNCES",
                            Context.MODE_PRIVATE
                        )
                            .edit().apply {
                                remove(scriptPrefKey)
                                remove(indexPrefKey)
                                commit()
                            }
                    }

                } else {
                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "Parsing test script ..."
                    )
                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        newScriptProcessorScript
                    )

                    val pref = context.getSharedPreferences(
                        "com.bralatro.mcc.sdk.SHARED_PREFERNCES",
                        Context.MODE_PRIVATE
                    )

                    // Create the Script Processor Parser and check the script
                    val scriptProcessorXmlParser = ScriptProcessorXmlParser()
                    // If parse throws, testResult stays null. The later testResult!! then throws
                    // and the outer catch ends the run, unless one of the checks before it aborts
                    // first.
                    var testResult: TreeSet<BaseTest>? = null
                    try {
                        testResult =
                            scriptProcessorXmlParser.parse(newScriptProcessorScript) as TreeSet<BaseTest>
                    } catch (e: Exception) {
                    }

                    // Check if this is a scheduled run and that
                    // there are randomizer values present.
                    // If this is the case, perform a few checks of the
                    // data to determine whether we should continue running
                    // this script or stop it.
                    if (scheduled && scriptProcessorXmlParser.isRandomizerSetUp) {
                        // Check whether the randomizer schedules this script to run now
                        val scriptProcessHelper =
                            ScriptProcessorScheduler(context)
                        // First of three gates for scheduled scripts with randomizer values: the
                        // scheduler decides whether the randomized schedule places a run now. If
                        // it does not, the run is aborted with false.
                        val scheduledForNow =
                            scriptProcessHelper.isScheduledWithRandomizerToRunNow(
                                scriptProcessorXmlParser,
                                false
                            )
                        if (!scheduledForNow) {
                            abortScript()
                            return
                        }

                        // Check if the last test script executed enough time ago before running again
                        // when this is running in the background
                        val timeStampChecker = TimeStampChecker()
                        // Second gate: the previous "datatest" run for this MCC/MNC must lie at
                        // least the script's periodicity in the past, as judged by
                        // TimeStampChecker.
                        val runNow = timeStampChecker.hasEnoughTimePassed(
                            context,
                            "datatest",
                            scriptProcessorXmlParser.periodicity.toLong(),
                            simMccMnc
                        )
                        if (!runNow) {
                            BralatroTools.log(
                                ScriptProcessorManager::class.java.name,
                                "Not enough time passed since the last test script execution, cancelling the test script execution"
                            )
                            abortScript()
                            return
                        }

                        // Check for probability
                        // If the probability does not match,
                        // skip this script for now
                        val testProbabilityDouble: Double =
                            Random().nextFloat().toDouble()
                        // Third gate: draws a value in [0, 1) and passes when it is at most the
                        // script's probability. Example: probability 0.25 and a draw of 0.18 pass.
                        // A draw of 0.6 sets probabilityPassed to false; the run still sets up,
                        // but doNextTask goes straight to the restart branch without starting any
                        // test.
                        probabilityPassed =
                            if (testProbabilityDouble <= scriptProcessorXmlParser.probability.toFloat()) {
                                BralatroTools.log(
                                    ScriptProcessorManager::class.java.name,
                                    "Script probability - " + scriptProcessorXmlParser.probability.toFloat()
                                            + "Random selected probability - "
                                            + testProbabilityDouble.toFloat()
                                )
                                BralatroTools.log(
                                    ScriptProcessorManager::class.java.name,
                                    "Test probability was a success - will continue"
                                )
                                true
                            } else {
                                BralatroTools.log(
                                    ScriptProcessorManager::class.java.name,
                                    "Script probability - " + scriptProcessorXmlParser.probability.toFloat()
                                            + "Random selected probability - "
                                            + testProbabilityDouble.toFloat()
                                )
                                BralatroTools.log(
                                    ScriptProcessorManager::class.java.name,
                                    "Test probability was a failure - skipping"
                                )
                                false
                            }
                    } else {
                        BralatroTools.log(
                            ScriptProcessorManager::class.java.name,
                            "Randomizer values are not present or onDemand test, not randomizing the script execution."
                        )
                        // Without randomizer values, a scheduled script must contain a WaitUntil
                        // entry to run; on-demand scripts skip this check. A null testResult
                        // counts as having none.
                        val scriptContainsWaitUntilTask =
                            testResult != null && testResult.any { it is WaitUntil }
                        if (scheduled && !scriptContainsWaitUntilTask) {
                            BralatroTools.log(
                                ScriptProcessorManager::class.java.name,
                                "Scheduled test script contains no WaitUntil task, aborting!"
                            )
                            abortScript()
                            return
                        }
                    }

                    // An empty script aborts with false. A null testResult throws here and ends in
                    // the outer catch instead.
                    if (testResult!!.isEmpty()) {
                        BralatroTools.log(
                            ScriptProcessorManager::class.java.name,
                            "Script contains no tests!"
                        )
                        abortScript()
                        return
                    }

                    // Tasks and snapshots use this SIM from here on; simMccMnc was already taken
                    // from the same card above.
                    simIdentifier = simCard.getSimIdentifier()

                    // Check if the user is roaming on the selected SIM
                    if (scheduled && !isRoamingAllowed(context)) {
                        BralatroTools.log(
                            ScriptProcessorManager::class.java.name,
                            "Not starting the background script, the user is roaming and not on Wi-Fi."
                        )
                        abortScript()
                        return
                    }

                    // Create the worker thread for storing results
                    val handlerThread = HandlerThread("HandlerThread")
                    // A new HandlerThread is started by every start call that gets this far. Each
                    // save for this run is posted to it, so saves run off the main looper, in the
                    // order the results arrive.
                    handlerThread.start()
                    workerHandler = Handler(handlerThread.looper)

                    // Grab the tests for the Script Processor and let's get started
                    tests = ArrayList(testResult)
                    // results and testIndex are reset on each run, so a restarted manager reports
                    // only the new run's results.
                    results = ArrayList()
                    testIndex = 0

                    // Check and see if we are resuming Script Processor by checking the saved script
                    // if the scripts match, we will resume from the last index saved
                    // otherwise, we will start at 0 again
                    if (scheduled) {
                        // Resume rule: testIndex jumps to the saved index only on the first start
                        // of a scheduled run, and only when the saved script text equals this one.
                        // Example: a saved index of 3 with an unchanged script means tests 0 to 2
                        // are skipped. Any change in the text starts the run at 0.
                        if (firstTime) {
                            try {
                                val index = pref.getInt(indexPrefKey, 0)
                                if (pref.getString(scriptPrefKey, "") == newScriptProcessorScript) {
                                    BralatroTools.log(
                                        ScriptProcessorManager::class.java.name,
                                        "Jumping to test index $index"
                                    )
                                    testIndex = index
                                } else {
                                    BralatroTools.log(
                                        ScriptProcessorManager::class.java.name,
                                        "Test script modified, starting from beginning."
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // Saves the script and starting index with a synchronous commit before the
                        // first test starts, so that a run interrupted from here on can resume.
                        pref.edit().apply {
                            putString(scriptPrefKey, newScriptProcessorScript)
                            putInt(indexPrefKey, testIndex)
                            commit()
                        }
                    }

                    // If someone is listening then they want to know when we are started
                    if (listener != null) {
                        // onScriptStarted is posted to the main looper and reads tests when it
                        // runs.
                        val mainLooper = Looper.getMainLooper()
                        Handler(mainLooper).post { this.notifyScriptStarted() }
                    }

                    // First task, go!
                    doNextTask()
                }

            } else {
                // no data test allowed
                BralatroTools.logWarning(
                    ScriptProcessorManager::class.java.simpleName,
                    "Data tests not allowed in the current setup"
                )
                // Reached when no SIM exists, or when the chosen SIM is not the data SIM and the
                // device is not on Wi-Fi.
                abortScript()
            }
        } catch (e: Exception) {
            // Any failure during setup, including a null parse result, leaves the manager idle: no
            // tests, no script and the wake lock released. No value is published on resultSubject
            // here.
            BralatroTools.logException(ScriptProcessorManager::class.java.name, e)

            tests = null
            currentXmlScript = null
            scriptRunning = false
            releaseWakeLock()
        }
    }

    /**
     * Used when the script processor cannot execute because of a global setting denying it,
     * or it is deferred because of the probability or scheduled date and time.
     * In all such cases we want to publish the event to the worker and mark the execution done.
     */
    private fun abortScript() {
        // Clearing tests makes a pending doNextTask find nothing to run. For scheduled runs the
        // resume point is removed, so the next scheduled start begins at index 0. Then false is
        // published.
        tests = null
        scriptRunning = false
        if (scheduled) {
            context.getSharedPreferences(
                "com.bralatro.mcc.sdk.SHARED_PREFERNCES",
                Context.MODE_PRIVATE
            )
                .edit().apply {
                    remove(scriptPrefKey)
                    remove(indexPrefKey)
                    commit()
                }
        }
        publishScriptComplete(false)
    }

    // For saving script processor results to EventQueue
    @Synchronized
    fun queueTestResult(result: TestResult?) {
        // Dispatches the save for a recorded result to the worker thread by type. The save runs
        // later, and each save method ends with checkFinalTest. A null result, a null
        // workerHandler or a type with no branch produces no event.
        if (result != null) {
            try {
                if (result is SpeedTestResult) {
                    val speedTestResult = result as SpeedTestResult?
                    workerHandler?.post { speedTestResult?.let { saveSpeedTestResult(it) } }
                } else if (result is VideoDownloadTestResult) {
                    val videoDownloadTestResult = result as VideoDownloadTestResult?
                    workerHandler?.post { saveVideoDownloadResult(videoDownloadTestResult) }
                } else if (result is EmailTestResult) {
                    val emailTestResult = result as EmailTestResult?
                    workerHandler?.post { saveEmailResult(emailTestResult) }
                } else if (result is BrowserGroupTestResult) {
                    val browserGroupTestResult = result as BrowserGroupTestResult?
                    workerHandler?.post { saveBrowserGroupResult(browserGroupTestResult!!) }
                } else if (result is UploadTestResult || result is DownloadTestResult || result is PingTestResult) {
                    // Ignore these, individual parts of the SpeedTest
                } else if (result is DataExperienceTestResult) {
                    val dataExperienceTestResult = result as DataExperienceTestResult?
                    workerHandler?.post { dataExperienceTestResult?.let { saveDataExperienceResult(it) } }
                }
            } catch (e: Exception) {
                BralatroTools.logException(ScriptProcessorManager::class.java.simpleName, e)
            }
        }
    }

    /**
     * Stops the run: cancels the active task, clears the script and tests, and releases the wake
     * lock. Any exception is swallowed, and nothing is published on resultSubject.
     */
    @Synchronized
    fun shutdown() {
        try {
            scriptRunning = false
            testRunning = false
            if (currentTask != null) {
                currentTask?.cancel()
            }
            currentXmlScript = null
            tests = null
            releaseWakeLock()
        } catch (e: Exception) {
        }
    }

    /**
     * Starts tests[testIndex] and advances testIndex. Tasks that report back through the listener
     * leave currentTask set and continue through the callbacks. Steps that finish inline leave
     * currentTask null and post the next call after 5 s. When no test is left, or the run is
     * paused or the probability failed, it posts the restart instead.
     */
    @Synchronized
    fun doNextTask() {

        // This only logs; execution goes on. The network and Wi-Fi branches below check
        // !testRunning themselves, so such a test reached while another is running falls to the
        // final else and is skipped.
        if (testRunning) {
            BralatroLogger.getInstance()
                .log(
                    ScriptProcessorManager::class.java.name,
                    "Already running a test. Cannot run another test"
                )
        }

        try {
            // Sanity Check - if background script, then user should not be roaming and not on Wi-Fi
            if (scheduled && !isRoamingAllowed(context)) {
                // Checked before every test of a scheduled run. If roaming is not allowed, the run
                // stops without advancing, and the wake lock is released before restart is posted.
                paused = false
                BralatroTools.log(
                    ScriptProcessorManager::class.java.name,
                    "User is roaming and not on Wi-Fi, stopping background script"
                )
                val mainLooper = Looper.getMainLooper()
                Handler(mainLooper)
                    .post { releaseLockAndRescheduleRestart() }
                return
            }

            // All four conditions must hold for a test to start; otherwise control goes to the
            // restart branch at the end.
            val localTests = tests
            if (localTests != null
                && localTests.size > testIndex
                && !paused
                && probabilityPassed == true
            ) {
                scriptRunning = true
                // Post-increment: the entry at the old index starts and testIndex now names the
                // next one, which is why logging and listener calls use testIndex - 1.
                currentTest = tests!![testIndex++]
                BralatroTools.log(
                    ScriptProcessorManager::class.java.name,
                    "Starting " + (testIndex - 1) + ": " + currentTest
                )

                // WaitTestTask is started without setting testRunning and reports back through
                // this listener like the network tasks.
                if (currentTest is WaitTest) {
                    obtainWakeLock()
                    currentTask = WaitTestTask(currentTest, this)
                    currentTask?.start()
                } else if (currentTest is WaitUntil) {
                    // WaitUntil does not start its task. For scheduled runs it first saves its own
                    // index (testIndex - 1), so a firstTime start with the same script resumes at
                    // this WaitUntil.
                    obtainWakeLock()
                    currentTask = WaitUntilTask(currentTest)

                    if (scheduled) {
                        val pref = context.getSharedPreferences(
                            "com.bralatro.mcc.sdk.SHARED_PREFERNCES",
                            Context.MODE_PRIVATE
                        )
                        val editor = pref.edit()
                        editor.putInt(indexPrefKey, testIndex - 1)
                        editor.commit()
                    }

                    val duration = (currentTest as WaitUntil).waitUntilDuration
                    // A negative duration ends the run: shutdown, then false is published.
                    if (duration < 0) {
                        currentTask = null
                        releaseWakeLock()
                        shutdown()
                        publishScriptComplete(false)
                        return
                    } else {
                        BralatroTools.log(
                            ScriptProcessorManager::class.java.name, "Waiting for $duration ms (" +
                                    BralatroTools.ageToDigitString(duration) + ")"
                        )
                        // We run the WaitUntilTask as a one-time Worker instance
                        val scheduler = ScriptProcessorScheduler(context)
                        // The wait is handed to a one-time work request for that many
                        // milliseconds. currentTask stays non-null, so no next test is posted
                        // here, and this manager's chain stops at this entry.
                        scheduler.enqueueOneTimeWorkRequest(duration)
                    }
                    // The lock taken at the start of this branch is released at once, since no
                    // task was started.
                    releaseWakeLock()
                } else if (!testRunning && currentTest is DownloadTest) {
                    // Network tests pass the SIM and the scheduled flag to their task, and each
                    // sets testRunning so that a second network test cannot start before this one
                    // reports back.
                    obtainWakeLock()
                    testRunning = true
                    currentTask = DownloadTestTask(
                        context,
                        currentTest,
                        this,
                        simIdentifier,
                        scheduled
                    )
                    currentTask?.start()
                } else if (!testRunning && currentTest is UploadTest) {
                    obtainWakeLock()
                    testRunning = true
                    currentTask =
                        UploadTestTask(context, currentTest, this, simIdentifier, scheduled)
                    currentTask?.start()
                } else if (!testRunning && currentTest is PingTest) {
                    obtainWakeLock()
                    testRunning = true
                    currentTask =
                        PingTestTask(context, currentTest, this, simIdentifier, scheduled)
                    currentTask?.start()
                } else if (!testRunning && currentTest is SpeedTest) {
                    // SpeedTestTask sends progress updates only for on-demand runs.
                    obtainWakeLock()
                    testRunning = true
                    currentTask =
                        SpeedTestTask(context, currentTest, this, simIdentifier, scheduled)
                    // Progress updates are only posted for on-demand scripts
                    (currentTask as SpeedTestTask).setPostProgressUpdates(!scheduled)
                    currentTask?.start()
                } else if (!testRunning && currentTest is VideoDownloadTest) {
                    obtainWakeLock()
                    testRunning = true
                    currentTask = VideoDownloadTestTask(
                        context,
                        currentTest,
                        this,
                        simIdentifier
                    )
                    currentTask?.start()
                } else if (!testRunning && currentTest is EmailTest) {
                    obtainWakeLock()
                    testRunning = true
                    currentTask = EmailTestTask(currentTest, this)
                    currentTask?.start()
                } else if (!testRunning && currentTest is WifiOffTest) {
                    // Switches Wi-Fi off only when both Wi-Fi permissions are granted and Wi-Fi is
                    // on, and wifiState records that this manager did it. An exception from the
                    // setter is ignored, and the script moves on after 5 s either way.
                    obtainWakeLock()
                    currentTask = null
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CHANGE_WIFI_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_WIFI_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        val wifiManager =
                            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        if (wifiManager.isWifiEnabled) {
                            wifiState = wifiOffMarker
                            try {
                                BralatroTools.log(
                                    ScriptProcessorManager::class.java.name,
                                    "Turning WIFI OFF"
                                )
                                wifiManager.isWifiEnabled = false
                            } catch (e: Exception) {
                            }
                        }
                    }
                    releaseWakeLock()
                } else if (!testRunning && currentTest is WifiRestoreTest) {
                    obtainWakeLock()
                    currentTask = null
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CHANGE_WIFI_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_WIFI_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        val wifiManager =
                            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        // Turns Wi-Fi back on only if it is off now and an earlier WifiOffTest in
                        // this manager switched it off. Wi-Fi that was already off when
                        // WifiOffTest ran is left alone.
                        if (!wifiManager.isWifiEnabled
                            && wifiState == wifiOffMarker
                        ) {
                            try {
                                BralatroTools.log(
                                    ScriptProcessorManager::class.java.name,
                                    "Restoring WIFI, turning back ON"
                                )
                                wifiManager.isWifiEnabled = true
                            } catch (e: Exception) {
                            }
                        }
                    }
                    releaseWakeLock()
                } else if (!testRunning && currentTest is BrowserGroupTest) {
                    obtainWakeLock()
                    testRunning = true
                    currentTask =
                        BrowserGroupTestTask(
                            currentTest,
                            this,
                            context
                        )
                    currentTask?.start()
                } else if (!testRunning && currentTest is DataExperienceTest) {
                    obtainWakeLock()
                    testRunning = true
                    currentTask = DataExperienceTestTask(
                        context,
                        currentTest!!,
                        this,
                        simIdentifier
                    )
                    currentTask?.start()
                } else {
                    // Unknown entry types, and network or Wi-Fi tests reached while testRunning is
                    // set, end up here and are skipped, since testIndex has already moved past
                    // them.
                    currentTask = null
                    releaseWakeLock()
                }

                // A null currentTask means nothing will call back, so the next test is started
                // after a fixed 5000 ms.
                if (currentTask == null) {
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).postDelayed({ runNextTask() }, 5000)
                }
            } else {
                // Nothing more to do
                paused = false
                // End of the list, or a run blocked by paused or the probability draw: posts the
                // restart, which reports onScriptComplete if the run is still marked running.
                val mainLooper = Looper.getMainLooper()
                Handler(mainLooper).post { scheduleRestart() }
            }
        } catch (e: Exception) {
            // A failure while starting a test clears scriptRunning; no restart is posted from
            // here.
            BralatroTools.logException(ScriptProcessorManager::class.java.name, e)

            scriptRunning = false
        }
    }

    /**
     * Final step of a run, posted after the last test. It calls onScriptComplete with the recorded
     * results only if the run is still marked running, then marks it stopped. It touches neither
     * the wake lock nor resultSubject; checkFinalTest publishes the result from the worker thread.
     */
    @Synchronized
    fun restart() {
        if (listener != null && scriptRunning) {
            listener!!.onScriptComplete(results)
            BralatroTools.log(ScriptProcessorManager::class.java.name, "script complete")
        }
        scriptRunning = false
        BralatroTools.log(ScriptProcessorManager::class.java.name, "Script complete, stopping.")
    }

    /**
     * Needs the WAKE_LOCK permission; without it, or on any error, tests run without a lock. A new
     * partial lock is created only when none is held, and it is acquired with the timeout from
     * getScriptTimeout, so it lapses on its own after that time.
     */
    @Synchronized
    fun obtainWakeLock() {
        try {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WAKE_LOCK
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (wakeLock == null || !wakeLock!!.isHeld) {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "script_processor")
                    wakeLock?.acquire(getScriptTimeout())
                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "Obtaining wake lock ..."
                    )
                }
            }
        } catch (e: Exception) {
            // Continue
        }
    }

    /**
     * Releases and forgets the lock if it is held, under the same permission check. Any Throwable
     * is swallowed, so every exit path can call it without checks.
     */
    @Synchronized
    fun releaseWakeLock() {
        try {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WAKE_LOCK
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (wakeLock != null && wakeLock!!.isHeld) {
                    wakeLock!!.release()
                    wakeLock = null
                    BralatroTools.log(
                        ScriptProcessorManager::class.java.name,
                        "Releasing wake lock ..."
                    )
                }
            }
        } catch (e: Throwable) {
            // Continue
        }
    }

    /**
     * Each of these four wrappers only calls doNextTask. They are the targets of the delayed posts
     * after an inline step, a completion, an error and a timeout.
     */
    private fun runNextTask() {
        doNextTask()
    }

    private fun runNextAfterComplete() {
        doNextTask()
    }

    private fun runNextAfterError() {
        doNextTask()
    }

    private fun runNextAfterTimeout() {
        doNextTask()
    }

    /**
     * Posts restartRunnable on the main handler after delayMillis. It is used when the test list
     * is used up or the run cannot continue.
     */
    private fun scheduleRestart() {
        mainHandler.postDelayed(restartRunnable, delayMillis)
    }

    /**
     * Roaming exit from doNextTask. The wake lock is released here because no further test will
     * release it.
     */
    private fun releaseLockAndRescheduleRestart() {
        releaseWakeLock()
        mainHandler.postDelayed(restartRunnable, delayMillis)
    }

    // Start ProcessorManagerListener
    private fun notifyScriptStarted() {
        // Posted helpers: each reads the listener with !! and takes the index as testIndex - 1 at
        // the moment it runs, not when it was posted.
        listener!!.onScriptStarted(tests)
    }

    private fun notifyTaskStarted(task: TestTask) {
        listener!!.onTaskStarted(testIndex - 1, task)
    }

    private fun notifyTaskProgress(task: TestTask, result: TestResult) {
        listener!!.onTaskProgressUpdated(testIndex - 1, task, result)
    }

    private fun notifyTaskComplete(task: TestTask, result: TestResult) {
        listener!!.onTaskComplete(testIndex - 1, task, result)
    }

    private fun notifyTaskError(task: TestTask, exception: Exception?, result: TestResult) {
        listener!!.onTaskError(testIndex - 1, task, exception, result)
    }

    private fun notifyTaskTimedOut(task: TestTask, result: TestResult) {
        listener!!.onTaskTimedOut(testIndex - 1, task, result)
    }
    // End ProcessorManagerListener

    // Save specific test results to Event Queue
    private fun saveSpeedTestResult(speedTestResult: SpeedTestResult) {
        // Builds one event from a speed test's download, upload and ping parts on top of a fresh
        // data snapshot for the SIM. It queues the event only when the snapshot's location passes
        // isLocationValid. Each part is written either as zeros with an error code (when missing,
        // errored or timed out) or with its measured values.
        val downloadTestResult = speedTestResult.downloadTestResult
        val uploadTestResult = speedTestResult.uploadTestResult
        val pingTestResult = speedTestResult.pingTestResult

        // getSnapshot may return null; then nothing is saved, but checkFinalTest still runs.
        val events = DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier)

        if (events != null) {
            if (isLocationValid(events.bestLocation)) {

                // A missing part is reported with ERROR_CODES[2]. An errored or timed-out part
                // uses its own errorCode as the index.
                if (downloadTestResult == null || downloadTestResult.isError || downloadTestResult.hasTimedOut()) {
                    events.putInt("download_avg", 0)
                    events.putInt("download_max", 0)
                    events.putInt("download_size", 0)
                    events.putInt("download_duration", 0)
                    events.putString(
                        "download_error_code",
                        if (downloadTestResult == null) TestTask.ERROR_CODES[2]
                        else TestTask.ERROR_CODES[downloadTestResult.errorCode]
                    )
                } else {
                    events.putInt("download_avg", downloadTestResult.avgSpeed.toInt())
                    events.putInt("download_max", downloadTestResult.maxSpeed.toInt())
                    events.putInt("download_size", downloadTestResult.size.toInt())
                    // DNS time is written only when it is below Integer.MAX_VALUE and not -1, so
                    // both of those values count as absent.
                    if (downloadTestResult.dnsTime < Integer.MAX_VALUE && downloadTestResult.dnsTime != -1L) {
                        events.putLong("download_dns_time", downloadTestResult.dnsTime)
                    }
                    events.putInt("download_duration", downloadTestResult.duration.toInt())
                    // Speed samples are attached as a JSON object only when the result has some.
                    if (downloadTestResult.hasSpeedSamples()) {
                        val points = downloadTestResult.jsonSpeedSamples
                        events.putObject("data_download_points", points)
                    }
                    events.putString(
                        "download_error_code",
                        TestTask.ERROR_CODES[downloadTestResult.errorCode]
                    )

                    // A non-empty technology string from the download part is written to both
                    // network type fields of the snapshot.
                    if (downloadTestResult.technology != null && downloadTestResult.technology.isNotEmpty()) {
                        events.putString("network_type", downloadTestResult.technology)
                        events.putString("mobile_data_subtype", downloadTestResult.technology)
                    }
                }

                // Upload follows the same zero-or-values rule as download, without writing
                // technology.
                if (uploadTestResult == null || uploadTestResult.isError || uploadTestResult.hasTimedOut()) {
                    events.putInt("upload_avg", 0)
                    events.putInt("upload_max", 0)
                    events.putInt("upload_size", 0)
                    events.putInt("upload_duration", 0)
                    events.putString(
                        "upload_error_code",
                        if (uploadTestResult == null) TestTask.ERROR_CODES[2]
                        else TestTask.ERROR_CODES[uploadTestResult.errorCode]
                    )
                } else {
                    events.putInt("upload_avg", uploadTestResult.avgSpeed.toInt())
                    events.putInt("upload_max", uploadTestResult.maxSpeed.toInt())
                    events.putInt("upload_size", uploadTestResult.size.toInt())
                    if (uploadTestResult.dnsTime < Integer.MAX_VALUE && uploadTestResult.dnsTime != -1L) {
                        events.putLong("upload_dns_time", uploadTestResult.dnsTime)
                    }
                    events.putInt("upload_duration", uploadTestResult.duration.toInt())
                    if (uploadTestResult.hasSpeedSamples()) {
                        val points = uploadTestResult.jsonSpeedSamples
                        events.putObject("data_upload_points", points)
                    }
                    events.putString(
                        "upload_error_code",
                        TestTask.ERROR_CODES[uploadTestResult.errorCode]
                    )
                }

                // Ping has no size or duration fields; only time and jitter are zeroed on failure.
                if (pingTestResult == null || pingTestResult.isError || pingTestResult.hasTimedOut()) {
                    events.putInt("data_ping_time", 0)
                    events.putInt("data_ping_jitter", 0)
                    events.putString(
                        "ping_error_code",
                        if (pingTestResult == null) TestTask.ERROR_CODES[2]
                        else TestTask.ERROR_CODES[pingTestResult.errorCode]
                    )
                } else {
                    events.putInt("data_ping_time", pingTestResult.pingTime.toInt())
                    events.putInt("data_ping_jitter", pingTestResult.jitter.toInt())
                    if (pingTestResult.dnsTime < Integer.MAX_VALUE && pingTestResult.dnsTime != -1L) {
                        events.putLong("ping_dns_time", pingTestResult.dnsTime)
                    }
                    events.putString(
                        "ping_error_code",
                        TestTask.ERROR_CODES[pingTestResult.errorCode]
                    )
                }

                // URLs are written for each part that exists, whether it succeeded or not; a null
                // URL becomes an empty string.
                uploadTestResult?.let { events.putString("upload_url", it.url ?: "") }
                downloadTestResult?.let {
                    events.putString("download_url", it.url ?: "")
                    events.putBoolean("download_multithreaded", it.multithreaded)
                }
                pingTestResult?.let { events.putString("data_ping_url", it.url ?: "") }

                // Event type pair for speed test events; each save method sets its own pair.
                events.setEventType(5, 10)

                // Written only if the host has already supplied an environment; otherwise
                // setLocationEnvironment can add it later through queuedUid.
                locationEnvironment?.let { events.putString("location_activity", it) }

                // Recorded before the event is added, so that a later setLocationEnvironment can
                // find this event by UID in the per-SIM queue.
                queuedUid = events.uid
                val queue = EventQueue.getInstance(context)
                // Adds the event and then persists the queue at once, one save per event.
                queue.add(context, events, simIdentifier)
                queue.saveQueue(context)
            } else {
                BralatroTools.log(
                    ScriptProcessorManager::class.java.name,
                    "Not saving SpeedTestResult, location is missing"
                )
            }
        }
        // Runs whether or not an event was saved, so a missing location or snapshot does not keep
        // the run from being reported complete.
        checkFinalTest()
    }

    /**
     * Builds a video test event; a null result queues nothing. errorCode 0 writes the measured
     * values, and any other code writes a one-entry placeholder test array. Both cases also carry
     * the error code and URL.
     */
    private fun saveVideoDownloadResult(videoDownloadTestResult: VideoDownloadTestResult?) {
        val events = DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier)

        if (events != null) {
            if (isLocationValid(events.bestLocation)) {

                events.setEventType(14, 0)

                videoDownloadTestResult?.let {
                    events.putString(
                        "video_test_error_code",
                        TestTask.ERROR_CODES[it.errorCode]
                    )
                    events.putString("video_test_url", it.url)

                    if (it.errorCode == 0) {
                        if (!it.technology.isNullOrEmpty()) {
                            events.putString("network_type", it.technology)
                            events.putString("mobile_data_subtype", it.technology)
                        }
                        events.putLong("video_test_setup_time", it.pingTime)

                        // Speeds are kept only within 0 to Integer.MAX_VALUE; values outside that
                        // range, such as negative ones, are left out.
                        if (it.minSpeed >= 0 && it.minSpeed <= Integer.MAX_VALUE) {
                            events.putLong("video_test_download_speed_min", it.minSpeed)
                        }
                        if (it.maxSpeed >= 0 && it.maxSpeed <= Integer.MAX_VALUE) {
                            events.putLong("video_test_download_speed_max", it.maxSpeed)
                        }
                        if (it.avgSpeed >= 0 && it.avgSpeed <= Integer.MAX_VALUE) {
                            events.putLong("video_test_download_speed_avg", it.avgSpeed)
                        }

                        events.putLong("video_test_total_downloaded", it.size)
                        events.putLong("video_test_total_download_duration", it.duration)

                        val testArray = it.testResultsAsJsonArray
                        events.putObject("video_test_tests", testArray)

                        if (it.hasSpeedSamples()) {
                            val points = it.jsonSpeedSamples
                            events.putObject("video_test_download_points", points)
                        }
                    } else {
                        // Placeholder entry with resolution 240 and zero play, buffer and rebuffer
                        // values, so that failed runs still carry a video_test_tests array.
                        val testArray = JSONArray()
                        val test = JSONObject()
                        test.put("resolution", 240)
                        test.put("play_time", 0)
                        test.put("buffer_time", 0)
                        test.put("buffer_size", 0)
                        test.put("rebuffer_count", 0)
                        test.put("rebuffer_time", 0)
                        testArray.put(test)

                        events.putObject("video_test_tests", testArray)
                    }

                    val queue = EventQueue.getInstance(context)
                    queue.add(context, events, simIdentifier)
                    queue.saveQueue(context)
                }
            } else {
                BralatroTools.log(
                    ScriptProcessorManager::class.java.name,
                    "Not saving VideoDownloadTestResult, location is missing"
                )
            }
        }
        checkFinalTest()
    }

    /**
     * Builds an email test event from the host, port, security flag, size, addresses and times. It
     * needs both a valid location and a non-null result, though the log message names only the
     * location when the result is null.
     */
    private fun saveEmailResult(emailTestResult: EmailTestResult?) {
        val events = DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier)
        events?.let {
            if (isLocationValid(it.bestLocation) && emailTestResult != null) {
                it.setEventType(12, 0)

                it.putString("email_test_host_name", emailTestResult.hostName)
                it.putInt("email_test_host_port", emailTestResult.port)
                it.putBoolean("email_test_is_secure", emailTestResult.isSecure)
                it.putInt("email_test_email_size", emailTestResult.emailSize)

                it.putString("email_test_email_from", emailTestResult.emailAddressFrom)
                it.putString("email_test_email_to", emailTestResult.emailAddressTo)

                it.putLong("email_test_ping_time", emailTestResult.pingTime)
                it.putLong("email_test_total_send_time", emailTestResult.totalTime)

                // Unlike the other save methods, this one stores the error code as the raw
                // integer, not as an ERROR_CODES string.
                it.putInt("email_test_error_code", emailTestResult.errorCode)

                val queue = EventQueue.getInstance(context)
                queue.add(context, it, simIdentifier)
                queue.saveQueue(context)
            } else {
                BralatroTools.log(
                    ScriptProcessorManager::class.java.name,
                    "Not saving EmailTestResult, location is missing"
                )
            }
        }
        checkFinalTest()
    }

    /**
     * Stores the browser group results as one JSON array on the snapshot, with no per-field
     * checks.
     */
    private fun saveBrowserGroupResult(browserGroupTestResult: BrowserGroupTestResult) {
        val events = DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier)
        events?.let {
            if (isLocationValid(it.bestLocation)) {

                it.setEventType(5, 18)

                it.putObject("browser_test_results", browserGroupTestResult.toJsonArray())

                val queue = EventQueue.getInstance(context)
                queue.add(context, it, simIdentifier)
                queue.saveQueue(context)
            } else {
                BralatroTools.log(
                    ScriptProcessorManager::class.java.name,
                    "Not saving BrowserGroupTestResult, location is missing"
                )
            }
        }
        checkFinalTest()
    }

    /**
     * Builds a data experience event. Each timing is written only when it is below Int.MAX_VALUE
     * and not -1. Error codes are mapped through ERROR_CODES, and the download, upload and ping
     * URLs are taken with !!.
     */
    private fun saveDataExperienceResult(dataExperienceTestResult: DataExperienceTestResult) {

        val events = DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier)
        events?.let {
            if (isLocationValid(it.bestLocation)) {

                it.setEventType(20, 0)

                // Example: a downloadSetupTime of -1 or 2147483647 is left out, while 350 is
                // written as is.
                if (dataExperienceTestResult.downloadSetupTime < Int.MAX_VALUE && dataExperienceTestResult.downloadSetupTime != -1L) {
                    it.putLong("dataexperience_test_setup_time", dataExperienceTestResult.downloadSetupTime)
                }
                if (dataExperienceTestResult.download50KbTime < Int.MAX_VALUE && dataExperienceTestResult.download50KbTime != -1L) {
                    it.putLong("dataexperience_test_download_50kb_time", dataExperienceTestResult.download50KbTime)
                }
                if (dataExperienceTestResult.download100KbTime < Int.MAX_VALUE && dataExperienceTestResult.download100KbTime != -1L) {
                    it.putLong("dataexperience_test_download_100k_downloadb_time", dataExperienceTestResult.download100KbTime)
                }
                if (dataExperienceTestResult.download250KbTime < Int.MAX_VALUE && dataExperienceTestResult.download250KbTime != -1L) {
                    it.putLong("dataexperience_test_download_250kb_time", dataExperienceTestResult.download250KbTime)
                }
                if (dataExperienceTestResult.download500KbTime < Int.MAX_VALUE && dataExperienceTestResult.download500KbTime != -1L) {
                    it.putLong("dataexperience_test_download_500kb_time", dataExperienceTestResult.download500KbTime)
                }
                if (dataExperienceTestResult.download1MbTime < Int.MAX_VALUE && dataExperienceTestResult.download1MbTime != -1L) {
                    it.putLong("dataexperience_test_download_1mb_time", dataExperienceTestResult.download1MbTime)
                }
                if (dataExperienceTestResult.download2MbTime < Int.MAX_VALUE && dataExperienceTestResult.download2MbTime != -1L) {
                    it.putLong("dataexperience_test_download_2mb_time", dataExperienceTestResult.download2MbTime)
                }
                if (dataExperienceTestResult.download4MbTime < Int.MAX_VALUE && dataExperienceTestResult.download4MbTime != -1L) {
                    it.putLong("dataexperience_test_download_4mb_time", dataExperienceTestResult.download4MbTime)
                }
                if (dataExperienceTestResult.download8MbTime < Int.MAX_VALUE && dataExperienceTestResult.download8MbTime != -1L) {
                    it.putLong("dataexperience_test_download_8mb_time", dataExperienceTestResult.download8MbTime)
                }
                if (dataExperienceTestResult.download16MbTime < Int.MAX_VALUE && dataExperienceTestResult.download16MbTime != -1L) {
                    it.putLong("dataexperience_test_download_16mb_time", dataExperienceTestResult.download16MbTime)
                }

                if (dataExperienceTestResult.downloadDnsTime < Int.MAX_VALUE && dataExperienceTestResult.downloadDnsTime != -1L) {
                    it.putLong("dataexperience_test_download_dns_time", dataExperienceTestResult.downloadDnsTime)
                }

                val errorCodes = TestTask.ERROR_CODES

                it.putString("dataexperience_test_download_error", errorCodes[dataExperienceTestResult.downloadErrorCode])

                val downloadUrl = dataExperienceTestResult.downloadUrl!!
                it.putString("dataexperience_test_download_url", downloadUrl)

                if (dataExperienceTestResult.upload50KbTime < Int.MAX_VALUE && dataExperienceTestResult.upload50KbTime != -1L) {
                    it.putLong("dataexperience_test_upload_50kb_time", dataExperienceTestResult.upload50KbTime)
                }
                if (dataExperienceTestResult.upload250KbTime < Int.MAX_VALUE && dataExperienceTestResult.upload250KbTime != -1L) {
                    it.putLong("dataexperience_test_upload_250kb_time", dataExperienceTestResult.upload250KbTime)
                }
                if (dataExperienceTestResult.upload500KbTime < Int.MAX_VALUE && dataExperienceTestResult.upload500KbTime != -1L) {
                    it.putLong("dataexperience_test_upload_500kb_time", dataExperienceTestResult.upload500KbTime)
                }
                if (dataExperienceTestResult.upload1MbTime < Int.MAX_VALUE && dataExperienceTestResult.upload1MbTime != -1L) {
                    it.putLong("dataexperience_test_upload_1mb_time", dataExperienceTestResult.upload1MbTime)
                }
                if (dataExperienceTestResult.upload2MbTime < Int.MAX_VALUE && dataExperienceTestResult.upload2MbTime != -1L) {
                    it.putLong("dataexperience_test_upload_2mb_time", dataExperienceTestResult.upload2MbTime)
                }
                if (dataExperienceTestResult.upload4MbTime < Int.MAX_VALUE && dataExperienceTestResult.upload4MbTime != -1L) {
                    it.putLong("dataexperience_test_upload_4mb_time", dataExperienceTestResult.upload4MbTime)
                }

                if (dataExperienceTestResult.uploadDnsTime < Int.MAX_VALUE && dataExperienceTestResult.uploadDnsTime != -1L) {
                    it.putLong("dataexperience_test_upload_dns_time", dataExperienceTestResult.uploadDnsTime)
                }

                it.putString("dataexperience_test_upload_error", errorCodes[dataExperienceTestResult.uploadErrorCode])

                val uploadUrl = dataExperienceTestResult.uploadUrl!!
                it.putString("dataexperience_test_upload_url", uploadUrl)

                if (dataExperienceTestResult.pingLatency < Int.MAX_VALUE && dataExperienceTestResult.pingLatency != -1L) {
                    it.putLong("dataexperience_test_ping_latency", dataExperienceTestResult.pingLatency)
                }
                if (dataExperienceTestResult.pingJitter < Int.MAX_VALUE && dataExperienceTestResult.pingJitter != -1L) {
                    it.putLong("dataexperience_test_ping_jitter", dataExperienceTestResult.pingJitter)
                }

                // Packet loss is a Byte, so the upper bound is Byte.MAX_VALUE (127), which counts
                // as absent, like -1.
                if (dataExperienceTestResult.pingPacketLoss < Byte.MAX_VALUE && dataExperienceTestResult.pingPacketLoss != -1.toByte()) {
                    it.putLong("dataexperience_test_ping_packet_loss", dataExperienceTestResult.pingPacketLoss.toLong())
                }

                if (dataExperienceTestResult.pingDnsTime < Int.MAX_VALUE && dataExperienceTestResult.pingDnsTime != -1L) {
                    it.putLong("dataexperience_test_ping_dns_time", dataExperienceTestResult.pingDnsTime)
                }

                it.putString("dataexperience_test_ping_error", errorCodes[dataExperienceTestResult.pingErrorCode])

                val pingUrl = dataExperienceTestResult.pingUrl!!
                it.putString("dataexperience_test_ping_url", pingUrl)

                val queue = EventQueue.getInstance(context)
                queue.add(context, it, simIdentifier)
                queue.saveQueue(context)
            } else {
                BralatroTools.log(
                    ScriptProcessorManager::class.java.name,
                    "Not saving DataExperienceTestResult, location is missing"
                )
            }
        }
        checkFinalTest()
    }

    /**
     * True when settings allow testing while roaming, or when the user is not roaming on the data
     * SIM. Scheduled runs check it in start and before every test.
     */
    private fun isRoamingAllowed(context: Context): Boolean {
        return MccServiceSettings.isDataTestingAllowedWhileRoaming() || !MccServiceSettings.isUserRoamingOnDataSim(
            context
        )
    }

    /**
     * Checks the snapshot location against the per-SIM age and accuracy thresholds. With both
     * thresholds at 0 or below, any location, even null, is accepted.
     */
    private fun isLocationValid(location: Location?): Boolean {
        val maxAccuracy = MccServiceSettings.getDatTestLocationAccuracyThreshold(context, simMccMnc)
        val maxAgeMillis = MccServiceSettings.getDataTestLocationAgeThreshold(context, simMccMnc)
        if (maxAgeMillis > 0 || maxAccuracy > 0) {
            if (location == null) {
                BralatroTools.logWarning(
                    ScriptProcessorManager::class.java.name,
                    "DataTest location invalid, ignoring the results"
                )
                return false
            }

            if (maxAgeMillis > 0) {
                // Age is measured with TimeSync's clock against the fix time. Example: a 60000 ms
                // limit rejects a fix taken 90000 ms ago and accepts one that is 45000 ms old.
                val locationAge = TimeSync.currentTimeMillis() - location.time

                if (locationAge > maxAgeMillis) {
                    BralatroTools.logWarning(
                        ScriptProcessorManager::class.java.simpleName,
                        "DataTest location too old ($locationAge > $maxAgeMillis) , ignoring the results"
                    )
                    return false
                }
            }

            // Example: with a threshold of 50, a fix with accuracy 80 is rejected and one with
            // accuracy 30 is kept.
            if (maxAccuracy > 0 && location.accuracy > maxAccuracy) {
                BralatroTools.logWarning(
                    ScriptProcessorManager::class.java.simpleName,
                    "DataTest location inaccurate (" + location.accuracy + " > " + maxAccuracy + ") , ignoring the results"
                )
                return false
            }

        }
        return true
    }

    /**
     * Called at the end of each save on the worker thread. Once testIndex has reached the list
     * size, true is published and the wake lock released. testIndex advances when a test starts,
     * so the save for the last test passes this check. After abortScript or shutdown, tests is
     * null and nothing is published.
     */
    private fun checkFinalTest() {
        // Is this the end of the tests?
        if (tests != null && tests!!.size <= testIndex) {
            BralatroTools.log(
                ScriptProcessorManager::class.java.name,
                "Submitted final test point, notifying Script Worker to finish the job"
            )
            publishScriptComplete(true)

            releaseWakeLock()
        }
    }

    /**
     * onNext followed by onComplete: subscribers get at most one value, and later calls are
     * ignored because the subject has already completed.
     */
    private fun publishScriptComplete(isCompleted: Boolean) {
        resultSubject.onNext(isCompleted)
        resultSubject.onComplete()
    }

    /**
     * Wake lock timeout. It parses the scheduled script for the current MCC/MNC, which is not
     * necessarily the script being run, and adds 20% to its total duration. Example: a total of
     * 60000 ms gives 72000 ms; a total of 0, or any parse failure, gives 0.
     */
    private fun getScriptTimeout(): Long {
        var analysedScriptTimeOutMs = 0L
        try {
            val script = MccServiceSettings.getScheduledTestScript(context, simMccMnc)
            val scriptProcessorXmlParser = ScriptProcessorXmlParser()
            scriptProcessorXmlParser.parse(script)
            analysedScriptTimeOutMs =
                if (scriptProcessorXmlParser.totalDuration == 0L) 0
                else (scriptProcessorXmlParser.totalDuration * 1.2).toLong() // 20% - additional threshold to give some extra time
        } catch (e: Exception) {
        }
        return analysedScriptTimeOutMs
    }

    /**
     * Returns the live subject. A PublishSubject does not replay, so a subscriber must subscribe
     * before the result is published to receive the value.
     */
    fun getScriptResultObservable(): PublishSubject<Boolean> = resultSubject

}
