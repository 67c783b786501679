package com.ixdatra

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Initialises the Ixdatra core SDK with the application context when the
 * provider is created, which Android does before `Application.onCreate()`.
 * All data operations are no-ops.
 */
class InitializationProvider : ContentProvider() {

  /**
   * Passes the application context rather than the provider's own. A null context skips
   * initialization without error, and true reports that the provider loaded.
   */
  override fun onCreate(): Boolean {
    context?.applicationContext?.let { initialize(it) }
    return true
  }

  override fun query(
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    sortOrder: String?,
  ): Cursor? = null

  override fun getType(uri: Uri): String? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = null

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

  override fun update(
    uri: Uri,
    values: ContentValues?,
    selection: String?,
    selectionArgs: Array<String>?,
  ): Int = 0
}
