/*
 * Turns the callbacks of a video player, which arrive as untyped objects, into per-session
 * streaming measurements and queues them as events. The first onTime call opens a session with a
 * new uid and starts a coroutine that calls addResult every maxSessionDuration. Each addResult
 * packs the current counters into a VideoStreamingSessionResult, hands it with a data snapshot to
 * the event queue on a short-lived background thread, then clears the per-sequence counters.
 * onBufferingBegin/End, onAsyncCmdComplete and onStateChanged feed pause, seek and buffering time
 * and byte counts into shared fields, and a STOPPED to CLOSED transition sends the final END
 * result and resets the session. initiateSessionCollector has to run first, because the context it
 * stores is needed for queuing and for network monitoring.
 */
package com.bralatro.mcc.api.videostreammonitoring

import android.content.Context
import android.net.TrafficStats
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.Keep
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.timesyncapi.SyncedClock
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One instance tracks one session at a time; its state lives in mutable fields that the player
 * callbacks write and that addResult reads, both from the callbacks and from the periodic
 * coroutine.
 */
@Keep
class VideoStreamingTest(private val simIdentifier: SimIdentifier) {

    /**
     * Counts onTime calls for the life of the instance; resetAllValues does not clear it, so the
     * every-fifth-call check in onTime keeps its phase across sessions.
     */
    private var videoProgressCountSec = 0

    // player instance kept to query content info from the player via reflection
    private var nexPlayerInstance: Any? = null

    /**
     * These values equal the state codes that onStateChanged receives, which it maps one-to-one
     * onto these fields.
     */
    private val PLAYER_STATE_NONE = 0x00000000
    private val PLAYER_STATE_CLOSED = 0x00000001
    private val PLAYER_STATE_STOPPED = 0x00000002
    private val PLAYER_STATE_PLAYBACK = 0x00000003
    private val PLAYER_STATE_PAUSED = 0x00000004

    /**
     * EOC is set by onEndOfContent, NETWORK_ERROR by onDataInactivityTimeOut and OTHER by
     * finishStreamMonitoring when no reason was set; a category from Type in onAsyncCmdComplete
     * may also fill the reason.
     */
    private val PLAYER_CLOSE_REASON_QUIT = 1
    private val PLAYER_CLOSE_REASON_EOC = 2
    private val PLAYER_CLOSE_REASON_NETWORK_ERROR = 3
    private val PLAYER_CLOSE_REASON_OTHER = 4

    /**
     * Chosen from the media duration in onAsyncCmdComplete: a duration of 0 or more gives
     * ONDEMAND, a negative or missing one gives LIVE.
     */
    private val MEDIA_TYPE_ONDEMAND = 1
    private val MEDIA_TYPE_LIVE = 2

    /**
     * Position of a result within its session: onTime sets START on the first call of a session
     * and DURING on later calls, and finishStreamMonitoring sets END for the final result.
     */
    private val SEQUENCE_POSITION_START = 1.toByte()
    private val SEQUENCE_POSITION_DURING = 2.toByte()
    private val SEQUENCE_POSITION_END = 3.toByte()

    /**
     * Classifies the current buffering run in onBufferingBegin; it stays fixed until
     * onBufferingEnd sets it back to NONE.
     */
    private val BUFFER_REASON_NONE = 0
    private val BUFFER_REASON_INIT = 1
    private val BUFFER_REASON_STREAM = 2
    private val BUFFER_REASON_SEEK = 3

    /**
     * Set only by initiateSessionCollector; while null, addResult's posted task and the network
     * monitoring start in onAudioRenderCreate do nothing.
     */
    private var mContext: Context? = null

    private var mPlayerPreviousState = PLAYER_STATE_NONE
    private var mPlayerCurrentState = PLAYER_STATE_NONE
    /**
     * Follows pause and resume from onAsyncCmdComplete codes 0x9 and 0xA, separately from
     * mPlayerCurrentState, which follows onStateChanged.
     */
    private var mPlayerCustomState = PLAYER_STATE_NONE
    private var mPlayerBitrateInterval = 0

    /**
     * True until the first onTime of a session; while true, buffering counts as initial buffering,
     * and clearing it is what creates the session uid and starts the periodic results.
     */
    private var mSetupInitBuffer = true
    private var mBufferReason = 0
    /**
     * Buffering start time and start byte count are moved forward at each periodic result, so
     * every result holds only its own share of a buffering run.
     */
    private var mBufferingState = false
    private var mBufferingStartTime = 0L
    private var mSeekBufferStart = -1L

    private var mPauseTimeStart = 0L

