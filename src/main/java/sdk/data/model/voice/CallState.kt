/*
 * Lists call states, each with an integer code, and maps integer codes back to states.
 */
package sdk.data.model.voice

enum class CallState(value: Int) {

    CALL_STATE_IDLE(0),
    CALL_STATE_RINGING(1),
    CALL_STATE_OFFHOOK(2),
    CALL_STATE_UNKNOWN(-1);

    companion object {

        /**
         * Convert integer value to CallState enum
         */
        fun fromInt(value: Int): CallState {
            // Any code other than 0, 1 or 2 (for example 5 or -7) gives CALL_STATE_UNKNOWN.
            return when (value) {
                0 -> CALL_STATE_IDLE
                1 -> CALL_STATE_RINGING
                2 -> CALL_STATE_OFFHOOK
                else -> CALL_STATE_UNKNOWN
            }
        }
    }
}
