package kotlinx.coroutines.flow.internal

import kotlin.coroutines.Continuation

@JvmField val EMPTY_RESUMES = arrayOfNulls<Continuation<Unit>?>(0)

// showAction, the app's code that was merged into this copy of a kotlinx-coroutines file, is now
// com.tordato.countryradios.base.ui.SnackbarHelper.showAction.
