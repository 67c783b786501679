/*
 * Immutable record of one cached file, with optional etag and lastModified strings.
 */
package com.ixnedor.sdk.internal

data class CachedFileEntry(
    val fileId: String,
    val path: String,
    val sizeBytes: Long,
    val etag: String?,
    val lastModified: String?,
    val lastUsedTimestamp: Long
)
