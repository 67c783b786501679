package com.garlano.ituner.repositories.model

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Simple model for holding a selected/selectable object plus extra data.
 * @param selectable the selectable
 * @param timestamp timestamp when it was created/changed
 * @param order its order
 */
data class UserSelectableHolder(
        val selectable: UserSelectable,
        val timestamp: Long,
        val order: Int)
