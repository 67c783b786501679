/*
 * Builds a settings screen from an XML preference resource passed as a fragment argument, fills
 * list preferences at runtime with countries, radios and equalizer presets, and reacts to edits of
 * the stored values. Lifecycle drives everything: onCreatePreferences inflates and trims the
 * screen once; onStart connects the media browser, installs summary providers, repopulates the
 * lists and subscribes to broadcast and purchase events; onResume starts listening for preference
 * changes and refreshes alarm, sleep timer and battery state; onStop and onPause undo those
 * subscriptions. Alarm keys reschedule the alarm, sleep timer keys reload the custom widget, and
 * taps on specific keys start purchase, consent or battery settings flows. Custom preference types
 * get their own dialog fragments, and the alarm and sleep timer both fall back to a permission
 * dialog when exact alarms cannot be scheduled.
 */
package com.tordato.countryradios.screens.preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.audiofx.Equalizer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View

import androidx.annotation.XmlRes
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference

import com.garlano.android.getWeak
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.application.activities.ConsentActivity
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.preference.ExpandableListPreference
import com.garlano.ituner.preference.ExpandableListPreferenceDialog
import com.garlano.ituner.preference.ImageListPreference
import com.garlano.ituner.preference.ImageListPreferenceDialog
import com.garlano.ituner.preference.NumberPickerPreference
import com.garlano.ituner.preference.NumberPickerPreferenceDialog
import com.garlano.ituner.preference.SupportPreference
import com.garlano.ituner.preference.SupportPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.TimePreference
import com.garlano.ituner.preference.TimePreferenceDialog
import com.garlano.ituner.preference.WebViewPreference
import com.garlano.ituner.preference.WebViewPreferenceDialogFragmentCompat
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.model.UserSelectableHolder
import com.garlano.ituner.usecases.playables.GetLastHeardStationUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.utils.AlarmNotificationHelper
import com.garlano.ituner.utils.NightModeUtils
import com.garlano.ituner.utils.UserSleepTimerUseCase
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.preference.alarm.TimePickerDialogFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerDurationDialogFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreferenceDialogFragment
import com.tordato.countryradios.repositories.battery.BatteryOptimizationHelper
import com.tordato.radios.gb.R
import com.tordato.utils.dialogs.MessageDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Listens to shared preference edits, which is how values chosen in the preference dialogs reach
 * this screen, and implements MessageDialog.Listener to receive the confirm button of the
 * exact-alarm permission dialog.
 */
class PreferencesFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener,
    MessageDialog.Listener {

    companion object Companion {
        private const val ARG_PREFERENCES_RES = "ARG_PREFERENCES_RES"

        /**
         * Every preference dialog is shown under this one tag on parentFragmentManager.
         */
        private const val PREFERENCE_FRAGMENT_TAG = "preference.dialog"
        /**
         * Separate tag so onDialogConfirmed can tell the permission dialog apart from any other
         * message dialog.
         */
        private const val PREFERENCE_PERMISSION_ALARM_FRAGMENT_TAG =
            "preference.dialog.permission.alarm"

        /**
         * The resource id goes into the arguments bundle so it survives the framework recreating
         * the fragment; preferencesXml reads it back with requireArguments, so a fragment built
         * without this factory fails when it inflates.
         */
        fun newInstance(@XmlRes contentResource: Int): PreferencesFragment {
            val fragment = PreferencesFragment()

            val args = Bundle()
            args.putInt(ARG_PREFERENCES_RES, contentResource)
            fragment.arguments = args

            return fragment
        }
    }

    private val batteryRestrictions = BatteryOptimizationHelper
    /**
     * Lazy so the application singleton is only looked up on first use, not at construction.
     */
    private val analyticsManager: AnalyticsManager by lazy { MyApplication.getInstance().analyticsManager }
    private val billingModule: BillingManager by lazy { MyApplication.getInstance().billingModule }

    /**
     * Assigned in onViewCreated; onStart, onStop and startSleepTimer all read it, so they depend
     * on the view having been created first.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    /**
     * The callback is reposted to the main looper so that the version and equalizer preferences,
     * which remove or rewrite entries on the screen, are changed on the UI thread whatever thread
     * the billing manager calls from.
     */
    private val purchaseListener = object : BillingManager.PurchaseListener {
        override fun onPurchaseUpdated(sku: SkuPrice?, isInAppPurchase: Boolean) {
            Handler(Looper.getMainLooper()).post {
                setupVersionPreference()
                setupEqualizerSetting()
            }
        }
    }

    /**
     * Only the user-selection update action is handled; it rebuilds the alarm and sleep timer
     * radio lists because favorites and recents feed both of them.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> setupAllRadioPreferences()
            }
        }
    }

    @get:XmlRes
    private val preferencesXml: Int
        get() = requireArguments().getInt(ARG_PREFERENCES_RES)

    /// Lifecycle & Layout

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflation goes through setPreferenceScreen below, so icon space is stripped before any
        // of the setup calls that follow run.
        addPreferencesFromResource(preferencesXml)

        // These two also run in onStart and on purchase updates; both remove preferences when
        // their condition holds, so a repeat call finds the preference gone and leaves the screen
        // alone.
        setupVersionPreference()
        setupEqualizerSetting()
        // Runs only here, so a change in the remote clock-mode flag only shows when the screen is
        // rebuilt.
        setupClockMode()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(R.color.v_best_color_background)

        // The listener reaches the fragment only through a weak reference, so the connection does
        // not keep a destroyed fragment alive.
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java)
            .apply {
                val listener = MediaSessionListener(this@PreferencesFragment.getWeak())
                setConnectionListener(listener)
                addMediaControllerListener(listener)
            }
    }

    override fun onStart() {
        super.onStart()
        // Paired with disconnect in onStop, so the media controller is only available while the
        // fragment is started.
        mediaBrowserConnection.connect()
        // Summary providers are installed before setupAllPreferences refills the radio lists, so
        // the summaries read the current stored ids.
        configureSummaryProviders()
        setupAllPreferences()

        // Paired with unregisterReceiver in onStop; list rebuilds from this broadcast therefore
        // only happen while the screen is started.
        EventsHelper.registerReceiver(
            context, eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
        )

        billingModule.addListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(context, eventsReceiver)
        billingModule.removeListener(purchaseListener)
    }

    override fun onResume() {
        // Registered in onResume and removed in onPause, so edits made while paused are not seen
        // here; the refresh calls below catch up on alarm, timer and battery state changed
        // elsewhere.
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)

        verifyAlarmWasDisabled()
        // Only the running-timer state is reloaded on resume; the duration is reloaded when its
        // own key changes.
        updateNewSleepTimerPreference(timerProperties = true)
        setupBatteryRestrictionsSetting()

        super.onResume()
    }

    override fun onPause() {
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    /// API Call Listeners

    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen?) {
        // addPreferencesFromResource hands the inflated screen to this method, so hiding icons
        // here covers the whole tree before the base class binds it.
        if (preferenceScreen != null) {
            hideAllPreferenceIcons(preferenceScreen)
        }
        super.setPreferenceScreen(preferenceScreen)
    }

    /**
     * Recurses into nested groups so every preference at any depth loses its reserved icon space
     * and the left indent with it.
     */
    private fun hideAllPreferenceIcons(preferenceGroup: PreferenceGroup) {
        for (i in 0 until preferenceGroup.preferenceCount) {
            val preference = preferenceGroup.getPreference(i)
            preference.isIconSpaceReserved = false
            if (preference is PreferenceGroup) {
                hideAllPreferenceIcons(preference)
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Edits can arrive while the fragment is detaching; getString needs an attached context,
        // so the handler stops early then.
        if (!isAdded) return

        // Keys are resolved from string resources on each call because the when branches below
        // compare against them.
        val alarmKey = getString(R.string.pref_key_alarm)
        val alarmDaysKey = getString(R.string.pref_key_alarm_days)
        val alarmTimeKey = getString(R.string.pref_key_alarm_time)
        val alarmRadioKey = getString(R.string.pref_key_alarm_radio)
        val sleepTimerDurationKey = getString(R.string.pref_key_sleep_timer_duration)
        val sleepTimerStartedKey = getString(R.string.pref_key_sleep_timer_started_timestamp)

        when (key) {
            // A default country change needs no action on this screen.
            getString(R.string.pref_key_default_country) -> {
            }

            // A new duration only refreshes the duration shown by the sleep timer widget.
            sleepTimerDurationKey -> {
                updateNewSleepTimerPreference(
                    durationProperty = true,
                    timerProperties = false
                )
            }

            // A new start timestamp only refreshes the running state of the sleep timer widget.
            sleepTimerStartedKey -> {
                updateNewSleepTimerPreference(
                    durationProperty = false,
                    timerProperties = true
                )
            }

            // All four alarm keys reschedule through updateAlarm; only the on/off key also toggles
            // the radio picker, and only the time key reloads the time shown on the widget.
            alarmKey, alarmDaysKey, alarmTimeKey, alarmRadioKey -> {
                when (key) {
                    alarmKey -> updateAlarmSubPreferences()
                    alarmTimeKey -> updateNewAlarmPreference(shouldUpdate = true)
                }
                updateAlarm()

                // The usage event is sent only when the alarm is switched on, not when it is
                // switched off or when its days, time or radio are edited.
                if (key == alarmKey
                    && sharedPreferences.getBoolean(alarmKey, false)
                ) {
                    analyticsManager.trackEvent(AnalyticsEvent.UsedAlarm)
                }
            }

            getString(R.string.pref_key_eq) -> {
                // Only the preset index is stored here; other components learn of the change
                // through this event action.
                EventsHelper.sendEvent(
                    context,
                    "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED"
                )
            }

            getString(R.string.pref_key_night_mode) -> {
                NightModeUtils.applyNightMode(requireContext())
            }
            else -> {}
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // A preference without a key is reported as unhandled without calling the base class.
        if (preference.key == null) {
            return false
        }
        when (preference.key) {
            // Nothing happens when the fragment has no activity, because the purchase flow needs
            // one.
            getString(R.string.pref_key_buy_pro) -> activity?.apply {
                PremiumPurchaser.purchaseInApp(billingModule, this, "pro_upgrade")
            }

            getString(R.string.pref_key_consent_sdk) -> showConsentOrPrivacyTerms()

            getString(R.string.pref_key_battery_restriction) -> {
                val context = requireContext()

                batteryRestrictions.openBatteryOptimizationSettings(context)

                // The state is read right after opening the system settings, before the user can
                // act there, so the event reflects the state at the time of the tap.
                if (batteryRestrictions.isBatteryOptimized(context)) {
                    analyticsManager.trackEvent(AnalyticsEvent.BatteryPreferenceClicked)
                }
            }

            getString(R.string.pref_key_clock_mode) -> {
                // The base Preference click handling toggles the switch before this callback runs,
                // so isChecked already holds the new value.
                analyticsManager.trackEvent(AnalyticsEvent.ClockModeChanged((preference as TwoStatePreference).isChecked))
            }
        }

        // The base class still runs for every key, including the ones handled above.
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Picks a dialog by preference type in a fixed order; for number pickers the sleep timer
     * duration key gets its own dialog while every other key gets the generic one.
     */
    @Suppress("IfThenToElvis")
    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Try if the preference is one of our custom preferences
        val dialogFragment =
            if (preference is ExpandableListPreference) {
                ExpandableListPreferenceDialog
                    .newInstance(preference.key, R.drawable.icon_stations_alternative_daynight)
            } else if (preference is TimePreference) {
                TimePreferenceDialog.newInstance(preference.key)
            } else if (preference is NumberPickerPreference) {
                when (preference.key) {
                    getString(R.string.pref_key_sleep_timer_duration) ->
                        SleepTimerPreferenceDialogFragment.newInstance(preference.key)

                    else ->
                        NumberPickerPreferenceDialog.newInstance(preference.key)
                }
            } else if (preference is ImageListPreference) {
                ImageListPreferenceDialog.newInstance(preference.key)
            } else if (preference is SupportPreference) {
                SupportPreferenceDialogFragmentCompat.newInstance(preference.key)
            } else {
                if (preference is WebViewPreference) {
                    WebViewPreferenceDialogFragmentCompat.newInstance(preference.key)
                } else {
                    null
                }
            }

        // If it was one of our custom Preferences, show its dialog
        if (dialogFragment != null) {
            // The target fragment link lets the dialog reach back to this fragment, as androidx
            // preference dialogs expect.
            dialogFragment.setTargetFragment(this, 0)
            // Uses parentFragmentManager with the shared dialog tag; types not matched above fall
            // through to the base class instead.
            dialogFragment.show(parentFragmentManager, PREFERENCE_FRAGMENT_TAG)
        } else {
            // Could not be handled here. Try with the super method.
            super.onDisplayPreferenceDialog(preference)
        }
    }

    /// Setup Preferences

    private fun setupAllPreferences() {
        // The widgets get their listeners first, then the radio, country, version and equalizer
        // lists are filled; each step returns early when its preference is absent from this
        // screen.
        setupNewAlarmPreference()
        setupNewSleepTimerPreference()
        setupAllRadioPreferences()
        setupDefaultCountryPreference()
        setupVersionPreference()
        setupEqualizerSetting()
    }

    private fun setupNewAlarmPreference() {
        if (!isAdded) return

        val alarmPref =
            findPreference<AlarmPreference?>(getString(R.string.pref_key_alarm_custom_widget))
                ?: return

        // Tapping the alarm widget opens a time picker seeded with the widget's current time.
        alarmPref.listener = AlarmPreference.AlarmActionListener {
            TimePickerDialogFragment.newInstance(it, alarmPref.time)
                .show(parentFragmentManager, PREFERENCE_FRAGMENT_TAG)
        }

        // The alarm radio picker is only enabled while the alarm itself is on.
        val wasEnabled = alarmPref.isAlarmEnabled()
        findPreference<ExpandableListPreference?>(
            getString(R.string.pref_key_alarm_radio)
        )?.apply {
            isEnabled = wasEnabled
        }
    }

    private fun updateAlarmSubPreferences() {
        val alarmPref =
            findPreference<AlarmPreference?>(getString(R.string.pref_key_alarm_custom_widget))
                ?: return

        // Looked up as a plain Preference because only isEnabled is changed.
        this@PreferencesFragment.findPreference<Preference?>(
            getString(R.string.pref_key_alarm_radio)
        )?.apply {
            isEnabled = alarmPref.isAlarmEnabled()
        }
    }

    private fun updateNewAlarmPreference(@Suppress("SameParameterValue") shouldUpdate: Boolean) {
        // Passing false makes the call a no-op.
        if (!shouldUpdate) {
            return
        }
        val alarmPref =
            findPreference<AlarmPreference?>(getString(R.string.pref_key_alarm_custom_widget))
                ?: return
        alarmPref.reloadAlarmTime()
    }

    /**
     * Both flags default to false, so a call without arguments reloads nothing.
     */
    private fun updateNewSleepTimerPreference(
        @Suppress("SameParameterValue") durationProperty: Boolean = false,
        @Suppress("SameParameterValue") timerProperties: Boolean = false,
    ) {
        val sleepTimerPref =
            findPreference<SleepTimerPreference?>(
                getString(R.string.pref_key_sleep_timer_custom_widget)
            ) ?: return

        if (durationProperty) {
            sleepTimerPref.reloadDuration()
        }

        if (timerProperties) {
            sleepTimerPref.reloadState()
        }
    }

    private fun configureSummaryProviders() {
        findPreference<ExpandableListPreference?>(
            getString(R.string.pref_key_sleep_timer_radio)
        )?.apply {
            // Summary is computed on demand from the stored value: "0" is the last-radio option,
            // anything else is parsed as a radio id and looked up, and an id with no matching
            // radio shows the same last-radio label. For example, a stored "42" whose radio exists
            // shows that radio's name.
            setSummaryProvider {
                val entryValue = storedValue
                if (entryValue == "0") {
                    getString(R.string.TRANS_PREF_ALARM_LAST_RADIO)
                } else {
                    val selectedRadio =
                        Radio.getById(
                            MyApplication.getInstance().daoSession,
                            entryValue.toString().toLong()
                        )

                    selectedRadio?.name ?: getString(R.string.TRANS_PREF_ALARM_LAST_RADIO)
                }
            }
        }

        findPreference<ExpandableListPreference?>(
            getString(R.string.pref_key_alarm_radio)
        )?.apply {
            // Same summary rule as the sleep timer radio, applied to the alarm radio key.
            setSummaryProvider {
                val entryValue = storedValue
                if (entryValue == "0") {
                    getString(R.string.TRANS_PREF_ALARM_LAST_RADIO)
                } else {
                    val selectedRadio =
                        Radio.getById(
                            MyApplication.getInstance().daoSession,
                            entryValue.toString().toLong()
                        )

                    selectedRadio?.name ?: getString(R.string.TRANS_PREF_ALARM_LAST_RADIO)
                }
            }
        }
    }

    private fun setupDefaultCountryPreference() {
        if (!isAdded) return

        val countryPref = findPreference<ImageListPreference?>(
            resources.getString(R.string.pref_key_default_country)
        ) ?: return

        val countries = Country.getVisibleCountries(MyApplication.getInstance().daoSession)
        // With no country list the entries declared in XML are kept.
        if (countries == null) {
            return
        }

        val entries = arrayOfNulls<CharSequence>(countries.size)
        val entryValues = arrayOfNulls<CharSequence>(countries.size)
        val entryImages = arrayOfNulls<CharSequence>(countries.size)

        // Three parallel arrays share one index: display name, country code stored as the value,
        // and flag drawable for the image.
        for (i in countries.indices) {
            entries[i] = countries[i].name2
            entryValues[i] = countries[i].code2
            entryImages[i] = countries[i].flagDrawable
        }

        countryPref.entries = entries
        countryPref.entryValues = entryValues
        countryPref.images = entryImages
    }

    private fun setupAllRadioPreferences() {
        if (!isAdded) return

        val alarmPref = findPreference<ExpandableListPreference?>(
            resources.getString(R.string.pref_key_alarm_radio)
        )
        val sleepTimerPref = findPreference<ExpandableListPreference?>(
            resources.getString(R.string.pref_key_sleep_timer_radio)
        )
        // Returns before touching the repositories when neither radio list is on this screen.
        if (alarmPref == null && sleepTimerPref == null) return

        val dbSession = MyApplication.getInstance().daoSession
        // Favorites and recents are loaded once and shared by both lists; entries whose selectable
        // is not a Radio are dropped.
        val favorites = UserContentRepository().getFavorites().filter { it.selectable is Radio }
        val recents = UserContentRepository().getRecents().filter { it.selectable is Radio }

        if (alarmPref != null) {
            setupAlarmRadio(alarmPref, dbSession, favorites, recents)
        }

        if (sleepTimerPref != null) {
            setupSleepTimerRadio(sleepTimerPref, dbSession, favorites, recents)
        }
    }

    private fun setupAlarmRadio(
        alarmPref: ExpandableListPreference,
        dbSession: DaoSession,
        favorites: List<UserSelectableHolder>,
        recents: List<UserSelectableHolder>,
    ) {
        // The stored value is parsed as an int id, where "0" stands for the last-radio option.
        val lastSelectedId = Integer.parseInt(alarmPref.storedValue.toString())
        // Example: stored 0 with 2 favorites and 3 recents gives size 2+3+0+1 = 6, with slot 0 the
        // last-radio option, slots 1-2 favorites and 3-5 recents; a stored id of 17 gives size 7,
        // with radio 17 pinned in slot 0.
        var addItemSelectLast = 1
        if (lastSelectedId == 0) {
            addItemSelectLast = 0
        }
        val listSize = favorites.size + recents.size + addItemSelectLast + 1
        val entries = arrayOfNulls<CharSequence>(listSize)
        val entryValues = arrayOfNulls<CharSequence>(listSize)
        val entryImages = arrayOfNulls<CharSequence>(listSize)
        val entryGroups = arrayOfNulls<CharSequence>(listSize)
        var counter = 0

        // Pins the current selection at the top with no group label, so it stays listed even if it
        // is no longer a favorite or recent.
        if (addItemSelectLast == 1) {
            val lastSelected = Radio.getById(dbSession, lastSelectedId.toLong())
            if (lastSelected != null) {
                entries[counter] = lastSelected.title
                entryValues[counter] = lastSelected.id.toString()
                entryImages[counter] = lastSelected.imageURL
                entryGroups[counter] = ""
                counter++
            }
        }

        // The "0" value here is the same value the summary provider maps to the last-radio label.
        entries[counter] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
        entryValues[counter] = "0"
        entryImages[counter] = ""
        entryGroups[counter] = ""
        counter++

        val favoritesGroup = getString(R.string.TRANS_HOME_HEADER_FAVORITES)
        for (entity in favorites) {
            val radio = entity.selectable
            entries[counter] = radio.title
            entryValues[counter] = radio.objectId.toString()
            entryImages[counter] = radio.imageURL
            entryGroups[counter] = favoritesGroup
            counter++
        }

        val recentsGroup = getString(R.string.TRANS_HOME_HEADER_RECENTS)
        for (entity in recents) {
            val radio = entity.selectable
            entries[counter] = radio.title
            entryValues[counter] = radio.objectId.toString()
            entryImages[counter] = radio.imageURL
            entryGroups[counter] = recentsGroup
            counter++
        }

        // All four arrays are assigned together so their indexes stay aligned.
        alarmPref.entries = entries
        alarmPref.entryValues = entryValues
        alarmPref.itemImages = entryImages
        alarmPref.itemSubtitles = entryGroups
    }

    /**
     * Builds the same layout as setupAlarmRadio: pinned current radio, last-radio option,
     * favorites, then recents, for the sleep timer radio key.
     */
    private fun setupSleepTimerRadio(
        sleepTimerPref: ExpandableListPreference,
        dbSession: DaoSession,
        favorites: List<UserSelectableHolder>,
        recents: List<UserSelectableHolder>,
    ) {
        // "0" again means the last-radio option and suppresses the pinned first slot.
        val lastSelectedId = Integer.parseInt(sleepTimerPref.storedValue.toString())
        var addItemSelectLast = 1
        if (lastSelectedId == 0) {
            addItemSelectLast = 0
        }
        val listSize = favorites.size + recents.size + addItemSelectLast + 1
        val entries = arrayOfNulls<CharSequence>(listSize)
        val entryValues = arrayOfNulls<CharSequence>(listSize)
        val entryImages = arrayOfNulls<CharSequence>(listSize)
        val entryGroups = arrayOfNulls<CharSequence>(listSize)
        var counter = 0

        // The pinned slot only advances counter when the stored id resolves to a radio.
        if (addItemSelectLast == 1) {
            val lastSelected = Radio.getById(dbSession, lastSelectedId.toLong())
            if (lastSelected != null) {
                entries[counter] = lastSelected.title
                entryValues[counter] = lastSelected.id.toString()
                entryImages[counter] = lastSelected.imageURL
                entryGroups[counter] = ""
                counter++
            }
        }

        entries[counter] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
        entryValues[counter] = "0"
        entryImages[counter] = ""
        entryGroups[counter] = ""
        counter++

        val favoritesGroup = getString(R.string.TRANS_HOME_HEADER_FAVORITES)
        for (entity in favorites) {
            val radio = entity.selectable
            entries[counter] = radio.title
            entryValues[counter] = radio.objectId.toString()
            entryImages[counter] = radio.imageURL
            entryGroups[counter] = favoritesGroup
            counter++
        }

        val recentsGroup = getString(R.string.TRANS_HOME_HEADER_RECENTS)
        for (entity in recents) {
            val radio = entity.selectable
            entries[counter] = radio.title
            entryValues[counter] = radio.objectId.toString()
            entryImages[counter] = radio.imageURL
            entryGroups[counter] = recentsGroup
            counter++
        }

        // Entries, values, images and group subtitles are assigned together so indexes match.
        sleepTimerPref.entries = entries
        sleepTimerPref.entryValues = entryValues
        sleepTimerPref.itemImages = entryImages
        sleepTimerPref.itemSubtitles = entryGroups
    }

    /**
     * Verifies the current preferences value of alarm and it if's enabled, but the
     * bundled alarm was already turned off, updates subsequent dependant preferences
     */
    private fun verifyAlarmWasDisabled() {
        // The stored alarm flag is read through PreferencesHelpers and compared with the checkbox;
        // when the checkbox is on but the stored flag is off, the checkbox is cleared and the
        // radio picker disabled.
        val wasEnabled =
            PreferencesHelpers.getBooleanSetting(requireActivity().application, R.string.pref_key_alarm, false)
        val alarmPref =
            findPreference<CheckBoxPreference?>(getString(R.string.pref_key_alarm))
                ?: return
        if (alarmPref.isChecked && !wasEnabled) {
            alarmPref.isChecked = false
            updateAlarmSubPreferences()
        }
    }

    private fun setupVersionPreference() {
        if (!isAdded) return

        val appVersionPref = findPreference<Preference?>(
            resources.getString(R.string.pref_key_app_version)
        )
        if (appVersionPref != null) {
            // The summary shows the application's version name.
            appVersionPref.summary = MyApplication.getInstance().getVersionName()
        }

        val buyProPref = findPreference<Preference?>(
            resources.getString(R.string.pref_key_buy_pro)
        )

        // The buy entry is removed from the root screen when this condition holds; once removed,
        // later calls find nothing and leave the screen unchanged.
        if (buyProPref != null &&
            (!AppState.isLocked || !billingModule.isUnlocked())
        ) {
            preferenceScreen.removePreference(buyProPref)
        }
    }

    private fun updateAlarm() {
        // Called from the alarm key handler; the widget is asserted non-null because an alarm key
        // only changes when the alarm widget is on screen.
        val context = requireContext()

        val alarmPref =
            findPreference<AlarmPreference>(getString(R.string.pref_key_alarm_custom_widget))!!

        // Without exact-alarm permission an enabled alarm is switched back off and a permission
        // dialog is shown instead of scheduling.
        if (alarmPref.isAlarmEnabled() && !AlarmNotificationHelper.canScheduleExactAlarms(context)) {
            // We immediately disable the setting and let the user know why
            // they are unable to enable it
            alarmPref.setAlarmEnabled(false)
            val fragmentTitle = getString(R.string.TRANS_PREF_ALARM)
            showAlarmPermissionDialog(fragmentTitle)
            return
        }

        // Otherwise scheduling is rebuilt from the stored alarm settings.
        AlarmNotificationHelper.scheduleAlarmFromPrefs(context)
    }

    private fun setupNewSleepTimerPreference() {
        if (!isAdded) return

        val sleepTimerPref =
            findPreference<SleepTimerPreference>(getString(R.string.pref_key_sleep_timer_custom_widget))
                ?: return

        // Wires the widget's actions: picking a duration opens a duration dialog, starting passes
        // stopTime - startTime as the duration (start 1000 and stop 1801000 give 1800000), and
        // stopping cancels the timer through the use case.
        sleepTimerPref.setListener(object : SleepTimerPreference.Listener {
            override fun onDurationSelected(prefKey: String, duration: Int) {
                SleepTimerDurationDialogFragment.newInstance(prefKey, duration)
                    .show(parentFragmentManager, PREFERENCE_FRAGMENT_TAG)
            }

            override fun onTimerStarted(startTime: Long, stopTime: Long) {
                startSleepTimer(sleepTimerPref, stopTime - startTime)
            }

            override fun onTimerStopped() {
                val context = requireContext()
                // The use case gets the same shared preferences this screen reads, so cancelling
                // updates the timer keys this fragment listens to.
                val sharedPreferences = this@PreferencesFragment.preferenceManager.sharedPreferences!!
                UserSleepTimerUseCase.cancelSleepTimer(context, sharedPreferences)
            }
        })
    }

    @Suppress("SameParameterValue")
    private fun setupEqualizerSetting() {
        if (!isAdded) return

        val eqSetting = findPreference<Preference>(getString(R.string.pref_key_eq))

        // When locked, the equalizer entry is removed from the start settings category; when
        // unlocked, its list is filled with device presets.
        if (AppState.isLocked) {
            // Free version can't use equalizer - remove the preference
            val startSettingsCategory = findPreference<PreferenceCategory>(
                getString(R.string.pref_cat_key_start_settings)
            )
            if (eqSetting != null && startSettingsCategory != null) {
                startSettingsCategory.removePreference(eqSetting)
            }
        } else {
            // Paid version can use
            val equalizer = Equalizer(0, 1)
            val nbPresets = equalizer.numberOfPresets

            // One extra slot for "off": with 3 presets the arrays have 4 slots, holding Off/"-1",
            // then names with values "0", "1", "2".
            val entries = arrayOfNulls<CharSequence>(nbPresets.toInt() + 1)
            val entryValues = arrayOfNulls<CharSequence>(nbPresets.toInt() + 1)

            entries[0] = getString(R.string.TRANS_EQUALIZER_OFF)
            entryValues[0] = "-1"

            // Loop index i fills slot i, while the stored value and the preset lookup use i - 1,
            // the equalizer's own preset index.
            for (i in 1..nbPresets) {
                val currentIndex = i - 1
                entries[i] = equalizer.getPresetName(currentIndex.toShort())
                entryValues[i] = "$currentIndex"
            }

            // Entries are only applied when the preference is a ListPreference.
            if (eqSetting is ListPreference) {
                eqSetting.entries = entries
                eqSetting.entryValues = entryValues
            }

            equalizer.setEnabled(false)
        }

    }

    private fun setupClockMode() {
        // Remove the clock mode preference when the remote config disables it
        val clockModePref = findPreference<SwitchPreference>(getString(R.string.pref_key_clock_mode))
            ?: return

        // When remote config enables clock mode the preference is kept as is.
        val isClockPrefAvailable = CountryRadiosApplication.getInstance().uiRemoteConfig.enableClockMode
        if (isClockPrefAvailable) {
            return
        }

        // If the category is missing the clock mode preference stays on screen.
        val miscCategoryPreference = findPreference<PreferenceCategory>("misc_category")

        miscCategoryPreference?.apply {
            removePreference(clockModePref)
        }
    }

    private fun setupBatteryRestrictionsSetting() {
        val batteryPreference = findPreference<Preference>(
            getString(R.string.pref_key_battery_restriction)
        ) ?: return

        // Battery optimization only exists from API 23, so older devices show not restricted and
        // the entry is disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            batteryPreference.setSummary(
                R.string.TRANS_PREF_BATTERY_SETTINGS_NOT_RESTRICTED
            )
            batteryPreference.isEnabled = false
            return
        }
        val notRestrictedRes =
            R.string.TRANS_PREF_BATTERY_SETTINGS_NOT_RESTRICTED

        val context = requireContext()
        // Recomputed on every resume, so returning from the system battery settings updates the
        // summary.
        val summaryRes =
            if (batteryRestrictions.isBatteryOptimized(context)) {
                R.string.TRANS_PREF_BATTERY_SETTINGS_RESTRICTED
            } else {
                notRestrictedRes
            }

        batteryPreference.setSummary(summaryRes)
    }

    private fun showConsentOrPrivacyTerms() {
        // Nothing is shown when the fragment has no activity.
        val context = activity ?: return

        val adsConsent = MyApplication.getInstance().adsConsent
        // Users inside the EEA get the consent activity; everyone else gets the privacy policy
        // directly.
        if (adsConsent.isUserInsideEea()) {
            try {
                startActivity(Intent(context, ConsentActivity::class.java))
            } catch (ex: Exception) {
                Timber.e(ex, "Error while starting ConsentActivity")
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        } else {
            ConsentActivity.showPrivacyPolicy(context)
        }
    }

    private fun startSleepTimer(
        sleepTimerPref: SleepTimerPreference,
        duration: Long,
    ) {
        val context = requireContext()

        // Without exact-alarm permission the timer widget is switched off and the permission
        // dialog shown; no timer is stored.
        if (!AlarmNotificationHelper.canScheduleExactAlarms(context)) {
            sleepTimerPref.setTimerEnabled(false)
            val fragmentTitle = getString(R.string.TRANS_PREF_SLEEP_TIMER)
            showAlarmPermissionDialog(fragmentTitle)
            return
        }

        // With no connected controller playback is skipped, but the timer below is still started.
        val controller = mediaBrowserConnection.mediaController
        controller?.let {
            // Some playable item must be available, so we forcefully retrieve the last used
            // one. If it does not exist, then the user has never played anything, we use
            // the API to retrieve the top item
            GlobalScope.launch(Dispatchers.IO) {
                // Runs on the IO dispatcher: the last heard station, or when none exists the first
                // station returned by the remote top stations request.
                val radio = GetLastHeardStationUseCase() ?: getTopStation()
                controller.transportControls.playFromMediaId(radio.mediaID, null)
            }
        }

        // The timer is stored at once and does not wait for the playback coroutine to finish.
        val sharedPreferences = this@PreferencesFragment.preferenceManager.sharedPreferences!!
        UserSleepTimerUseCase.startSleepTimer(context, sharedPreferences, duration)
    }

    private suspend fun getTopStation(): Radio {
        val topStationsUseCase = GetRemoteTopStationsUseCase(
            MyApplication.getInstance().homeTabsRepository,
            CountryContentRepository()
        )
        // Takes the first returned playable and casts it to Radio.
        return topStationsUseCase.invoke(1).first() as Radio
    }

    private fun showAlarmPermissionDialog(fragmentTitle: String) {
        val okText = getString(android.R.string.ok)
        val cancelText = getString(android.R.string.cancel)

        // The message text is fixed in code; only the title and button labels come from resources.
        val fragment =
            MessageDialog.newDialog(
                fragmentTitle,
                "This feature requires the Alarm permission",
                okText,
                cancelText,
            )

        // Shown on childFragmentManager under the permission tag, which onDialogConfirmed matches.
        fragment.show(childFragmentManager, PREFERENCE_PERMISSION_ALARM_FRAGMENT_TAG)
    }

    override fun onDialogConfirmed(dialogTag: String?) {
        // Only the permission dialog triggers an action: confirming opens the system exact-alarm
        // settings for the app package.
        when (dialogTag) {
            PREFERENCE_PERMISSION_ALARM_FRAGMENT_TAG -> {
                AlarmNotificationHelper.openExactAlarmSettings(requireActivity(), "com.tordato.radios.gb")
            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * Registered in onViewCreated as both the connection listener and the media controller
     * listener; it reaches the fragment only through the weak reference, so callbacks after the
     * fragment is collected touch nothing.
     */
    class MediaSessionListener(
        private val owner: WeakReference<PreferencesFragment>,
    ) : MyMediaBrowserConnection.ConnectionListener,
        MyMediaBrowserConnection.DataListener {
        override fun onConnected() {
            owner.get()?.apply {

            }
        }

        override fun onDisconnected() {
            owner.get()?.apply {

            }
        }

        override fun onMetadataChanged(newMetadata: MediaMetadataCompat?) {
        }

        override fun onPlaybackStateChanged(newState: PlaybackStateCompat?) {
        }
    }
}
