/*
 * Holds the measurements of one video test for a single asset URL. Every other field is a var with
 * a zero, empty or null default, so callers fill in values after the object is built.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.AssetUrl

/**
 * As a data class with var fields, its equals and hashCode follow the current values, so changing
 * an instance that is stored in a hash set or used as a map key breaks later lookups.
 */
data class VideoTestData(
  val assetUrl: AssetUrl,
  var colo: String? = null,
  var dnsLookupStartTimeMs: Long = 0L,
  var dnsLookupTimeMs: Long = 0L,
  var hostAddress: String? = null,
  var startTimeMs: Long = 0L,
  var endTimeMs: Long = 0L,
  var firstFrameMs: Long? = null,
  var elapsedTimeMs: Long? = null,
  var timeToFirstFrameMs: Long? = null,
  var startBitrate: Int = 0,
  var startRendition: String = "",
  var endBitrate: Int = 0,
  var endRendition: String = "",
  var renditionShifts: Int = 0,
  var meanBitrate: Int? = 0,
  var expectedMaxRenditionBitrate: Int = 0,
  var renditionTimeTotals: Map<String, Long> = LinkedHashMap(),
  var stallMs: Long = 0,
  var stallRatio: Float? = null,
  var stallPercentage: Float? = null,
  var playerResolutionHeight: Int = 0,
  var playerResolutionWidth: Int = 0,
  var maximumRendition: String = "",
  var maximumRenditionBitrate: Int = 0,
  var mostCommonRendition: String = "",
  var mostCommonRenditionBitrate: Int = 0,
  var timeout: Timeout? = null,
  var playerEvents: List<Any> = ArrayList(),
  var testSuiteEvents:  List<Any> = ArrayList(),
  var meanIndicatedBitrate: Int = 0
) {

}
