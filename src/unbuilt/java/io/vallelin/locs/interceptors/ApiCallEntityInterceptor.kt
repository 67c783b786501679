/*
 * Inside the block given to ThreadUtils.execute, the interceptor stores one ApiCallEntity row per
 * request through the DbHelper DAO. Each row holds the URL, the current time in milliseconds and
 * two byte counts. The request is then forwarded unchanged.
 */
package io.vallelin.locs.interceptors

import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.utils.DbHelper
import io.vallelin.locs.utils.ThreadUtils
import io.vallelin.persistence.db.entity.ApiCallEntity
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Calendar

class ApiCallEntityInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        ThreadUtils.execute {
            val applicationContext = ContextProvider.getApplicationContext()

            val request = chain.request()
            val requestBody = request.body()

            var sentBytes = 0L
            var receivedBytes = 0L


            // With no body, both counts stay 0. contentLength can be -1 for bodies of unknown
            // length, such as gzip's wrapper.
            requestBody?.let {
                if (InterceptorsManager.isActiveNetworkMetered(applicationContext)) {
                    sentBytes = it.contentLength()
                }else {
                    receivedBytes = it.contentLength()
                }
            }

            DbHelper.getInstance(applicationContext).apiCallDao().insert(
                    ApiCallEntity(
                            request.url().toString(),
                            Calendar.getInstance().timeInMillis,
                            sentBytes,
                            receivedBytes
                    )
            )
        }

        return chain.proceed(chain.request())
    }
}
