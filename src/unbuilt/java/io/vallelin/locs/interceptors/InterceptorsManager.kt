package io.vallelin.locs.interceptors

import android.content.Context
import android.net.ConnectivityManager
import androidx.core.net.ConnectivityManagerCompat
import okhttp3.Interceptor

/**
 * Manages custom [Interceptor] implementations.
 */
object InterceptorsManager {

  /**
   * [apiCallEntityInterceptor] lazy initialized property of an [ApiCallEntityInterceptor].
   */
  val apiCallEntityInterceptor: ApiCallEntityInterceptor by lazy {
    // Kotlin's lazy defaults to synchronized, so one shared instance is created on first access.
    ApiCallEntityInterceptor()
  }

  /**
   * [gzipRequestInterceptor] lazy initialized property of an [GzipRequestInterceptor].
   */
  val gzipRequestInterceptor: GzipRequestInterceptor by lazy {
    GzipRequestInterceptor()
  }

  /**
   * [interceptors] lazy initialized property of a [List]<[Interceptor]> implementations.
   */
  val interceptors: List<Interceptor> by lazy {
    // Only the API call interceptor is listed here; gzipRequestInterceptor is created only when
    // accessed directly.
    listOf(
        apiCallEntityInterceptor
    )
  }

  /**
   * Whether the active network is metered.
   */
  internal fun isActiveNetworkMetered(context: Context): Boolean {
    val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // The compat helper keeps this call working across platform versions.
    return ConnectivityManagerCompat.isActiveNetworkMetered(connManager)
  }
}
