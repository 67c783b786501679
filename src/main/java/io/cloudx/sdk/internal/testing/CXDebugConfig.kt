package io.cloudx.sdk.internal.testing

/**
 * Where the SDK sends its init (config) request: the system property `cloudx.init.url` (a server
 * on this machine, e.g. the local replacement in stubs/); without it no server is set and
 * initialisation fails. It can be replaced at run time.
 */
internal object CXDebugConfig {

    data class Server(val url: String)

    @Volatile
    var initServer: Server = Server(System.getProperty("cloudx.init.url").orEmpty())
}
