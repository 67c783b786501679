/*
 * Polls telephony once per second until the coroutine is cancelled, using VoiceCallCollector's
 * members. trueTimeCollector.collect() runs once before the loop. Each tick refreshes callState
 * and networkType, then skips ahead while a pending check holds. Otherwise, once isStarted is set,
 * it updates the call snapshot or saves the call as pending.
 */
package sdk.network

import kotlinx.coroutines.delay
import sdk.data.enums.mobile.NetworkType
import sdk.data.model.voice.CallState

class CallStatePoller(){
    suspend fun runLoop(){
        with(VoiceCallCollector) {
                trueTimeCollector.collect()
                while(true){
                    callState = CallState.fromInt(telephonyManager.callState)
                    networkType = NetworkType.fromInt(telephonyManager.voiceNetworkType)
                    // callType is read once so that every check in this tick sees the same value.
                    val callType = callType
                    val wasActive = isInManagedCall
                    val wasInCall = isCallInProgress(callType)
                    if (checkPending(wasInCall,wasActive)) {
                        delay(1000)
                        continue
                    }
                    if (wasInCall && !isStarted) {
                        updateCallType(callType)
                    }
                    if (isStarted) {
                        if (shouldPersist(callType,wasActive)) {
                            updateCallSnapshot()
                            voiceCallSnapshot.duration
                        } else {
                            savePendingCall()
                            setCallPending(wasInCall)
                            voiceCallSnapshot.duration
                        }
                    }
                    delay(1000)
                }
        }
    }
}
