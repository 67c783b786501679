/*
 * Names the coroutine dispatchers: view work runs on the main thread and background work on the IO
 * pool.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

private const val TAG = "MediaService2Presenter"

internal val VIEW_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main

internal val BACKGROUND_DISPATCHER: CoroutineDispatcher = Dispatchers.IO

/**
 * The same object as VIEW_DISPATCHER, so native player calls also run on the main thread.
 */
internal val NATIVE_PLAYER_DISPATCHER = VIEW_DISPATCHER
