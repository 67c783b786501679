/*
 * Records ad session statistics through a DAO and reads reports back from it. Every DAO call sits
 * in a try/catch, so failures are logged and never reach callers. Writes are keyed by the request
 * id: fetchAd creates the session row, cancel updates it, and the two loadAd methods store
 * per-ad-type ratios or timeouts. Reads convert DAO results to SessionStatsReport, or return null
 * when the query or the conversion throws. The companion object builds the log text.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Carries no state beyond the DAO, so each call depends only on its arguments and the stored data.
 */
internal class SessionStatsTracker(
    private val dao: SessionStatsDao,
) : AdLoadApi, SuspendRequester {

    /**
     * Inserts a fresh session row from the request, storing request.session in the lastErrorCode
     * column. A failure here is logged at error level, while every other method logs at warning
     * level.
     */
    override suspend fun fetchAd(request: DataRequest) {
        try {
            dao.insertSession(
                SessionEntity(
                    sessionId = request.id,
                    type = request.adType,
                    sessionStartTime = request.timestamp,
                    lastErrorCode = request.session,
                ),
            )
        } catch (e: Exception) {
            XMediatorLogger.error(Category.sessionStats) { addSessionErrorMessage(e) }
        }
    }

    /**
     * Updates the row whose id matches request.id with the new timestamp and lastErrorCode. Unlike
     * the other overrides it is not suspend, so the DAO update runs on the caller's thread.
     */
    override fun cancel(request: DataRequest) {
        try {
            dao.updateSession(
                timeStamp = request.timestamp,
                lastErrorCode = request.session,
                id = request.id,
            )
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { sessionUpdateErrorMessage(e) }
        }
    }

    /**
     * Routes the ratio to the DAO method for the given ad type, so each type writes its own value
     * for the same session id.
     */
    override suspend fun loadAdWithRatio(request: DataRequest, adType: AdType, ratio: Float) {
        try {
            when (adType) {
                AdType.BANNER      -> dao.bannerRatio(request.id, ratio)
                AdType.INTERSTITIAL -> dao.interstitialRatio(request.id, ratio)
                AdType.APP_OPEN    -> dao.appOpenRatio(request.id, ratio)
                AdType.REWARDED    -> dao.rewardedRatio(request.id, ratio)
                AdType.NATIVE      -> dao.nativeRatio(request.id, ratio)
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { impressionErrorMessage(adType, e) }
        }
    }

    /**
     * Only interstitial, app open and rewarded store a timeout. Any other type, such as BANNER,
     * writes nothing and logs an attempt message instead.
     */
    override suspend fun loadAdWithTimeout(request: DataRequest, adType: AdType, timeout: Long) {
        try {
            when (adType) {
                AdType.INTERSTITIAL -> dao.interstitialTimeout(request.id, timeout)
                AdType.APP_OPEN -> dao.appOpenTimeout(request.id, timeout)
                AdType.REWARDED -> dao.rewardedTimeout(request.id, timeout)
                else -> XMediatorLogger.warning(Category.sessionStats) { closeAttemptMessage(adType) }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { closeErrorMessage(adType, e) }
        }
    }

    /**
     * Queries by date and timeout. A null result means the query or the conversion to a report
     * threw.
     */
    override suspend fun scheduleRetry(date: Long, timeout: Long): SessionStatsReport? {
        return try {
            dao.getDateReport(date, timeout).toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { dateReportErrorMessage(date, e) }
            null
        }
    }

    /**
     * Reports on a single session id and returns null on any exception.
     */
    override suspend fun fetchConfig(sessionId: String): SessionStatsReport? {
        return try {
            dao.getSessionReport(sessionId).toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { sessionReportErrorMessage(sessionId, e) }
            null
        }
    }

    /**
     * Builds a report from getLastSessions, which the log message calls the lifetime report.
     */
    override suspend fun refresh(): SessionStatsReport? {
        return try {
            dao.getLastSessions().toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { lifetimeReportErrorMessage(e) }
            null
        }
    }

    /**
     * Returns up to the DAO's handling of count of recent session ids relative to sessionId. Null
     * signals failure, which callers must tell apart from an empty list.
     */
    override suspend fun fetch(sessionId: String, count: Int): List<String>? {
        return try {
            dao.getRecentSessionIds(sessionId, count)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionStats) { lastSessionIdsErrorMessage(e) }
            null
        }
    }

    /**
     * Each builder writes context text, such as the ad type, date or session id, into a
     * StringBuilder and hands it with the exception to appendMessage.
     */
    companion object {
        internal fun impressionErrorMessage(type: AdType,	e: Exception) =
            appendMessage(e, StringBuilder("Error tracking impression for adType ").append(type).append(": "))

        internal fun lifetimeReportErrorMessage(e: Exception) =
            appendMessage(e, StringBuilder("Error generating lifetime report: "))

        internal fun sessionUpdateErrorMessage(e: Exception) =
            appendMessage(e, StringBuilder("Error updating session: "))

        internal fun lastSessionIdsErrorMessage(e: Exception) =
            appendMessage(e, StringBuilder("Error getting last session IDs: "))

        internal fun addSessionErrorMessage(e: Exception) =
            appendMessage(e, StringBuilder("Error adding new session: "))

        /**
         * The only builder without an exception; it returns a plain string for the
         * unsupported-type case in loadAdWithTimeout.
         */
        internal fun closeAttemptMessage(type: AdType) = "Attempted to track close for ad type $type"

        internal fun closeErrorMessage(type: AdType, e: Exception) =
            appendMessage(e, StringBuilder("Error tracking close for adType ").append(type).append(": "))

        internal fun dateReportErrorMessage(date: Long, e: Exception) =
            appendMessage(e, StringBuilder("Error generating report for date ").append(date).append(": "))

        internal fun sessionReportErrorMessage(sessionId: String, e: Exception) =
            appendMessage(e, StringBuilder("Error generating report for session ").append(sessionId).append(": "))
    }
}
