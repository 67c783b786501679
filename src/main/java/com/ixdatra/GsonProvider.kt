/*
 * Lazily builds two Gson instances: dateGson reads and writes dates with a millisecond,
 * zone-offset pattern, and prettyGson pretty-prints without HTML escaping.
 */
package com.ixdatra

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal val dateGson: Gson by lazy { createDateGson() }
internal val prettyGson: Gson by lazy { createPrettyGson() }

private fun createDateGson() = GsonBuilder()
  .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
  .create()

private fun createPrettyGson() = GsonBuilder()
  .disableHtmlEscaping()
  .setPrettyPrinting()
  .create()
