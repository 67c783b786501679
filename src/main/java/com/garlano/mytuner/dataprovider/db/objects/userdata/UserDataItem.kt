package com.garlano.mytuner.dataprovider.db.objects.userdata

import com.garlano.mytuner.dataprovider.db.objects.Playable2

/**
 * A favourite or recent item the user stored.
 */
data class UserDataItem(val playable: Playable2, val timestamp: Long, val position: Int) {

    /** What kind of catalogue item a stored selection points at. */
    enum class EntityType {
        RADIO,
        PODCAST
    }
}
