/*
 * Holds one DNS measurement: elapsed time, -1 when unset, and an error code.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dns

data class DnsResult(var time: Long = -1, var errorCode: Int = 0)
