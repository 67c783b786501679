package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity

/**
 * Represents an item that can be selected by the user as a media.
 */
interface UserSelectable : NavigationEntityItem {

    val mediaID: String
    val title: String?
    val imageURL: String?
    val selectedEntityType: UserSelectedEntity.MediaType

    /**
     * Location may be null, so the subtitle must not depend on coordinates.
     */
    fun getSubTitle(location: Coordinates?): String?

}
