package com.tordato.countryradios.common

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.SnackbarDialogFragment
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Auto-plays the first station of the country top list on first usage, and asks the user
 * through a snackbar dialog about stations that should not be auto-played.
 *
 * See [awaitAndAutoplay] for the flow.
 */
object TopStationsAutoplay {
    internal const val DIALOG_REQUEST_KEY = "SnackbarDialogFragment.RESULT"

    internal data class HomeTopStationsAutoplayState(
        val dispatchedInMemory: Boolean = false,
    )

    internal suspend fun awaitAndAutoplay(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        usageTracker: UsageTracker,
        viewModel: MainViewModel,
        requestType: String?,
        list: List<Playable2>,
        state: HomeTopStationsAutoplayState,
    ): HomeTopStationsAutoplayState {
        /**
         * Checked before waiting for resume so ineligible screens never suspend here.
         */
        if (!canAutoplay(context, usageTracker, requestType, state.dispatchedInMemory)) {
            return state
        }

        /**
         * An empty list returns the state unchanged, so a later call with a filled list can still
         * autoplay.
         */
        val firstStation = list.firstOrNull() ?: return state
        // Wait until the screen is resumed before starting playback.
        lifecycleOwner.withResumed { }

        return applyAutoplay(
            context = context,
            usageTracker = usageTracker,
            viewModel = viewModel,
            requestType = requestType,
            station = firstStation,
            state = state,
        )
    }

    private suspend fun applyAutoplay(
        context: Context,
        usageTracker: UsageTracker,
        viewModel: MainViewModel,
        requestType: String?,
        station: Playable2,
        state: HomeTopStationsAutoplayState,
    ): HomeTopStationsAutoplayState {
        // The wait for resume can suspend for a long time, so the persisted flag and usage count
        // are read again here instead of trusting the check made before it.
        if (!canAutoplay(context, usageTracker, requestType, state.dispatchedInMemory)) {
            return state
        }

        // The flag is written before playback is posted, so any later checkFirstUsage returns
        // false even if the caller drops the returned state.
        showAutoplayToast(context)
        viewModel.postAutoPlay(station, 0.5f)

        // The caller must pass this state back in; only then does the next call stop at the
        // in-memory check without reading prefs.
        return state.copy(dispatchedInMemory = true)
    }

    private fun isCountryTopKey(requestType: String?): Boolean =
        requestType == "REGIONAL_APP_COUNTRY_TOP" ||
            requestType == "COUNTRY_TOP"

    /**
     * Persists the flag under [R.string.z0] in [PrefsHelper], marking the autoplay as done
     * for this install.
     */
    internal fun showAutoplayToast(context: Context) {
        PrefsHelper.setBoolean(context, R.string.z0, true)
    }

    /**
     * Shows a dialog about the station and asks for confirmation.
     * If the user confirms, onConfirm() is called with the radio.
     *
     * @param showBlockAutoplayThreshold Set of counts at which the dialog may be shown; compared with [UsageTracker.skipCount].
     * @return true if the dialog was shown, false otherwise
     */
    internal suspend fun showAutoplaySnackbar(
        context: Context,
        usageTracker: UsageTracker,
        station: Playable2,
        showBlockAutoplayThreshold: Set<Int>,
        lifecycleOwner: LifecycleOwner,
        fragmentManager: FragmentManager,
        onConfirm: (Radio) -> Unit,
    ): Boolean {
        // Playables that are not a Radio never get the dialog.
        val radio = station as? Radio ?: return false
        if (!isBlockedByRepository(usageTracker, radio, showBlockAutoplayThreshold)) return false
        // Register listener per call so it's scoped to this method's lifecycleOwner and fragmentManager.
        fragmentManager.setFragmentResultListener(DIALOG_REQUEST_KEY, lifecycleOwner) { _, bundle ->
            fragmentManager.clearFragmentResultListener(DIALOG_REQUEST_KEY)
            // The listener removed itself just above, so onConfirm runs at most once per shown
            // dialog.
            if (SnackbarDialogFragment.isConfirmed(bundle)) {
                onConfirm(radio)
            }
        }
        val message = context.getString(R.string.o, radio.title)
        val confirmText = context.getString(R.string.R)
        val cancelText = context.getString(R.string.Q)
        val dialogShown = SnackbarDialogFragment.show(fragmentManager, message, confirmText, cancelText)
        // Without this, the listener would stay registered and could call onConfirm for a dialog
        // that was never shown.
        if (!dialogShown) {
            fragmentManager.clearFragmentResultListener(DIALOG_REQUEST_KEY)
        }
        return dialogShown
    }

    /**
     * True when the usage count is at most 1 and the autoplay flag has not been
     * persisted yet. The pref read runs on [Dispatchers.IO].
     */
    private suspend fun checkFirstUsage(context: Context, usageTracker: UsageTracker): Boolean {
        // Both 0 and 1 count as first usage.
        val isFirstUsage = usageTracker.skipCount <= 1

        val alreadyShown = withContext(Dispatchers.IO) {
            PrefsHelper.getBoolean(context, R.string.z0, false)
        }

        return isFirstUsage && !alreadyShown
    }

    /**
     * Checks if autoplay can proceed.
     *
     * @param requestType The type of request (must be a country-specific key).
     * @param didAutoPlay The flag indicating if this activity already dispatched an autoplay
     *        in memory (set in [applyAutoplay]; non-persisted).
     * @return true if autoplay can proceed, false otherwise.
     */
    private suspend fun canAutoplay(
        context: Context,
        usageTracker: UsageTracker,
        requestType: String?,
        didAutoPlay: Boolean,
    ): Boolean {
        // The in-memory flag and key are tested first so the IO pref read only runs when they
        // pass.
        if (didAutoPlay) return false
        if (!isCountryTopKey(requestType)) return false
        return checkFirstUsage(context, usageTracker)
    }

    /**
     * Returns true when the current usage count is in [showBlockAutoplayThreshold] and
     * [UserDataRepository.isSelected] is false for the radio. The repository read runs on
     * [Dispatchers.IO].
     */
    private suspend fun isBlockedByRepository(
        usageTracker: UsageTracker,
        station: Playable2,
        showBlockAutoplayThreshold: Set<Int>,
    ): Boolean {
        val radio = station as? Radio ?: return false
        val count = usageTracker.skipCount
        // The set is checked before the IO read; an empty set never blocks.
        if (!showBlockAutoplayThreshold.contains(count)) {
            return false
        }
        val isSelected = withContext(Dispatchers.IO) {
            UserDataRepository().isSelected(radio)
        }

        return !isSelected
    }
}
