package com.obrazo.sdk.speedtestvideo

/**
 * Contains the whole Video test result (if successful)
 *
 * It is immutable and can be safely passed around or shared between threads
 */
data class VideoTestCombinedResult(
  val videoTestResult: VideoTestResult?,
) {

  companion object {
    /**
     * Shared value for a run that has no video test result.
     */
    val EMPTY = VideoTestCombinedResult(null)
  }
}
