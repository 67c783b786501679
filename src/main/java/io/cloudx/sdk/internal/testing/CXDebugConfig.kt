package io.cloudx.sdk.internal.testing

/**
 * Where the SDK sends its init (config) request. The server is on this machine; its URL is the
 * system property `cloudx.init.url` when set, else the local default, and can be replaced at run time.
 */
internal object CXDebugConfig {

    data class Server(val url: String)

    @Volatile
    var initServer: Server = Server(System.getProperty("cloudx.init.url") ?: "http://127.0.0.1:8090/sdk/init")
}
