/*
 * Room DAO for the impressions table that inserts rows, trims them by age or by ad type, updates
 * durations, and computes counts, sums and averages over duration and ecpm. Every method suspends
 * in continuation form and returns its result through its own continuation type. The five
 * aggregate queries repeat one WHERE clause word for word, so a filter change has to be made in
 * all five to keep their results consistent.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface ImpressionDao {
    @Insert
    @Nullable
    Object insert(@NotNull ImpressionEntity impression, @NotNull InsertImpressionContinuation continuation);

    /**
     * Only rows dated strictly before the cutoff are removed; a row dated exactly at the cutoff
     * stays.
     */
    @Query("DELETE FROM impressions WHERE date < :cutoffDate")
    @Nullable
    Object deleteOlderThan(long cutoffDate, @NotNull DeleteOlderThanContinuation continuation);

    /**
     * Only the duration column changes, and an id with no matching row updates nothing.
     */
    @Query("UPDATE impressions SET duration = :duration WHERE id = :id")
    @Nullable
    Object updateDuration(@NotNull String id, long duration, @NotNull UpdateDurationContinuation continuation);

    /**
     * The subquery picks the ids of the limit oldest rows of one ad type by ascending date. With 5
     * rows of a type and limit 2, the two earliest are deleted. Rows with equal dates have no
     * fixed order among themselves.
     */
    @Query("DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = :adType ORDER BY date ASC LIMIT :limit)")
    @Nullable
    Object deleteOldestByAdType(@NotNull String adType, int limit, @NotNull DeleteOldestByAdTypeContinuation continuation);

    @Query("SELECT COUNT(*) FROM impressions WHERE ad_type = :adType")
    @Nullable
    Object countByAdType(@NotNull String adType, @NotNull CountByAdTypeContinuation continuation);

    /**
     * Each scalar filter is skipped when its argument is null, and each list filter when its size
     * argument is 0, so callers must pass each list's size alongside it. With all filters empty,
     * the query spans the whole table. Dates are inclusive at both ends. A non-empty ad space list
     * never matches rows whose ad_space is NULL. SUM ignores NULL durations, and COALESCE turns
     * the NULL from no matching rows into 0.
     */
    @Query("\n        SELECT COALESCE(SUM(duration), 0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    @Nullable
    Object sumDuration(@Nullable String sessionId, @Nullable Long startDate, @Nullable Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull SumDurationContinuation continuation);

    /**
     * AVG also skips NULL durations, so durations 10, 20 and NULL average to 15; no matching
     * duration gives 0.0.
     */
    @Query("\n        SELECT COALESCE(AVG(duration), 0.0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    @Nullable
    Object averageDuration(@Nullable String sessionId, @Nullable Long startDate, @Nullable Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull AverageDurationContinuation continuation);

    /**
     * With no matching rows the average ecpm is 0.0 rather than NULL.
     */
    @Query("\n        SELECT COALESCE(AVG(ecpm), 0.0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    @Nullable
    Object averageEcpm(@Nullable String sessionId, @Nullable Long startDate, @Nullable Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull AverageEcpmContinuation continuation);

    /**
     * COUNT(*) counts rows whatever their duration or ad space, so it can exceed the number of
     * values that averageDuration averages.
     */
    @Query("\n        SELECT COUNT(*) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    @Nullable
    Object countImpressions(@Nullable String sessionId, @Nullable Long startDate, @Nullable Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull CountImpressionsContinuation continuation);

    @Query("\n        SELECT COALESCE(SUM(ecpm), 0.0) FROM impressions\n        WHERE (:sessionId IS NULL OR session_id = :sessionId)\n        AND (:startDate IS NULL OR date >= :startDate)\n        AND (:endDate IS NULL OR date <= :endDate)\n        AND (CASE WHEN :adTypesSize = 0 THEN 1 ELSE ad_type IN (:adTypes) END)\n        AND (CASE WHEN :adSpacesSize = 0 THEN 1 ELSE ad_space IN (:adSpaces) END)\n    ")
    @Nullable
    Object sumEcpm(@Nullable String sessionId, @Nullable Long startDate, @Nullable Long endDate, @NotNull List<String> adTypes, int adTypesSize, @NotNull List<String> adSpaces, int adSpacesSize, @NotNull SumEcpmContinuation continuation);
}
