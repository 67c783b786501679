package com.garlano.mytuner.dataprovider.db.objects.userdata

/**
 * A favourite or recent item the user stored.
 */
class UserDataItem {

    /** What kind of catalogue item a stored selection points at. */
    enum class EntityType {
        RADIO,
        PODCAST
    }
}
