/*
 * Acts as an RxJava plugin error consumer. Each non-null error goes through XLogger.println and is
 * then passed to an earlier handler, if one exists and is not another instance of this class.
 * Anything that handler throws is caught and dropped, so the error stops here.
 */
package io.vallelin.xlog

import android.util.Log
import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.utils.RxJavaPluginsHelper
import io.reactivex.functions.Consumer

class ValleLinRxJavaPluginsErrorHandler(val configSettings: ConfigSettings,
                                     val existingErrorHandler: Consumer<in Throwable>? =
                                             RxJavaPluginsHelper.getNonValleLinErrorHandler()): Consumer<Throwable> {

    override fun accept(exception: Throwable?) {

        exception?.let {

            XLogger.println(Log.ERROR, "XLog Swallowing: ", exception.localizedMessage)

            try {

                // Instances of this class are skipped, so an error is not handed on to another
                // handler of the same kind.
                if (existingErrorHandler != null &&
                        existingErrorHandler !is ValleLinRxJavaPluginsErrorHandler) {
                    existingErrorHandler.accept(exception)
                }

            } catch (unknownError: Throwable) {
                //Do nothing
            }
        }
    }
}
