/*
 * Holds a mutable code and message, and instance() builds a new one with code -1 and an empty
 * message.
 */
package com.pelmeren.traceroute

data class TraceRouteResult(
    var code: Int,
    var message: String
){
    companion object {
        fun instance() = TraceRouteResult(-1, "")
    }
}
