/*
 * A settings row that toggles a sleep timer and shows its duration and the clock time at which it
 * will stop. The running state is kept in shared preferences as a start timestamp, where 0 means
 * off. That state is loaded when the preference joins the hierarchy and pushed to the views in
 * onBindViewHolder. Clicks flip the timer, persist the new start time and notify a Listener, which
 * also receives duration taps. The host calls reloadDuration, reloadState or setTimerEnabled to
 * push outside changes back in.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.utils.AppUtils
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.SleepTimerPreferenceBinding
import java.text.DateFormat
import java.util.Date

class SleepTimerPreference(
    context: Context,
    attrs: AttributeSet,
) : Preference(context, attrs) {

    private lateinit var binding: SleepTimerPreferenceBinding

    /**
     * True only while onBindViewHolder fills the views, so saveState writes nothing during that
     * pass.
     */
    private var bindingInProgress = false

    private var listener: Listener? = null
    private var durationMinutes = 0
    private var enabled = false
    private var startTime = 0L

    /**
     * Guards the public reload and set methods, which may run before any view is bound; touching
     * the lateinit binding at that point would throw.
     */
    private val hasBinding
        get() = ::binding.isInitialized

    private fun Int.resolveString(): String = context.getString(this)

    private fun loadState() {
        val sharedPrefs = sharedPreferences!!

        durationMinutes = sharedPrefs.getInt(R.string.R0.resolveString(), 15)

        startTime = sharedPrefs.getLong(SleepTimerTitles.getSleepTimerLongTitle().resolveString(), 0L)
        // A stored start time of 0 marks the timer as off; any positive timestamp marks it as
        // running.
        enabled = (startTime > 0L)
    }

    private fun saveState() {
        if (bindingInProgress) return

        val sharedPrefs = sharedPreferences ?: return

        sharedPrefs.edit {
            // Writing 0 when disabled keeps the same convention, so loadState and reloadState read
            // the value back as off.
            val realStartTime = if (enabled) startTime else 0L

            putLong(SleepTimerTitles.getSleepTimerLongTitle().resolveString(), realStartTime)
        }
    }

    fun updateDurationText() {
        // For example, 15 minutes becomes 900 seconds before formatting.
        val durationSeconds = durationMinutes * 60
        val spec = AppUtils.formatDurationShort(durationSeconds.toLong())
        binding.durationText.text = spec
    }

    fun updateIcon() {
        val iconRes = if (enabled) R.drawable.y else R.drawable.A

        binding.toggleButton.setImageResource(iconRes)
        // The duration text is disabled while the timer runs.
        binding.durationText.isEnabled = !enabled
    }

    fun updateStoppingAt() {
        if (!enabled) {
            binding.stoppingAt.visibility = View.INVISIBLE
            return
        }

        // The Long literal keeps the product in Long arithmetic. A 15-minute duration from a start
        // of 1,000,000 ms gives a stop at 1,900,000 ms.
        val stopAtTimestamp = startTime + (durationMinutes * 60_000L)
        val stopAtTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(stopAtTimestamp))

        binding.stoppingAt.visibility = View.VISIBLE
        binding.stoppingAt.text = "Stopping at $stopAtTimeString"
    }

    fun refreshViews() {
        updateIcon()
        updateStoppingAt()
    }

    fun bindListeners() {
        binding.durationText.setOnClickListener { clickedView ->
            val title = clickedView.context.getString(SleepTimerTitles.getSleepTimerShortTitle())
            listener?.onDurationSelected(title, durationMinutes)
        }

        binding.toggleButton.setOnClickListener {
            // The flag and timestamp change first, then the views and stored value, and the
            // listener is told last, once both already reflect the change.
            enabled = !enabled
            startTime = if (enabled) now() else 0L
            refreshViews()
            saveState()

            if (enabled) {
                val stopTime = startTime + (durationMinutes * 60_000L)
                listener?.onTimerStarted(startTime, stopTime)

            } else {
                listener?.onTimerStopped()
            }
        }
    }

    init {
        layoutResource = R.layout.b0
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setTimerEnabled(enabled: Boolean) {
        if (!hasBinding) return

        this.enabled = enabled
        this.startTime = 0L
        refreshViews()
        saveState()
    }

    fun now() = System.currentTimeMillis()

    fun reloadDuration() {
        if (!hasBinding) return

        val sharedPrefs = sharedPreferences ?: return

        durationMinutes = sharedPrefs.getInt(
            SleepTimerTitles.getSleepTimerShortTitle().resolveString(),
            15
        )
        updateDurationText()
    }

    fun reloadState() {
        if (!hasBinding) return

        val sharedPrefs = sharedPreferences ?: return

        startTime = sharedPrefs.getLong(SleepTimerTitles.getSleepTimerLongTitle().resolveString(), 0L)
        enabled = (startTime > 0L)
        refreshViews()
    }

    /**
     * Loading waits until the preference is attached, because sharedPreferences is asserted
     * non-null here.
     */
    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        loadState()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The binding is refreshed on every holder bind, since the row's view can be recreated or
        // reused.
        binding = SleepTimerPreferenceBinding.bind(holder.itemView)

        bindingInProgress = true

        updateDurationText()
        updateIcon()
        updateStoppingAt()
        bindListeners()
        bindingInProgress = false
    }

    /**
     * Implemented by the host. onDurationSelected receives a title string and the current minutes.
     * onTimerStarted receives the start and stop times in epoch milliseconds.
     */
    interface Listener {
        fun onDurationSelected(enteredTitle: String, currentMinutes: Int)
        fun onTimerStarted(startTime: Long, stopTime: Long)
        fun onTimerStopped()
    }

    companion object
}
