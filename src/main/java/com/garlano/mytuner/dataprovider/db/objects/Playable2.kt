package com.garlano.mytuner.dataprovider.db.objects

/**
 * A station or podcast as the lists, search and player show it: a user-selectable item with its
 * catalogue id.
 */
interface Playable2 : UserSelectable, DbItem {
    override val objectId: Long
}
