/*
 * Stores ad impression records through the DAO and answers aggregate queries over them: viewing
 * time, impression count, eCPM sum and average, and average viewing time. Each query method takes
 * at most one filter of each AdFilter kind from the set, flattens it into nullable values or lists
 * with their sizes, and passes them to the matching DAO aggregate. Every DAO call is wrapped so
 * that a thrown exception is logged as a warning and replaced by a neutral result: zero for
 * queries, nothing for writes. The only shared state is the injected DAO, and no call order is
 * required.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Implements AdLoadStore by delegating each operation to the DAO, adding error logging and
 * fallback values.
 */
class ImpressionRepositoryImpl(
    private val dao: ImpressionDao
) : AdLoadStore {
    /**
     * Builds an ImpressionEntity from the request's fields in constructor order, stores the ad
     * type as its value, and passes null for the last argument.
     */
    override suspend fun loadByRequest(request: Impression) {
        try {
            dao.insert(
                ImpressionEntity(
                    request.adSpace,
                    request.sessionId,
                    request.timestamp,
                    request.network,
                    request.adType.value,
                    request.ecpm,
                    request.duration,
                    null
                )
            )
        } catch (exception: Exception) {
            // The warning embeds the whole request, so the failed record can be seen in the log.
            XMediatorLogger.warning(LogTags.tag) { exception.addImpressionErrorMessage(request) }
        }
    }

    override suspend fun getAdViewingTime(filters: Set<AdFilter>): Long = try {
        // If the set holds several filters of one kind, only the first in iteration order is used;
        // if it holds none, the value stays null.
        val sessionId = filters.filterIsInstance<AdFilter.SessionIdFilter>().firstOrNull()?.sessionId
        // Without a date range filter, both startDate and endDate are passed as null.
        val dateRange = filters.filterIsInstance<AdFilter.DateRangeFilter>().firstOrNull()
        // Ad types are reduced to their value strings. For example, a filter with two types gives
        // a list of two values and adTypeCount 2, while no filter gives an empty list and count 0.
        val adTypes = filters.filterIsInstance<AdFilter.AdTypesFilter>()
            .firstOrNull()?.adTypes?.map { it.value } ?: emptyList()
        // The ad space collection is copied into a list so the DAO receives a List along with its
        // size.
        val adSpaces = filters.filterIsInstance<AdFilter.AdSpacesFilter>()
            .firstOrNull()?.adSpaces?.toList() ?: emptyList()

        dao.adViewingTime(
            sessionId = sessionId,
            startDate = dateRange?.startDate,
            endDate = dateRange?.endDate,
            adTypes = adTypes,
            adTypeCount = adTypes.size,
            adSpaces = adSpaces,
            adSpaceCount = adSpaces.size
        )
    } catch (exception: Exception) {
        // Returning 0L on failure means callers cannot tell a failed query from a real zero total.
        XMediatorLogger.warning(LogTags.tag) { exception.viewingTimeErrorMessage() }
        0L
    }

    override suspend fun getImpressionsCount(filters: Set<AdFilter>): Int = try {
        // Extracts filters the same way as getAdViewingTime, so both queries read one filter set
        // in the same way.
        val sessionId = filters.filterIsInstance<AdFilter.SessionIdFilter>().firstOrNull()?.sessionId
        val dateRange = filters.filterIsInstance<AdFilter.DateRangeFilter>().firstOrNull()
        val adTypes = filters.filterIsInstance<AdFilter.AdTypesFilter>()
            .firstOrNull()?.adTypes?.map { it.value } ?: emptyList()
        val adSpaces = filters.filterIsInstance<AdFilter.AdSpacesFilter>()
            .firstOrNull()?.adSpaces?.toList() ?: emptyList()

        dao.impressionsCount(
            sessionId = sessionId,
            startDate = dateRange?.startDate,
            endDate = dateRange?.endDate,
            adTypes = adTypes,
            adTypeCount = adTypes.size,
            adSpaces = adSpaces,
            adSpaceCount = adSpaces.size
        )
    } catch (exception: Exception) {
        // A failed count falls back to 0.
        XMediatorLogger.warning(LogTags.tag) { exception.impressionsCountErrorMessage() }
        0
    }

    override suspend fun getSumEcpm(filters: Set<AdFilter>): Double = try {
        // Same filter flattening as the other aggregate methods; only the DAO call and the
        // fallback type differ.
        val sessionId = filters.filterIsInstance<AdFilter.SessionIdFilter>().firstOrNull()?.sessionId
        val dateRange = filters.filterIsInstance<AdFilter.DateRangeFilter>().firstOrNull()
        val adTypes = filters.filterIsInstance<AdFilter.AdTypesFilter>()
            .firstOrNull()?.adTypes?.map { it.value } ?: emptyList()
        val adSpaces = filters.filterIsInstance<AdFilter.AdSpacesFilter>()
            .firstOrNull()?.adSpaces?.toList() ?: emptyList()

        dao.sumEcpm(
            sessionId = sessionId,
            startDate = dateRange?.startDate,
            endDate = dateRange?.endDate,
            adTypes = adTypes,
            adTypeCount = adTypes.size,
            adSpaces = adSpaces,
            adSpaceCount = adSpaces.size
        )
    } catch (exception: Exception) {
        // A failed sum falls back to 0.0.
        XMediatorLogger.warning(LogTags.tag) { exception.sumEcpmErrorMessage() }
        0.0
    }

    /**
     * Filter extraction matches getSumEcpm, so the sum and the average can be compared over the
     * same filters.
     */
    override suspend fun getAverageEcpm(filters: Set<AdFilter>): Double = try {
        val sessionId = filters.filterIsInstance<AdFilter.SessionIdFilter>().firstOrNull()?.sessionId
        val dateRange = filters.filterIsInstance<AdFilter.DateRangeFilter>().firstOrNull()
        val adTypes = filters.filterIsInstance<AdFilter.AdTypesFilter>()
            .firstOrNull()?.adTypes?.map { it.value } ?: emptyList()
        val adSpaces = filters.filterIsInstance<AdFilter.AdSpacesFilter>()
            .firstOrNull()?.adSpaces?.toList() ?: emptyList()

        dao.averageEcpm(
            sessionId = sessionId,
            startDate = dateRange?.startDate,
            endDate = dateRange?.endDate,
            adTypes = adTypes,
            adTypeCount = adTypes.size,
            adSpaces = adSpaces,
            adSpaceCount = adSpaces.size
        )
    } catch (exception: Exception) {
        // A failed average falls back to 0.0, which matches an empty result.
        XMediatorLogger.warning(LogTags.tag) { exception.averageEcpmErrorMessage() }
        0.0
    }

    /**
     * Flattens the filters like the other queries before asking the DAO for the mean viewing time.
     */
    override suspend fun getAverageViewingTime(filters: Set<AdFilter>): Double = try {
        val sessionId = filters.filterIsInstance<AdFilter.SessionIdFilter>().firstOrNull()?.sessionId
        val dateRange = filters.filterIsInstance<AdFilter.DateRangeFilter>().firstOrNull()
        val adTypes = filters.filterIsInstance<AdFilter.AdTypesFilter>()
            .firstOrNull()?.adTypes?.map { it.value } ?: emptyList()
        val adSpaces = filters.filterIsInstance<AdFilter.AdSpacesFilter>()
            .firstOrNull()?.adSpaces?.toList() ?: emptyList()

        dao.averageViewingTime(
            sessionId = sessionId,
            startDate = dateRange?.startDate,
            endDate = dateRange?.endDate,
            adTypes = adTypes,
            adTypeCount = adTypes.size,
            adSpaces = adSpaces,
            adSpaceCount = adSpaces.size
        )
    } catch (exception: Exception) {
        // A failed average falls back to 0.0.
        XMediatorLogger.warning(LogTags.tag) { exception.averageViewingTimeErrorMessage() }
        0.0
    }

    /**
     * Forwards the key and duration to dao.updateDuration. The warning on failure does not include
     * the key.
     */
    override suspend fun loadByKeyAndTimeout(key: String, duration: Long) {
        try {
            dao.updateDuration(key, duration)
        } catch (exception: Exception) {
            XMediatorLogger.warning(LogTags.tag) { exception.updateDurationErrorMessage() }
        }
    }

    /**
     * Deletes through dao.deleteOlderThan with the given timestamp as the cutoff.
     */
    override suspend fun loadByTimeout(timestamp: Long) {
        try {
            dao.deleteOlderThan(timestamp)
            // This debug line is reached only if the delete returns without throwing.
            XMediatorLogger.debug(LogTags.tag) { deletedBeforeMessage(timestamp) }
        } catch (exception: Exception) {
            XMediatorLogger.warning(LogTags.tag) { exception.deleteOldImpressionsErrorMessage() }
        }
    }

    /**
     * Counts rows whose stored ad type equals adType.value. A failed count returns 0.
     */
    override suspend fun loadByType(adType: AdType): Int = try {
        dao.countByAdType(adType.value)
    } catch (exception: Exception) {
        XMediatorLogger.warning(LogTags.tag) { exception.countErrorMessage(adType) }
        0
    }

    /**
     * Asks the DAO to delete the given number of oldest rows for this ad type.
     */
    override suspend fun loadByTypeAndIndex(adType: AdType, count: Int) {
        try {
            dao.deleteOldestByAdType(adType.value, count)
            // The message reports the requested count, not a number returned by the DAO.
            XMediatorLogger.debug(LogTags.tag) { deletedOldestMessage(count, adType) }
        } catch (exception: Exception) {
            XMediatorLogger.warning(LogTags.tag) { exception.oldestDeleteErrorMessage(adType) }
        }
    }

    /**
     * Formats log text for the repository methods. The exception helpers pass their prefix through
     * a shared private formatter.
     */
    internal companion object {
        fun Exception.viewingTimeErrorMessage(): String = appendMessage("Error getting ad viewing time: ")

        fun Exception.impressionsCountErrorMessage(): String = appendMessage("Error getting impressions count: ")

        fun Exception.sumEcpmErrorMessage(): String = appendMessage("Error getting sum eCPM: ")

        fun Exception.averageEcpmErrorMessage(): String = appendMessage("Error getting average eCPM: ")

        fun Exception.averageViewingTimeErrorMessage(): String =
            appendMessage("Error getting average ad viewing time: ")

        fun Exception.updateDurationErrorMessage(): String = appendMessage("Error updating duration: ")

        fun Exception.deleteOldImpressionsErrorMessage(): String = appendMessage("Error deleting old impressions: ")

        fun Exception.countErrorMessage(adType: AdType): String =
            appendMessage("Error counting ${adType.value} impressions: ")

        fun Exception.oldestDeleteErrorMessage(adType: AdType): String =
            appendMessage("Error deleting oldest ${adType.value} impressions: ")

        fun Exception.addImpressionErrorMessage(request: Impression): String =
            appendMessage("Error adding impression: $request. Cause: ")

        /**
         * The success messages are plain strings and do not depend on an exception.
         */
        fun deletedBeforeMessage(timestamp: Long): String = "Deleted impressions older than $timestamp"

        fun deletedOldestMessage(count: Int, adType: AdType): String = "Deleted $count oldest ${adType.value} impressions"

        /**
         * Seeds a StringBuilder with the prefix and lets ExceptionFormatter append this
         * exception's details after it.
         */
        private fun Exception.appendMessage(prefix: String): String =
            ExceptionFormatter.appendMessage(this, StringBuilder(prefix))
    }
}