    /**
     * Set to null at session end and regenerated on the next session's first onTime.
     */
    private var mSessionUid: String? = null
    private var mSequenceNumber = 0
    private var mSequenceDuration = 0L
    private var mSequencePosition: Byte? = null
    private var mMediaType: Byte? = null
    private var mMediaStreamType: Byte? = null
    private var mMediaDuration: Int? = null
    private var mVideoWidth: Int? = null
    private var mVideoHeight: Int? = null
    private var mVideoFramerate: Short? = null
    private var mVideoBitrate: Int? = null
    private var mAudioSamplingRate: Int? = null
    private var mAudioNumOfChannels: Short? = null
    private var mAudioBitrate: Int? = null
    private var mInitBufferTime: Long? = null
    private var mInitBufferSize: Long? = null
    private var mStartBufferSize: Long? = null
    private var mPlaybackPosition: Int? = null
    private var mAverageBitrate: Int? = null
    /**
     * Per-sequence counters: resetActiveSessionValues zeroes them after every result, so each
     * result reports only what happened since the one before.
     */
    private var mPlaybackBufferCount: Short = 0
    private var mPlaybackBufferTime: Long = 0L
    private var mPlaybackBufferSize: Long = 0L
    private var mSeekBufferCount: Short = 0
    private var mSeekBufferTime: Long = 0L
    private var mSeekBufferSize: Long = 0L
    private var mSeekCount = 0
    private var mPauseTime = 0
    private var mPauseCount = 0
    /**
     * -1 means no reason yet; onAsyncCmdComplete fills it only while it is still negative, while
     * onEndOfContent and onDataInactivityTimeOut overwrite whatever is there.
     */
    private var mCloseReason = -1

    /**
     * elapsedRealtime of the previous result, or of onAudioRenderCreate for the first one; it is
     * the baseline for each sequence's duration.
     */
    private var mSessionsSnapshotStart: Long? = null

    private var sessionSnapshotJob: Job? = null

    /**
     * Delay between periodic results in startSessionSnapshots; initiateSessionCollector replaces
     * it with the value for the SIM's MCC/MNC.
     */
    private var maxSessionDuration = MccServiceSettings.VIDEOSTREAM_SEQUENCE_DURATION

    companion object {
        @Volatile
        private var instance: VideoStreamingTest? = null
        private val LOCK = Any()
    }

