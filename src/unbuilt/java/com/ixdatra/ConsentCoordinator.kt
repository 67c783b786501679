/*
 * Shows a consent dialog after loading consent settings away from the main thread, and lets only
 * one request or dialog be active at a time. requestConsent launches a coroutine on a main-thread
 * scope. That coroutine fetches the settings on the IO dispatcher, checks the allow, deny and
 * message texts, and then builds a new dialog. The dialog takes whatever dismiss listener and
 * cancelable flag are stored at that moment.
 */
package com.ixdatra

import android.content.Context
import android.content.DialogInterface
import com.ixdatra.consent.models.ConsentSettings
import com.ixdatra.extensions.requireNoneEmpty
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConsentCoordinator(private val context: Context) {
  private var job: Job? = null
  private var dialog: ConsentDialog? = null
  private var dismissListener: ((dialog: DialogInterface?) -> Unit)? = null
  private var cancelable = true

  private val scope by lazy { createDefaultScope() }

  private fun createDefaultScope(): CoroutineScope = MainScope()

  /**
   * While the job is still active or a dialog is showing, requestConsent returns without doing
   * anything.
   */
  private fun isBusy(): Boolean = job?.isActive == true || isDialogShowing()

  private fun isDialogShowing(): Boolean = dialog?.isShowing == true

  private fun notifyDismissed() {
    dismissListener?.invoke(null)
  }

  fun requestConsent() {
    if (isBusy()) return

    // An exception from fetching or checking the settings ends up here, so the listener is told of
    // a dismissal with a null dialog.
    val handler =
        CoroutineExceptionHandler { _, _ ->
          notifyDismissed()
        }

    job =
        scope.launch(handler) {
          // Load the settings on the IO dispatcher.
          val settings = withContext(Dispatchers.IO) { ConsentSettingsFetcher.fetch(context) }

          requireNoneEmpty(settings.allowText, settings.denyText, settings.message)

          showDialog(settings)
        }
  }

  /**
   * The listener and the cancelable flag are only read when a dialog is built, so changing them
   * does not affect a dialog already shown.
   */
  fun setDismissListener(dismissListener: ((dialog: DialogInterface?) -> Unit)?) {
    this.dismissListener = dismissListener
  }

  fun setCancelable(cancelable: Boolean) {
    this.cancelable = cancelable
  }

  private fun showDialog(settings: ConsentSettings) {
    dialog?.dismiss()

    dialog =
        ConsentDialog(context, settings).apply {
          setDismissListener(dismissListener)
          setCancelable(cancelable)
          show()
        }
  }
}
