package io.cloudx.sdk.internal.state

/** A place outside the app's own storage that keeps the install id across reinstalls. */
interface InstallIdStore {
    suspend fun retrieve(): String?
    suspend fun store(value: String)
}
