/*
 * Declares the log tag constant, visible only inside this file.
 */
package com.garlano.ituner.media.player.cast

private const val TAG = "GoogleCastPlayerAdapter"
