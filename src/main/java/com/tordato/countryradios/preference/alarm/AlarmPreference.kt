/*
 * Settings row for an alarm: an on/off switch, a tappable time label and seven weekday toggles,
 * all mirrored to shared preferences. State is read once when the preference joins the hierarchy
 * and then pushed into the views on each bind. Changes to the switch and the day toggles update
 * the in-memory fields and write back the enabled flag and the day set. The time is only read here
 * and is refreshed through reloadAlarmTime, while a tap on it goes to listener. Attachment must
 * come before binding because time is lateinit, and setAlarmEnabled and reloadAlarmTime return
 * early until a view is bound.
 */
package com.tordato.countryradios.preference.alarm

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ToggleButton
import androidx.core.content.edit
import androidx.core.view.children
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.preference.TimePreference
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.AlarmPreferenceBinding
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

class AlarmPreference(
    context: Context,
    attrs: AttributeSet
) : Preference(context, attrs) {

    /**
     * Replaced with the current row view on every bind, and uninitialized until the first
     * onBindViewHolder.
     */
    lateinit var binding: AlarmPreferenceBinding

    // Set while views are being bound so listener callbacks don't write back to preferences.
    var bindingInProgress = false

    private var alarmEnabled = false
    /**
     * Holds day codes "1" to "7" as strings, the same values written to the weekdays preference.
     */
    var selectedDays = mutableSetOf<String>()
    /**
     * Assigned in loadPreferences, so reading it before attachment throws.
     */
    lateinit var time: LocalTime
    var listener: AlarmActionListener? = null

    init {
        layoutResource = R.layout.alarm_preference
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        // Stored state is loaded here, before any bind, so onBindViewHolder can rely on time and
        // the day set being ready.
        loadPreferences()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        binding = AlarmPreferenceBinding.bind(holder.itemView)
        binding.let { b ->
            b.alarmSwitch.setOnCheckedChangeListener { button, isChecked -> onAlarmToggled(this, button, isChecked) }
            // The switch listener is already attached, so setting isChecked below fires
            // onAlarmToggled, and this flag makes its savePreferences call return without writing.
            bindingInProgress = true
            populateWeekdays()
            b.alarmSwitch.isChecked = alarmEnabled
            setWeekdaysEnabled(alarmEnabled)
            updateTimeText()
            updateDayToggles()
            b.timeText.setOnClickListener { v -> onSettingsClicked(this, v) }
            // Day listeners go on last, after updateDayToggles has restored the checked states.
            attachDayListeners()
            bindingInProgress = false
        }
    }

    private fun loadPreferences() {
        sharedPreferences!!.apply {
            alarmEnabled = getBoolean(resolveString(R.string.pref_key_alarm_active), false)
            // The alarm time is stored under the key from AlarmTitles.alarmTitle and defaults to
            // "08:00" when absent.
            time = parseAlarmTime(getString(resolveString(AlarmTitles.alarmTitle), "08:00"))
            // Copied into a mutable set so toggles edit a local set, or starts empty when nothing
            // is stored.
            selectedDays = getStringSet(resolveString(R.string.pref_key_alarm_weekdays), null)?.toMutableSet() ?: mutableSetOf()
        }
    }

    fun savePreferences() {
        if (bindingInProgress) return
        sharedPreferences?.apply {
            edit {
                // Only the enabled flag and the day set are written. toSet passes a snapshot
                // instead of the live selectedDays set.
                putBoolean(resolveString(R.string.pref_key_alarm_active), alarmEnabled)
                putStringSet(resolveString(R.string.pref_key_alarm_weekdays), selectedDays.toSet())
            }
        }
    }

    fun setAlarmEnabled(enabled: Boolean) {
        // Does nothing until a view is bound, so alarmEnabled stays unchanged as well.
        if (!hasBinding()) return
        alarmEnabled = enabled
        binding.alarmSwitch.isChecked = enabled
        setWeekdaysEnabled(false)
        savePreferences()
    }

    fun hasBinding() = ::binding.isInitialized

    fun isAlarmEnabled(): Boolean = alarmEnabled

    /**
     * Enables or disables the time label together with every child of the weekdays container.
     */
    fun setWeekdaysEnabled(isEnabled: Boolean) {
        binding.timeText.isEnabled = isEnabled
        
        binding.weekdays.run {
            for (view in children) {
                view.isEnabled = isEnabled
            }
        }
    }

    fun reloadAlarmTime() {
        if (!hasBinding()) return
        sharedPreferences?.apply {
            // Re-reads the stored time with the same key and default as loadPreferences, then
            // refreshes the label.
            time = parseAlarmTime(getString(resolveString(AlarmTitles.alarmTitle), "08:00"))
            updateTimeText()
        }
    }

    private fun resolveString(resId: Int) = context.getString(resId)

    /**
     * Built during construction, and the device's 24-hour setting at that moment picks the locale.
     * With SHORT style, 08:00 renders as "08:00" under the French locale and as "8:00 AM" under
     * the US one.
     */
    private val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        .withLocale(if (DateFormat.is24HourFormat(context)) Locale.FRENCH else Locale.US)

    fun updateTimeText() {
        binding.timeText.text = timeFormatter.format(time)
    }

    /**
     * A null string gives midnight; otherwise the hour and minute come from TimePreference's
     * parsers.
     */
    private fun parseAlarmTime(timeStr: String?): LocalTime {
        return timeStr?.let {
            LocalTime.of(TimePreference.parseHour(it), TimePreference.parseMinute(it))
        } ?: LocalTime.of(0, 0)
    }

    fun updateDayToggles() {
        // For example, selectedDays {"2", "6"} checks Monday and Friday and unchecks the other
        // five toggles.
        val dayCodes = listOf("1", "2", "3", "4", "5", "6", "7")
        for (code in dayCodes) {
            val isOn = selectedDays.contains(code)
            when (code) {
                "1" -> binding.sunday.isChecked = isOn
                "2" -> binding.monday.isChecked = isOn
                "3" -> binding.tuesday.isChecked = isOn
                "4" -> binding.wednesday.isChecked = isOn
                "5" -> binding.thursday.isChecked = isOn
                "6" -> binding.friday.isChecked = isOn
                "7" -> binding.saturday.isChecked = isOn
            }
        }
    }

    private fun setDayLabel(toggle: ToggleButton, label: String) {
        toggle.apply {
            textOff = label
            textOn = label
        }
    }

    private fun populateWeekdays() {
        // The default order starts on Monday. When the calendar's week starts on Sunday, Sunday
        // moves from the end to the front, giving Su Mo Tu through Sa.
        val daysList = LinkedList(listOf(binding.monday, binding.tuesday, binding.wednesday, binding.thursday, binding.friday, binding.saturday, binding.sunday))
        if (Calendar.getInstance().firstDayOfWeek == Calendar.SUNDAY) {
            daysList.apply { removeLast(); addFirst(binding.sunday) }
        }
        binding.weekdays.apply {
            // Existing children are cleared and the same toggles are re-added in the chosen order.
            removeAllViews()
            daysList.forEach { addView(it) }
        }
        // Labels keep the first two characters of each day name, so "Monday" shows "Mo" in both on
        // and off states.
        setDayLabel(binding.monday, context.getString(R.string.monday).take(2))
        setDayLabel(binding.tuesday, context.getString(R.string.tuesday).take(2))
        setDayLabel(binding.wednesday, context.getString(R.string.wednesday).take(2))
        setDayLabel(binding.thursday, context.getString(R.string.thursday).take(2))
        setDayLabel(binding.friday, context.getString(R.string.friday).take(2))
        setDayLabel(binding.saturday, context.getString(R.string.saturday).take(2))
        setDayLabel(binding.sunday, context.getString(R.string.sunday).take(2))
    }

    private fun attachDayListeners() {
        // One shared listener serves all seven toggles, and onDayToggled tells them apart by
        // identity.
        val dayListener = CompoundButton.OnCheckedChangeListener { button, isChecked -> onDayToggled(this, button, isChecked) }
        binding.monday.setOnCheckedChangeListener(dayListener)
        binding.tuesday.setOnCheckedChangeListener(dayListener)
        binding.wednesday.setOnCheckedChangeListener(dayListener)
        binding.thursday.setOnCheckedChangeListener(dayListener)
        binding.friday.setOnCheckedChangeListener(dayListener)
        binding.saturday.setOnCheckedChangeListener(dayListener)
        binding.sunday.setOnCheckedChangeListener(dayListener)
    }

    companion object {
        private fun onAlarmToggled(preference: AlarmPreference, button: CompoundButton, isChecked: Boolean) {
            preference.alarmEnabled = isChecked
            preference.setWeekdaysEnabled(isChecked)
            preference.savePreferences()
        }

        // Day codes follow Calendar's numbering: "1" is Sunday through "7" Saturday.
        private fun onDayToggled(preference: AlarmPreference, caller: CompoundButton, isChecked: Boolean) {
            // A button that matches none of the seven toggles returns without changing or saving
            // anything.
            val code = when (caller) {
                preference.binding.sunday -> "1"
                preference.binding.monday -> "2"
                preference.binding.tuesday -> "3"
                preference.binding.wednesday -> "4"
                preference.binding.thursday -> "5"
                preference.binding.friday -> "6"
                preference.binding.saturday -> "7"
                else -> null
            } ?: return

            // Because selectedDays is a set, adding a code already present or removing one that is
            // absent leaves it unchanged.
            if (isChecked) preference.selectedDays.add(code)
            else preference.selectedDays.remove(code)

            preference.savePreferences()
        }

        private fun onSettingsClicked(preference: AlarmPreference, view: View) {
            // The string resource that keys the stored alarm time is also passed as the title.
            // Nothing happens when no listener is set.
            val title = view.context.getString(AlarmTitles.alarmTitle)
            preference.listener?.onActionRequested(title)
        }
    }

    fun interface AlarmActionListener {
        fun onActionRequested(title: String)
    }
}
