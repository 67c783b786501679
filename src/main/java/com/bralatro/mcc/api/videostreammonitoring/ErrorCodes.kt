package com.bralatro.mcc.api.videostreammonitoring

import androidx.annotation.Keep

/**
 * The session is closed because the session was closed by user command
 */
@Keep
val PLAYER_CLOSE_REASON_QUIT = 0x0001

/**
 * The session is closed because a network error occurred
 */
val PLAYER_CLOSE_REASON_NETWORK_ERROR = 0x0003

/**
 * The session is closed for other reasons (e.g. unknown/unspecified etc.)
 */
val PLAYER_CLOSE_REASON_OTHER = 0x0004