    /**
     * Builds one result from the current fields, queues it with a data snapshot on a background
     * thread and clears the per-sequence counters; called by the periodic coroutine and once more
     * by finishStreamMonitoring.
     */
    private fun addResult() {
        val pingResult = VideoStreamingSessionResult()
        // From the second result on, pauses and buffering runs still in progress are cut at this
        // moment: their elapsed part goes into this result and their start moves to now. Example:
        // buffering since 5000 ms and a result at 8000 ms adds 3000 ms here; an onBufferingEnd at
        // 9000 ms then adds the remaining 1000 ms to the next result.
        mSequenceNumber++
        if (mSequenceNumber >= 2) {
            // Example: a pause that began at 1000 ms adds 3000 ms to a result taken at 4000 ms,
            // and the pause start moves to 4000.
            if (mPlayerCurrentState == PLAYER_STATE_PAUSED && !mBufferingState) {
                mPauseTime += (SyncedClock.currentTimeMillis() - mPauseTimeStart).toInt()
                mPauseTimeStart = SyncedClock.currentTimeMillis()
            }
            if (mBufferingState && mBufferReason == BUFFER_REASON_SEEK) { // Buffering
                mSeekBufferTime += SyncedClock.currentTimeMillis() - mBufferingStartTime
                mBufferingStartTime = SyncedClock.currentTimeMillis()
                // The byte count is the bytes received by this app's uid since the run's baseline,
                // and it replaces the earlier size rather than adding to it.
                if (mStartBufferSize != null) {
                    mSeekBufferSize = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartBufferSize!!
                    mStartBufferSize = TrafficStats.getUidRxBytes(android.os.Process.myUid())
                }
            }
            if (mBufferingState && mBufferReason == BUFFER_REASON_STREAM) { // Buffering
                mPlaybackBufferTime += SyncedClock.currentTimeMillis() - mBufferingStartTime
                mBufferingStartTime = SyncedClock.currentTimeMillis()
                if (mStartBufferSize != null) {
                    mPlaybackBufferSize = TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartBufferSize!!
                    mStartBufferSize = TrafficStats.getUidRxBytes(android.os.Process.myUid())
                }
            }
            // Closes off pause time when the custom state still says paused but the player has
            // already reached CLOSED.
            if (mPlayerCustomState == PLAYER_STATE_PAUSED && mPlayerCurrentState == PLAYER_STATE_CLOSED) {
                mPauseTime += (SyncedClock.currentTimeMillis() - mPauseTimeStart).toInt()
            }
            // Applies to buffering of any reason while the player state is PLAYBACK; when the
            // STREAM branch above has just moved the start, only the time since then is added.
            if (mPlayerCurrentState == PLAYER_STATE_PLAYBACK && mBufferingState) { // Buffering
                mPlaybackBufferTime += SyncedClock.currentTimeMillis() - mBufferingStartTime
                mBufferingStartTime = SyncedClock.currentTimeMillis()
            }
        }
        // The bitrate is read only once a player reference has been kept by onTime, onStateChanged
        // or onBufferingBegin; a failed read gives null, and negative values are not copied into
        // the result.
        if (nexPlayerInstance != null) mAverageBitrate = reflectionGetContentInfoInt(nexPlayerInstance!!, 1010)
        // Example: baseline 10,000 ms elapsed and a result at 70,000 ms give 60,000 ms, and 70,000
        // becomes the next baseline. Without a baseline the previous mSequenceDuration is reused.
        if (mSessionsSnapshotStart != null) {
            mSequenceDuration = SystemClock.elapsedRealtime() - mSessionsSnapshotStart!!
        }
        mSessionsSnapshotStart = SystemClock.elapsedRealtime()
        pingResult.sessionUid = mSessionUid
        pingResult.sequenceNumber = mSequenceNumber
        pingResult.sequenceDuration = mSequenceDuration.toInt()
        pingResult.sequencePosition = mSequencePosition
        pingResult.mediaType = mMediaType
        pingResult.mediaStreamType = mMediaStreamType
        pingResult.mediaDuration = mMediaDuration
        pingResult.videoWidth = mVideoWidth
        pingResult.videoHeight = mVideoHeight
        pingResult.videoFramerate = mVideoFramerate
        pingResult.videoBitrate = mVideoBitrate
        pingResult.audioSamplingRate = mAudioSamplingRate
        pingResult.audioNumOfChannels = mAudioNumOfChannels
        pingResult.audioBitrate = mAudioBitrate
        // These start at 0 after resetAllValues, hold the value from onBufferingEnd until the next
        // result, then go back to 0.
        pingResult.initBufferTime = mInitBufferTime?.toInt()
        pingResult.initBufferSize = mInitBufferSize?.toInt()
        pingResult.playbackPosition = mPlaybackPosition
        if (mAverageBitrate != null && mAverageBitrate!! >= 0) pingResult.averageBitrate = mAverageBitrate
        pingResult.playbackBufferCount = mPlaybackBufferCount
        pingResult.playbackBufferTime = mPlaybackBufferTime.toInt()
        pingResult.playbackBufferSize = mPlaybackBufferSize.toInt()
        pingResult.seekBufferCount = mSeekBufferCount
        pingResult.seekBufferTime = mSeekBufferTime.toInt()
        pingResult.seekBufferSize = mSeekBufferSize.toInt()
        pingResult.seekCount = mSeekCount
        pingResult.pauseTime = mPauseTime
        pingResult.pauseCount = mPauseCount
        // The close reason is reported only on the END result.
        if (mSequencePosition == SEQUENCE_POSITION_END) {
            pingResult.closeReason = mCloseReason
        }

        // Take the data snapshot and queue the event on a background thread
        val handlerThread = HandlerThread("HandlerThread")
        handlerThread.start()
        val looper = handlerThread.looper
        val handler = Handler(looper)
        handler.post(object : Runnable {
            override fun run() {
                mContext?.let {
                    // Nothing is queued when there is no context or no snapshot.
                    // populateDataCollection combines the result and the snapshot, the snapshot is
                    // queued only if it has a best location, and the queue is saved right after
                    // adding.
                    DataSnapshotProvider.getInstance(it).getSnapshot(simIdentifier).apply {
                        if (this != null) {
                            populateDataCollection(pingResult, this)
                            // Add this to EventQueue
                            if (this.bestLocation != null) {
                                mContext?.let { context ->
                                    val eventQueue = EventQueue.getInstance(context)
                                    eventQueue.add(context, this, simIdentifier)
                                    eventQueue.saveQueue(context)
                                }
                            } else {
                                BralatroTools.log(this@VideoStreamingTest.javaClass.name, "Location missing, not adding the Video Streaming event");
                            }
                        }
                    }
                }
            }
        })
        // Let the thread end once the posted task has run
        handlerThread.quitSafely()

        // Runs right after posting, on the caller's thread, so the next sequence starts counting
        // at once.
        resetPreviousResult()
    }

    /**
     * Stops the periodic job before the final result, so no later periodic result follows the END
     * one; then fills in a default close reason, sends END, resets the session and stops the
     * network monitoring that onAudioRenderCreate started.
     */
    private fun finishStreamMonitoring() {
        stopSessionSnapshots()
        if (mCloseReason == -1) mCloseReason = PLAYER_CLOSE_REASON_OTHER
        mSequencePosition = SEQUENCE_POSITION_END
        addResult()
        resetAllValues()
        NetworkStateRepository.getInstance().stopMonitoring()
    }

