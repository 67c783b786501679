/*
 * Receives broadcasts inside the app and acts on an integer event code: a heartbeat starts the
 * SDK, consent events are saved to the user consent repository, and a work mode is saved on the
 * main thread. The Broadcaster companion builds explicit intents for this receiver, limits them to
 * the app's own package, writes the codes into extras and sends them. onReceive reads those same
 * extras back. Handling runs in doAsync, so it happens off the thread that called onReceive.
 */
package com.zalrobex.sdk.core.broadcast.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.ConsentEvent
import com.zalrobex.weplansdk.SdkStarter
import com.zalrobex.weplansdk.SdkWorkMode
import com.zalrobex.weplansdk.repository

class HeartbeatReceiver: BroadcastReceiver() {

    /**
     * Each code is what the EVENT_TYPE extra carries. fromCode returns Unknown for any code with
     * no match, e.g. 7.
     */
    enum class EventType(val code: Int) {
        Unknown(-1),
        Heartbeat(0),
        UserConsentShow(1),
        UserConsentAllow(2),
        SdkWorkMode(3);

        companion object {
            fun fromCode(code: Int): EventType {
                return values().firstOrNull { it.code == code } ?: Unknown
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent ends the task early. Any Exception thrown while handling is
        // caught and dropped, so a bad broadcast has no further effect.
        doAsync {
            try {
                context ?: return@doAsync
                intent ?: return@doAsync

                // Unknown codes, including a missing extra, reach the empty else branch and do
                // nothing.
                when(parseEventType(intent)) {
                    EventType.Heartbeat -> {
                        SdkStarter.start(context)
                    }
                    EventType.UserConsentShow -> {
                        setUserConsentShow(context)
                    }
                    EventType.UserConsentAllow -> {
                        setUserConsentAllow(context)
                    }
                    EventType.SdkWorkMode -> {
                        postWorkMode(parseWorkMode(intent))
                    }
                    else -> {}
                }

            } catch (ex: Exception) {
            }
        }
    }

    private fun parseWorkMode(intent: Intent): SdkWorkMode {
        // A missing extra defaults to SdkWorkMode.Unknown.code, which is then decoded by
        // SdkWorkMode.fromCode.
        return SdkWorkMode.fromCode(intent.getIntExtra(SDK_WORK_MODE, SdkWorkMode.Unknown.code))
    }

    private fun parseEventType(intent: Intent): EventType {
        // An intent without the extra yields -1, which decodes to Unknown.
        return EventType.fromCode(intent.getIntExtra(EVENT_TYPE, EventType.Unknown.code))
    }

    private fun setUserConsentShow(context: Context) {
        // Saves true for this consent event. Receiving the event again simply saves true again.
        context.repository().userConsent().save(ConsentEvent.UserConsentShow, true)
    }

    private fun setUserConsentAllow(context: Context) {
        context.repository().userConsent().save(ConsentEvent.UserConsentAllow, true)
    }

    // The work mode is applied on the main thread
    private fun postWorkMode(sdkWorkMode: SdkWorkMode) {
        // The post queues the save and returns at once, so the background task does not wait for
        // it.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            SdkWorkMode.save(sdkWorkMode)
        }

    }

    companion object Broadcaster {

        /**
         * The senders and the parse methods share these keys, so changing a key here changes both
         * sides together.
         */
        private const val EVENT_TYPE: String = "eventType"
        private const val SDK_WORK_MODE: String = "sdkWorkMode"
        private const val HEARTBEAT_RECEIVER_SUFFIX: String = ".zalrobex.weplansdk.heartbeatReceiver"

        private fun createIntent(context: Context): Intent {
            // The action is the app's package name plus the suffix, so package "a.b" yields
            // "a.b.zalrobex.weplansdk.heartbeatReceiver".
            return Intent(context, HeartbeatReceiver::class.java).setAction("${context.applicationInfo.packageName}${HEARTBEAT_RECEIVER_SUFFIX}")
        }

        fun sendUserConsentShow(context: Context) {
            val broadcastIntent = createIntent(context).apply {
                // Setting the package restricts delivery to components of this same app.
                `package` = context.packageName
                putExtra(EVENT_TYPE, EventType.UserConsentShow.code)
            }
            context.sendBroadcast(broadcastIntent)
        }

        fun sendUserConsentShowRetry(context: Context) {
            val broadcastIntent = createIntent(context).apply {
                `package` = context.packageName
                putExtra(EVENT_TYPE, EventType.UserConsentShow.code)
            }
            context.sendBroadcast(broadcastIntent)
        }

        fun sendHeartbeat(context: Context) {
            val broadcastIntent = createIntent(context).apply {
                `package` = context.packageName
                putExtra(EVENT_TYPE, EventType.Heartbeat.code)
            }
            context.sendBroadcast(broadcastIntent)
        }

        fun sendWorkMode(context: Context, sdkWorkMode: SdkWorkMode) {
            val broadcastIntent = createIntent(context).apply {
                `package` = context.packageName
                putExtra(EVENT_TYPE, EventType.SdkWorkMode.code)
                // The second extra carries the mode code, which parseWorkMode reads back on the
                // receiving side.
                putExtra(SDK_WORK_MODE, sdkWorkMode.code)
            }
            context.sendBroadcast(broadcastIntent)
        }

    }

}
