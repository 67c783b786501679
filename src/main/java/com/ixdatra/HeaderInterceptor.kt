package com.ixdatra

import okhttp3.Interceptor

/** Tells the backend which SDK version and platform a request comes from. */
internal object HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("X-Ixdatra-Version", Ixdatra.versionName)
                .header("X-Ixdatra-Platform", "android")
                .build()
        )
}