    /**
     * Writes 28 bytes into a 32-byte buffer in ByteBuffer's default big-endian order: 8 bytes of
     * synced time in ms, 4 bytes of app operator id, then the 16 bytes of a random UUID; the last
     * 4 bytes are left unwritten but are still part of the encoded array.
     */
    private fun generateUid(): String {
        val uuid = UUID.randomUUID()
        val mC = SyncedClock.currentTimeMillis()
        val appId: Int = MccServiceSettings.getAppOperator()
        val byteBuffer = ByteBuffer.wrap(ByteArray(32))
        byteBuffer.putLong(mC)
        byteBuffer.putInt(appId)
        byteBuffer.putLong(uuid.mostSignificantBits) // 8 bytes
        byteBuffer.putLong(uuid.leastSignificantBits) // 8 bytes
        val bytes = byteBuffer.array()
        return BralatroTools.bytesToBase64(bytes)
    }

    // Find the method through its name and invoke if found
    private fun reflectionGetContentInfoInt(nexPlayer: Any, infoId: Int): Int? {
        // getMethod finds only public methods, inherited ones included; a failed lookup or a
        // failed invoke both give null, so callers see null whenever the value can't be read.
        var method: Method?
        method = try {
            nexPlayer.javaClass.getMethod("getContentInfoInt", Int::class.javaPrimitiveType)
        } catch (e: Exception) {
            null
        }
        if (method != null) {
            method.isAccessible = true // grant access
            // Try to invoke the method
            try {
                return method.invoke(nexPlayer, infoId) as Int
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InvocationTargetException) {
            }
        }
        return null
    }

