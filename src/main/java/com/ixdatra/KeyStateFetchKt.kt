/*
 * Fetches key state for an asset key, returning any failure as a Result.
 */
package com.ixdatra

import android.content.Context

internal suspend fun ConsentService.fetchKeyState(context: Context, assetKey: String) =
  runCatching {
    keyState.getKeyState(DataRequestBuilder.load(context, assetKey)).deferredUnwrap()
  }
