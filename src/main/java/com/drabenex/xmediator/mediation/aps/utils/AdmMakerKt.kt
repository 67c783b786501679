/*
 * Lets any string map build its bid map by wrapping it in AdmMaker.
 */
@file:JvmName("AdmMakerKt")

package com.drabenex.xmediator.mediation.aps.utils

fun Map<String, String>.buildBidMap(): Map<String, String> = AdmMaker(this).buildBidMap()
