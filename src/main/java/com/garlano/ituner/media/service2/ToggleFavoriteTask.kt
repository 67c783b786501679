/*
 * Sends the new favorite value back through the caller's ResultReceiver in a one-entry Bundle,
 * with result code 0.
 */
package com.garlano.ituner.media.service2

import android.os.Bundle
import android.os.ResultReceiver

class ToggleFavoriteTask(private val cb: ResultReceiver, private val newValue: Boolean) {
  fun run() {
    val bundle = Bundle(1)
    bundle.putBoolean("COMMAND_VALUE_TOGGLE_FAVORITE", newValue)
    cb.send(0, bundle)
  }
}