    // Find the method through its name and invoke if found
    fun reflectionGetBufferInfo(nexPlayer: Any, param1: Int, param2: Int): Int {
        // Same lookup as reflectionGetContentInfoInt but for a two-int method; failures return 0,
        // which callers cannot tell apart from a real 0.
        var method: Method?
        try {
            method = nexPlayer.javaClass.getMethod(
                "getBufferInfo",
                *arrayOf<Class<*>?>(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
            )
        } catch (e: Exception) {
            method = null
        }
        if (method != null) {
            method.isAccessible = true // grant access
            // Try to invoke the method
            try {
                return method.invoke(nexPlayer, param1, param2) as Int
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InvocationTargetException) {
            }
        }
        return 0
    }

    /**
     * Clears what belongs to a single result; pause and buffering start times are left alone, so a
     * pause or buffering run that is still going carries into the next sequence.
     */
    private fun resetActiveSessionValues() {
        mInitBufferTime = 0L
        mInitBufferSize = 0L
        mPlaybackPosition = null
        mAverageBitrate = null
        mPlaybackBufferCount = 0
        mPlaybackBufferTime = 0L
        mPlaybackBufferSize = 0L
        mSeekBufferCount = 0
        mSeekBufferTime = 0L
        mSeekBufferSize = 0L
        mSeekCount = 0
        mPauseCount = 0
        mPauseTime = 0
    }

    /**
     * Returns the session fields to their pre-session values, including mSetupInitBuffer = true so
     * the next onTime opens a new session. The -1 start times only mark unset values and are
     * overwritten when a pause or buffering run begins.
     */
    private fun resetAllValues() {
        mSessionUid = null
        mSequenceNumber = 0
        mSequencePosition = null
        mSessionsSnapshotStart = null
        mMediaType = null
        mMediaStreamType = null
        mMediaDuration = null
        mVideoWidth = null
        mVideoHeight = null
        mVideoFramerate = null
        mVideoBitrate = null
        mAudioSamplingRate = null
        mAudioNumOfChannels = null
        mAudioBitrate = null
        resetActiveSessionValues()
        mCloseReason = -1
        mPlayerCurrentState = PLAYER_STATE_NONE
        mPlayerPreviousState = PLAYER_STATE_NONE
        mPlayerBitrateInterval = -1
        mBufferingStartTime = -1L
        mPauseTimeStart = -1L
        mSetupInitBuffer = true
        mSeekBufferStart = -1L
    }

    /**
     * If still paused, the pause restarts at now, so the next result counts only its own share of
     * it.
     */
    private fun resetPreviousResult() {
        if (mPlayerCurrentState == PLAYER_STATE_PAUSED) {
            mPauseTimeStart = SyncedClock.currentTimeMillis()
        }
        resetActiveSessionValues()
    }

    /**
     * Has to run before the playback callbacks: stores the context, clears session state and looks
     * up the sequence duration for the SIM's MCC/MNC.
     */
    @Keep
    fun initiateSessionCollector(context: Context) {
        mContext = context
        resetAllValues()

        val moduleMccMnc = BralatroTools.getSimMccMnc(context, simIdentifier)
        maxSessionDuration = MccServiceSettings.getVideoStreamSessionSequenceDuration(context, moduleMccMnc.toString())

    }

    /**
     * Logging-only callback, like most of the ones below that don't touch fields; the player
     * argument is not used.
     */
    fun onRTSPCommandTimeOut(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onRTSPCommandTimeOut")
    }


    fun onPauseSupervisionTimeOut(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onRTSPCommandTimeOut")
    }

    fun onStartVideoTask(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onStartVideoTask")
    }

    fun onVideoRenderCreate(
        nexPlayer: Any,
        width: Int,
        height: Int,
        rgbBuffer: Any
    ) {
        BralatroTools.log("VideoStreamingTest", "onVideoRenderCreate")
    }

    fun onVideoRenderPrepared(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onVideoRenderPrepared")
    }

    fun onStartAudioTask(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onStartAudioTask")
    }

    fun onAudioRenderCreate(
        nexPlayer: Any,
        samplingRate: Int,
        channelNum: Int
    ) {
        BralatroTools.log("VideoStreamingTest", "onAudioRenderCreate")
        // Baseline for the first result's sequence duration.
        mSessionsSnapshotStart = SystemClock.elapsedRealtime()
        try {
            val context = mContext
            if (context != null) {
                val networkStateRepository =
                    NetworkStateRepository.getInstance(context)
                // startMonitoring is posted to the main looper rather than called here; a failure
                // to get the repository or to post is only logged.
                val handler = Handler(Looper.getMainLooper())
                handler.post(object : Runnable {
                    override fun run() {
                        networkStateRepository.startMonitoring()
                    }
                })
            }
        } catch (ex: Exception) {
            BralatroTools.logException(
                "VideoStreamingTest",
                ex
            )
        }
    }

    fun onTextRenderInit(nexPlayer: Any, numTracks: Int) {
        BralatroTools.log("VideoStreamingTest", "onTextRenderInit")
    }

    fun onTimeshift(nexPlayer: Any, currentTime: Int, totalTime: Int) {
        BralatroTools.log("VideoStreamingTest", "onTimeshift")
    }

    fun onPictureTimingInfo(nexPlayer: Any, arrPictureTimingInfo: Any) {
        BralatroTools.log("VideoStreamingTest", "onPictureTimingInfo")
    }

    fun onHTTPRequest(nexPlayer: Any, strRequest: String) {
        BralatroTools.log("VideoStreamingTest", "onHTTPRequest")
    }

    fun onHTTPResponse(nexPlayer: Any, strResponse: String) {
        BralatroTools.log("VideoStreamingTest", "onHTTPResponse")
    }

    fun onModifyHttpRequest(nexPlayer: Any, param1: Int, input_obj: Any) {
        BralatroTools.log("VideoStreamingTest", "onModifyHttpRequest")
    }

    fun onDownloaderEventComplete(nexPlayer: Any, param1: Int) {
        BralatroTools.log("VideoStreamingTest", "onDownloaderEventComplete")
    }

    fun onSessionData(nexPlayer: Any, data: Any) {
        BralatroTools.log("VideoStreamingTest", "onSessionData")
    }

    fun onDateRangeData(nexPlayer: Any, data: Any) {
        BralatroTools.log("VideoStreamingTest", "onDateRangeData")
    }

    fun onProgramTime(nexPlayer: Any, strTag: String, offset: Long) {
        BralatroTools.log("VideoStreamingTest", "onProgramTime - strTag: $strTag offset: $offset")
    }

    fun onAudioRenderPrepared(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onAudioRenderPrepared")
    }

    /**
     * Every call stores the playback position; the player reference is refreshed on calls 5, 10,
     * 15 and so on. The first call of a session marks START, creates the uid and launches the
     * periodic results, and later calls mark DURING.
     */
    fun onTime(nexPlayer: Any, timeStamp: Int) {
        videoProgressCountSec++
        if (videoProgressCountSec % 5 == 0) {
            nexPlayerInstance = nexPlayer
        }
        if (mSetupInitBuffer) {
            mSetupInitBuffer = false
            mSequencePosition = SEQUENCE_POSITION_START
            mSessionUid = generateUid()
            startSessionSnapshots()
        } else {
            mSequencePosition = SEQUENCE_POSITION_DURING
        }
        mPlaybackPosition = timeStamp
    }

    /**
     * The progress percentage is ignored; buffering is measured through onBufferingBegin and
     * onBufferingEnd.
     */
    fun onBuffering(nexPlayer: Any, progressPercentage: Int) {}

    fun onAsyncCmdComplete(nexPlayer: Any, command: Int, result: Int, param1: Int, param2: Int) {
        // A non-null category from Type.fromInt(result) becomes the close reason only while none
        // is set, so the first one wins.
        val type = Type.fromInt(result)
        type?.category?.apply { if (mCloseReason < 0) mCloseReason = this }
        when (command) {
            0x00000001 -> BralatroTools.log(
                "VideoStreamingTest",
                "Unknown -- NEXPLAYER_ASYNC_CMD_OPEN_LOCAL"
            )
            // Reads content info by id into each media field; a field is null when the player has
            // no such public method or the call fails, and the narrower fields keep only the low
            // bits of the returned Int.
            0x00000002 -> {
                val type =
                    reflectionGetContentInfoInt(nexPlayer, 0)
                mMediaType = type?.toByte()

                mMediaDuration =
                    reflectionGetContentInfoInt(nexPlayer, 1)
                mVideoWidth =
                    reflectionGetContentInfoInt(nexPlayer, 3)
                mVideoHeight =
                    reflectionGetContentInfoInt(
                        nexPlayer,
                        4
                    )
                val frameRate: Int? =
                    reflectionGetContentInfoInt(
                        nexPlayer,
                        5
                    )
                mVideoFramerate = frameRate?.toShort()
                mVideoBitrate =
                    reflectionGetContentInfoInt(
                        nexPlayer,
                        6
                    )
                mAudioSamplingRate =
                    reflectionGetContentInfoInt(
                        nexPlayer,
                        8
                    )
                val channels: Int? =
                    reflectionGetContentInfoInt(nexPlayer, 9)
                mAudioNumOfChannels = channels?.toShort()
                mAudioBitrate =
                    reflectionGetContentInfoInt(
                        nexPlayer,
                        10
                    )


                // A negative or missing duration is treated as live content
                if (mMediaDuration != null) {
                    // Example: a duration of 120000 gives ONDEMAND, and -1 gives LIVE.
                    if (mMediaDuration!! >= 0) {
                        mMediaStreamType = MEDIA_TYPE_ONDEMAND.toByte()
                    } else {
                        mMediaStreamType = MEDIA_TYPE_LIVE.toByte()
                    }
                }
                if (mMediaDuration == null) {
                    mMediaStreamType = MEDIA_TYPE_LIVE.toByte()
                }
            }
            0x00000004 -> BralatroTools.log(
                "VideoStreamingTest",
                "Unknown -- NEXPLAYER_ASYNC_CMD_START_LOCAL"
            )
            0x00000008 -> {}
            0x00000009 -> {
                // Pause begins: the start time is recorded and the count raised, whatever state
                // onStateChanged reports.
                mPauseTimeStart = SyncedClock.currentTimeMillis()
                mPlayerCustomState = PLAYER_STATE_PAUSED
                mPauseCount += 1
            }
            0x0000000A -> {
                // Resume adds the time since mPauseTimeStart. Example: paused at 1000 ms, a result
                // at 4000 ms moves the start to 4000, and a resume at 6000 ms adds 2000 ms to the
                // new sequence.
                mPauseTime += (SyncedClock.currentTimeMillis() - mPauseTimeStart).toInt()
                mPlayerCustomState = PLAYER_STATE_PLAYBACK
            }
            // Counts one seek per completion; buffering that starts while paused is counted apart,
            // as seek buffering, in onBufferingBegin.
            0x0000000B -> mSeekCount += 1
            0x00000006 -> {}
            else -> BralatroTools.log("VideoStreamingTest", "onAsyncCmdComplete defaulted:$command")
        }
    }

    fun onVideoRenderDelete(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onVideoRenderDelete")
    }

    fun onEndOfContent(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "EndOfContent")
        // Overwrites any earlier reason, unlike the Type category in onAsyncCmdComplete.
        mCloseReason = PLAYER_CLOSE_REASON_EOC
    }

