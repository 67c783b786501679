/*
 * Abstracts text storage with a current entry, a full list, and suspending save and key lookup.
 */
package com.weldedor.android.xmediator.core.internal

internal interface TextStorage {

    val currentSession: String?

    val all: List<String>?

    suspend fun saveAll(sessions: ArrayList<String>): Any?

    suspend fun loadValue(key: String): Any?
}
