package io.vallelin.locs.contextprovider

import android.content.ContentProvider
import android.content.Context

/**
 * Manually retrieve and persist a [Context] instance.
 */
internal object ContextProvider {

    @Volatile private var context: Context? = null

    /**
     * Throws until one of the init methods has run.
     */
    val applicationContext: Context @Synchronized get() =
        context ?: throw IllegalStateException(
            "You must first call ContextProvider.init(contentProvider: ContentProvider)")

    /**
     * Instantiate [Context].
     *
     * @param contentProvider ContentProvider to extract [Context] from.
     * @return Context.
     */
    @Synchronized fun init(contentProvider: ContentProvider): Context {
        // Throws NullPointerException if the provider has no context yet.
        init(contentProvider.context!!)
        return applicationContext
    }

    /**
     * Instantiate [Context].
     *
     * @param context Context to assign to [context].
     */
    @Synchronized fun init(context: Context) {
        // Only the application context is kept, so the stored reference never pins a passed-in
        // Activity or Service.
        this.context = context.applicationContext
    }

    /**
     * Instantiate [Context] if [context] is null, otherwise don't.
     *
     * @param context Context to assign to [context].
     */
    @Synchronized fun initIfNeeded(context: Context) {
        // Keeps the first stored context. Later calls don't replace it.
        this.context = this.context ?: context.applicationContext
    }


    val isInitialized: Boolean @Synchronized get() = context != null

    val isNotInitialized: Boolean @Synchronized get() = !isInitialized
}
