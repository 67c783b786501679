package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem

/**
 * Represents an item that can be selected by the user as a media.
 */
interface UserSelectable : NavigationEntityItem {

    val objectId: Long

    val mediaID: String
    val title: String?
    val imageURL: String?
    val selectedEntityType: UserDataItem.EntityType

    /**
     * Location may be null, so the subtitle must not depend on coordinates.
     */
    fun getSubTitle(location: Coordinates?): String?

}