    fun onSignalStatusChanged(nexPlayer: Any, previousState: Int, currentState: Int) {
        BralatroTools.log("VideoStreamingTest", "onSignalStatusChanged")
    }

    fun onVideoRenderRender(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onVideoRenderRender")
    }

    fun onVideoRenderCapture(
        nexPlayer: Any,
        width: Int,
        height: Int,
        pixelbyte: Int,
        bitmap: Any
    ) {
        BralatroTools.log("VideoStreamingTest", "onVideoRenderCapture")
    }

    fun onTextRenderRender(nexPlayer: Any, trackIndex: Int, textInfo: Any) {
        BralatroTools.log("VideoStreamingTest", "onTextRenderRender")
    }

    fun onAudioRenderDelete(nexPlayer: Any) {
        BralatroTools.log("VideoStreamingTest", "onAudioRenderDelete")
    }

    fun onDownloaderEventState(nexPlayer: Any, param1: Int, param2: Int) {
        BralatroTools.log("VideoStreamingTest", "onDownloaderEventState")
    }

    fun onError(nexPlayer: Any, errorCode: Any) {
        BralatroTools.log("VideoStreamingTest", "onError")
    }

    fun onDownloaderEventBegin(nexPlayer: Any, param1: Int, param2: Int) {
        BralatroTools.log("VideoStreamingTest", "onDownloaderEventBegin")
    }

