/*
 * Empty internal type; its companion object can host extension members.
 */
package com.obrazo.sdk.speedtestvideo

internal interface SpeedtestVideoPlayer {

  companion object
}
