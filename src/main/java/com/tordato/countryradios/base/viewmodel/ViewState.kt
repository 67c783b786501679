package com.tordato.countryradios.base.viewmodel

/**
 * The state of a screen's content, as its view model posts it and its fragment renders it.
 *
 * @param T The type of the content
 */
sealed class ViewState<out T> {

    /** The content is being loaded. */
    object LoadingState : ViewState<Nothing>()

    /** The content has been loaded. */
    data class ContentState<out T>(val data: T) : ViewState<T>()

    /** Loading the content failed with the associated throwable. */
    data class ErrorState(val throwable: Throwable) : ViewState<Nothing>()
}