    fun onDownloaderEventProgress(
        nexPlayer: Any,
        param1: Int,
        param2: Int,
        param3: Long,
        param4: Long
    ) {
        BralatroTools.log("VideoStreamingTest", "onDownloaderEventProgress")
    }

    fun onDownloaderError(nexPlayer: Any, msg: Int, param1: Int) {
        BralatroTools.log("VideoStreamingTest", "onDownloaderError")
    }

    fun onDownloaderAsyncCmdComplete(nexPlayer: Any, msg: Int, param1: Int, param2: Int) {
        BralatroTools.log("VideoStreamingTest", "onDownloaderAsyncCmdComplete")
    }

    fun onRecordingErr(nexPlayer: Any, error: Int) {
        BralatroTools.log("VideoStreamingTest", "onRecordingErr")
    }

    fun onRecordingEnd(nexPlayer: Any, success: Int) {
        BralatroTools.log("VideoStreamingTest", "onRecordingEnd")
    }

    fun onRecording(nexPlayer: Any, recDuration: Int, recSize: Int) {
        BralatroTools.log("VideoStreamingTest", "onRecording")
    }

    fun onDataInactivityTimeOut(nexPlayer: Any) {
        // Overwrites any earlier reason, so the last of these callbacks before the END result
        // decides it.
        mCloseReason = PLAYER_CLOSE_REASON_NETWORK_ERROR
    }

    fun onTimedMetaRenderRender(nexPlayer: Any, timedMeta: Any) {
        BralatroTools.log("VideoStreamingTest", "onTimedMetaRenderRender")
    }

    fun onTimeshiftErr(nexPlayer: Any, error: Int) {
        BralatroTools.log("VideoStreamingTest", "onTimeshiftErr")
    }

    fun onStateChanged(nexPlayer: Any, previousState: Int, currentState: Int) {
        // Unknown codes leave the stored state unchanged.
        when (previousState) {
            0x00000000 -> mPlayerPreviousState = PLAYER_STATE_NONE
            0x00000001 -> mPlayerPreviousState = PLAYER_STATE_CLOSED
            0x00000002 -> mPlayerPreviousState = PLAYER_STATE_STOPPED
            0x00000003 -> mPlayerPreviousState = PLAYER_STATE_PLAYBACK
            0x00000004 -> mPlayerPreviousState = PLAYER_STATE_PAUSED
        }
        when (currentState) {
            0x00000000 -> mPlayerCurrentState = PLAYER_STATE_NONE
            0x00000001 -> mPlayerCurrentState = PLAYER_STATE_CLOSED
            0x00000002 -> mPlayerCurrentState = PLAYER_STATE_STOPPED
            0x00000003 -> mPlayerCurrentState = PLAYER_STATE_PLAYBACK
            0x00000004 -> {
                // Entering pause restarts pause timing and keeps the player reference for the
                // bitrate read in addResult.
                mPlayerCurrentState = PLAYER_STATE_PAUSED
                mPauseTimeStart = SyncedClock.currentTimeMillis()
                nexPlayerInstance = nexPlayer
            }
        }
        // Only the exact STOPPED to CLOSED transition ends the session; closing from another state
        // sends no END result.
        if (mPlayerPreviousState == PLAYER_STATE_STOPPED && mPlayerCurrentState == PLAYER_STATE_CLOSED) {
            finishStreamMonitoring()
        }
    }

    fun onStatusReport(nexPlayer: Any, msg: Int, param1: Int) {
        // Only maps the code to a log text; no state changes here.
        val message: String = when (msg) {
            0x00000014 -> "Unknown -- NEXPLAYER_STATUS_REPORT_EXTERNAL_DOWNLOAD_CANCELED"
            0x00000015 -> "Unknown -- NEXPLAYER_STATUS_REPORT_MINMAX_BANDWIDTH_CHANGED"
            0x00000016 -> "Unknown -- NEXPLAYER_STATUS_REPORT_TARGET_BANDWIDTH_CHANGED"
            0x0000003C -> "Unknown -- NEXPLAYER_STATUS_REPORT_STREAM_RECV_PAUSE"
            0x0000003D -> "Unknown -- NEXPLAYER_STATUS_REPORT_STREAM_RECV_RESUME"
            0x00000050 -> "Unknown -- NEXPLAYER_STATUS_REPORT_DOWNLOAD_PROGRESS"
            0x00000001 -> "Unknown -- NEXPLAYER_STATUS_REPORT_AUDIO_GET_CODEC_FAILED"
            0x00000002 -> "Unknown -- NEXPLAYER_STATUS_REPORT_VIDEO_GET_CODEC_FAILED"
            0x00000003 -> "Unknown -- NEXPLAYER_STATUS_REPORT_AUDIO_INIT_FAILED"
            0x00000004 -> "Unknown -- NEXPLAYER_STATUS_REPORT_VIDEO_INIT_FAILED"
            0x00000005 -> "Unknown -- NEXPLAYER_STATUS_REPORT_TRACK_CHANGED"
            0x00000006 -> "Unknown -- NEXPLAYER_STATUS_REPORT_STREAM_CHANGED"
            0x00000007 -> "Unknown -- NEXPLAYER_STATUS_REPORT_DSI_CHANGED"
            0x00000008 -> "Unknown -- NEXPLAYER_STATUS_REPORT_OBJECT_CHANGED"
            0x00000009 -> "Content Changed??? -- NEXPLAYER_STATUS_REPORT_CONTENT_INFO_UPDATED"
            0x0000000A -> "Unknown -- NEXPLAYER_STATUS_REPORT_AVMODE_CHANGED"
            0x0000000B -> "Unknown -- NEXPLAYER_STATUS_REPORT_HTTP_INVALID_RESPONSE"
            0x0000000C -> "Unknown -- NEXPLAYER_STATUS_REPORT_DISCONTINUITY_EXIST"
            else -> "onStatusReport defaulted:$msg"
        }
        BralatroTools.log("VideoStreamingTest", message)
    }

