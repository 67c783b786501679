/*
 * Reports whether androidx AppComponentFactory can be loaded; any failure while loading yields
 * false.
 */
package com.ixdatra

internal object AppComponentFactoryCheck {
  @SuppressWarnings("SwallowedException")
  fun hasAppComponentFactory(): Boolean =
    runCatching {
      Class.forName("androidx.core.app.AppComponentFactory")
      true
    }.getOrElse { false }
}
