package io.vallelin.locs.initialize.pl

import android.content.Context
import io.vallelin.locs.utils.ReflectionHelper
import timber.log.Timber as XLog

object PlHelper {

  /**
   *
   * Initialize the pl module through reflection.
   * @param context [Context], the context.
   */
    fun initializePl(context: Context) {
      // Catching Throwable means a missing or failing pl module never propagates to the caller;
      // the failure is only logged as a warning.
      try {
        ReflectionHelper.initialize(context,
            "io.vallelin.pl.init.PlcedInitializationHelper#initialize")
      } catch (e: Throwable) {
        XLog.Forest.w(e)
      }
    }

  /**
   *
   * Deactivate the pl module through reflection.
   * @param context [Context], the context.
   */
    fun deactivatePl(context: Context) {
      try {
        ReflectionHelper.deactivate(context,
            "io.vallelin.pl.init.PlcedInitializationHelper#deactivate")
      } catch (e: Throwable) {
        XLog.Forest.w(e)
      }
    }
}