    fun onBufferingBegin(nexPlayer: Any) {
        // Every begin restarts the time and byte baselines, but the reason is set only when none
        // is active, so a second begin before an end keeps the first classification.
        nexPlayerInstance = nexPlayer
        mBufferingState = true
        mBufferingStartTime = SyncedClock.currentTimeMillis()
        // getUidRxBytes counts everything received by this app's uid, not only the player's
        // traffic.
        mStartBufferSize = TrafficStats.getUidRxBytes(android.os.Process.myUid())
        // Once a session has started, buffering while paused counts as SEEK and buffering during
        // playback as STREAM, each raising its count; in other states the reason stays NONE and
        // onBufferingEnd records nothing.
        if (!mSetupInitBuffer && mPlayerCurrentState == PLAYER_STATE_PAUSED && mBufferReason == BUFFER_REASON_NONE) {
            mBufferReason = BUFFER_REASON_SEEK
            mSeekBufferCount += 1
        }
        if (!mSetupInitBuffer && mPlayerCurrentState == PLAYER_STATE_PLAYBACK && mBufferReason == BUFFER_REASON_NONE) {
            mPlaybackBufferCount += 1
            mBufferReason = BUFFER_REASON_STREAM
        }
        if (mSetupInitBuffer && mBufferReason == BUFFER_REASON_NONE) {
            mBufferReason = BUFFER_REASON_INIT
        }
    }

    fun onBufferingEnd(nexPlayer: Any) {
        // INIT time is assigned, while SEEK and STREAM time are added to the sequence totals. Each
        // byte size is assigned from its baseline, which is then cleared. Example: a STREAM run
        // from 2000 ms to 2600 ms adds 600 ms.
        mBufferingState = false
        if (mBufferReason == BUFFER_REASON_INIT) {
            mInitBufferTime = SyncedClock.currentTimeMillis() - mBufferingStartTime
            if (mStartBufferSize != null) {
                mInitBufferSize =
                    TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartBufferSize!!
                mStartBufferSize = null
            }
        }
        if (mBufferReason == BUFFER_REASON_SEEK) {
            mSeekBufferTime += SyncedClock.currentTimeMillis() - mBufferingStartTime
            if (mStartBufferSize != null) {
                mSeekBufferSize =
                    TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartBufferSize!!
                mStartBufferSize = null
            }
        }
        if (mBufferReason == BUFFER_REASON_STREAM) {
            mPlaybackBufferTime += SyncedClock.currentTimeMillis() - mBufferingStartTime
            if (mStartBufferSize != null) {
                mPlaybackBufferSize =
                    TrafficStats.getUidRxBytes(android.os.Process.myUid()) - mStartBufferSize!!
                mStartBufferSize = null
            }
        }
        // Resetting to NONE lets the next onBufferingBegin classify its run afresh.
        mBufferReason = BUFFER_REASON_NONE
    }

    /**
     * Runs on the default dispatcher, off the callback thread. The first iteration calls addResult
     * at once, then each later call waits maxSessionDuration; exceptions from addResult are
     * swallowed, so the loop keeps going until the job is cancelled.
     */
    private fun startSessionSnapshots() {
        // Periodically emit a result for the running session
        sessionSnapshotJob = GlobalScope.launch {
            while (isActive) {
                try {
                    addResult()
                } catch (e: Throwable) {
                }
                delay(maxSessionDuration)
            }
        }
    }

    private fun stopSessionSnapshots() {
        // Cancellation is cooperative: the loop stops at its next delay or isActive check, and an
        // addResult already running completes.
        sessionSnapshotJob?.cancel()
    }
}
