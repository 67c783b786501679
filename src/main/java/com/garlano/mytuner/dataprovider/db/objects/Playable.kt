/*
 * Base for playable items that records the first start and first play time for each instance.
 * Subclasses supply the streams and whether the content is on demand.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.Date

abstract class Playable() : NavigationEntityItem, UserSelectable, Playable2 {
    /// When the item was first started
    var startDate: Date? = null
        private set

    /// When the item was first played
    var playDate: Date? = null
        private set

    private var endDate: Date? = null

    abstract val isOnDemand: Boolean

    override fun toString(): String {
        return javaClass.simpleName + " - " + objectId + " (" + title + ")"
    }

    /**
     * Only the first call sets the date, and later calls keep it. markPlayed follows the same
     * rule.
     */
    fun markStarted() {
        if (startDate == null) {
            startDate = DateUtils.currentDate()
        }
    }

    fun markPlayed() {
        if (playDate == null) {
            playDate = DateUtils.currentDate()
        }
    }

    abstract val streams: List<StreamQueue>
}
