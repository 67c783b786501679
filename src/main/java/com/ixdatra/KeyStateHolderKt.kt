/*
 * Exposes one ConsentService, created lazily on first access to keyState.
 */
package com.ixdatra

private val keyStateHolder by lazy { createKeyState() }

internal val keyState: ConsentService get() = keyStateHolder

private fun createKeyState(): ConsentService = ApiClient2.create(ConsentService::class)
