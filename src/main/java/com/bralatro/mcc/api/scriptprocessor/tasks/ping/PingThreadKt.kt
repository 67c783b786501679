/*
 * Declares a file-level ping time that each PingThread run resets to -1.
 */
@file:JvmName("PingThreadKt")

package com.bralatro.mcc.api.scriptprocessor.tasks.ping

var sharedPingTime = -1L
