package com.garlano.ituner.usecases.playables

import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

/**
 * The station played last (its id is stored by AppUsageTrackerModule.setLastHeardStation); with
 * none stored, the top station. Null when neither exists.
 */
object GetLastHeardStationUseCase {

    operator fun invoke(): Radio? {
        val application = MyApplication.getInstance()
        val session = application.daoSession
        val previousRadioId = PreferencesHelpers.getLongSetting(
            application, R.string.pref_key_other_previous_radio_id, -1L
        )
        if (previousRadioId != -1L) {
            return Radio.getById(session, previousRadioId)
        }
        return Radio.getTop(session, 1).firstOrNull()
    }
}
