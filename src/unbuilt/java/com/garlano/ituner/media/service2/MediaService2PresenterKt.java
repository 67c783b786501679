/*
 * Holds the presenter's log tag and its coroutine dispatchers: view and native player work run on
 * the main dispatcher, and background work on the IO dispatcher.
 */
package com.garlano.ituner.media.service2;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class MediaService2PresenterKt {
    static final String TAG = MediaService2Presenter.class.getSimpleName();

    static final MainCoroutineDispatcher VIEW_DISPATCHER = Dispatchers.getMain();
    static final CoroutineDispatcher BACKGROUND_DISPATCHER = Dispatchers.getIO();
    static final MainCoroutineDispatcher NATIVE_PLAYER_DISPATCHER = Dispatchers.getMain();
}
