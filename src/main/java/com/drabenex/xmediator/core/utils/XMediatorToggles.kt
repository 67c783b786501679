/*
 * Holds one shared set of enabled toggle names and answers every feature question by checking
 * whether a name is in that set. setInternalToggles swaps in a fresh copy of the set. isEnabled
 * and every named property or function read whichever set was stored last, at the moment they are
 * called, so nothing is cached. Each named accessor looks up a fixed string. The string, not the
 * Kotlin member name, must match the settings, and renaming a member leaves its key unchanged.
 */
package com.drabenex.xmediator.core.utils

/**
 * The SDK's feature toggles: the set of toggle names the settings response enables
 * (SettingsFetcher and LoadSessionLambda set it through setInternalToggles). Each named toggle
 * reads whether its snake_case name is in that set; with no settings fetched every toggle is off.
 * Written from its callers (the class is not in the tree).
 */
object XMediatorToggles {

    @Volatile
    private var toggles: Set<String> = emptySet()

    /** Every enabled toggle name. */
    val all: Set<String> get() = toggles

    /**
     * Each call overwrites the whole set. A toggle missing from a later call turns off, even if an
     * earlier call enabled it.
     */
    fun setInternalToggles(toggles: Set<String>) {
        // toSet() builds a new set, so later changes to a mutable set the caller still holds do
        // not alter the stored toggles.
        this.toggles = toggles.toSet()
    }

    /**
     * The match is exact and case-sensitive, so "Logger_enabled" does not match "logger_enabled".
     * Any string can be checked, including names that have no named accessor below.
     */
    fun isEnabled(name: String): Boolean = name in toggles

    /** Whether the named network refreshes its banners itself ("autorefresh_network_sdk_<network>"). */
    fun autorefreshNetworkSdkEnabled(networkName: String?): Boolean =
        networkName != null && isEnabled("autorefresh_network_sdk_" + networkName.lowercase())

    /**
     * Each property below recomputes its answer on every read and stores nothing. Reading one
     * before settings arrive gives false, and reading it again after setInternalToggles can give
     * true.
     */
    val adapterInitTimeout: Boolean get() = isEnabled("adapter_init_timeout")
    val adapterVersionsEnabled: Boolean get() = isEnabled("adapter_versions_enabled")
    val bannerImpressionErrorEnabled: Boolean get() = isEnabled("banner_impression_error_enabled")
    val bannerNetworkMissingImpression: Boolean get() = isEnabled("banner_network_missing_impression")
    val batchNotificationsEnabled: Boolean get() = isEnabled("batch_notifications_enabled")
    val carrierInfoEnabled: Boolean get() = isEnabled("carrier_info_enabled")
    val clearTimeControlCallbackOnCancel: Boolean get() = isEnabled("clear_time_control_callback_on_cancel")
    val clientSessionResetDisabled: Boolean get() = isEnabled("client_session_reset_disabled")
    val debuggingSuiteDeveloperSettings: Boolean get() = isEnabled("debugging_suite_developer_settings")
    val detectStrictModeViolationsEnabled: Boolean get() = isEnabled("detect_strict_mode_violations_enabled")
    val devicePropertiesEnabled: Boolean get() = isEnabled("device_properties_enabled")
    val excludeUnknownHostExceptionEnabled: Boolean get() = isEnabled("exclude_unknown_host_exception_enabled")
    val filterSkippedClientBids: Boolean get() = isEnabled("filter_skipped_client_bids")
    val forceTestDevice: Boolean get() = isEnabled("force_test_device")
    val fullscreenByPassStateMachine: Boolean get() = isEnabled("fullscreen_by_pass_state_machine")
    val fullscreenCreativeDetectorJson: Boolean get() = isEnabled("fullscreen_creative_detector_json")
    val fullscreenCreativeDetectorWebView: Boolean get() = isEnabled("fullscreen_creative_detector_web_view")
    val fullscreenDetectorValidateActivity: Boolean get() = isEnabled("fullscreen_detector_validate_activity")
    val fullscreenRelaxedStateMachineEnabled: Boolean get() = isEnabled("fullscreen_relaxed_state_machine_enabled")
    val gdprAppliesByEconomicAreaEnabled: Boolean get() = isEnabled("gdpr_applies_by_economic_area_enabled")
    val hasConsentByHasUserConsentEnabled: Boolean get() = isEnabled("has_consent_by_has_user_consent_enabled")
    val hostSwitchingEnabled: Boolean get() = isEnabled("host_switching_enabled")
    val initCallbackWaitsForAdapters: Boolean get() = isEnabled("init_callback_waits_for_adapters")
    val initErrorTrackingEnabled: Boolean get() = isEnabled("init_error_tracking_enabled")
    /**
     * The four ad-expiration toggles are separate keys. Enabling one does not enable the others.
     */
    val isAdExpirationBannerEnabled: Boolean get() = isEnabled("ad_expiration_banner_enabled")
    val isAdExpirationEventEnabled: Boolean get() = isEnabled("ad_expiration_event_enabled")
    val isAdExpirationReleaseDisposeBehaviorEnabled: Boolean get() = isEnabled("ad_expiration_release_dispose_behavior_enabled")
    val isAdExpirationReloadCheckFlagEnabled: Boolean get() = isEnabled("ad_expiration_reload_check_flag_enabled")
    val isAdMobAdaptiveBannerEnabled: Boolean get() = isEnabled("ad_mob_adaptive_banner_enabled")
    val isAdOpportunityEventTrackerEnabled: Boolean get() = isEnabled("ad_opportunity_event_tracker_enabled")
    val isAdQualityEnabled: Boolean get() = isEnabled("ad_quality_enabled")
    val isAdReportedExpirationEnabled: Boolean get() = isEnabled("ad_reported_expiration_enabled")
    val isAdRepositoryDeferredStartEnabled: Boolean get() = isEnabled("ad_repository_deferred_start_enabled")
    val isAdRepositoryForceBannerSizePhoneEnabled: Boolean get() = isEnabled("ad_repository_force_banner_size_phone_enabled")
    val isAppDisabled: Boolean get() = isEnabled("app_disabled")
    val isAppEventTrackerEnabled: Boolean get() = isEnabled("app_event_tracker_enabled")
    val isBannerAdSpaceRealTimeUpdateEnabled: Boolean get() = isEnabled("banner_ad_space_real_time_update_enabled")
    val isBannerNetworkAwareRetryEnabled: Boolean get() = isEnabled("banner_network_aware_retry_enabled")
    val isBehavioralStatsReportEnabled: Boolean get() = isEnabled("behavioral_stats_report_enabled")
    val isBetterAdLoadNotificationEnabled: Boolean get() = isEnabled("better_ad_load_notification_enabled")
    /**
     * The key spells each capital of the member name as its own word, so CMP becomes "c_m_p". A
     * settings entry named "cmp_enabled" would not match.
     */
    val isCMPEnabled: Boolean get() = isEnabled("c_m_p_enabled")
    val isCappingEnabled: Boolean get() = isEnabled("capping_enabled")
    val isCircuitBreakerEnabled: Boolean get() = isEnabled("circuit_breaker_enabled")
    val isCleanSavedIsChildDirectedEnabled: Boolean get() = isEnabled("clean_saved_is_child_directed_enabled")
    val isCleanWaterfallCacheEnabled: Boolean get() = isEnabled("clean_waterfall_cache_enabled")
    val isConsentGppStringEnabled: Boolean get() = isEnabled("consent_gpp_string_enabled")
    val isDebuggerSuiteEnabled: Boolean get() = isEnabled("debugger_suite_enabled")
    val isDebuggerSuiteShakeDetectionEnabled: Boolean get() = isEnabled("debugger_suite_shake_detection_enabled")
    val isDebuggingSuiteEventViewerEnabled: Boolean get() = isEnabled("debugging_suite_event_viewer_enabled")
    val isDestroyAdapterLeakFixEnabled: Boolean get() = isEnabled("destroy_adapter_leak_fix_enabled")
    /**
     * The sense is inverted: the key's presence switches the behavior off.
     * clientSessionResetDisabled and viewabilityObstructionDisabled work the same way.
     */
    val isFixExpirationWithFillOnCloseDisabled: Boolean get() = isEnabled("fix_expiration_with_fill_on_close_disabled")
    /**
     * The key uses the same letter-by-letter spelling as isCMPEnabled,
     * "i_a_f_force_require_target_value_enabled". isIafV2BackgroundEnabled, with Iaf in mixed
     * case, looks up "iaf_v2_background_enabled" instead.
     */
    val isIAFForceRequireTargetValueEnabled: Boolean get() = isEnabled("i_a_f_force_require_target_value_enabled")
    val isIafV2BackgroundEnabled: Boolean get() = isEnabled("iaf_v2_background_enabled")
    val isIafDelayBetweenAdsEnabled: Boolean get() = isEnabled("iaf_delay_between_ads_enabled")
    val isIgnoreReportedEcpmZeroEnabled: Boolean get() = isEnabled("ignore_reported_ecpm_zero_enabled")
    val isImpressionDatabaseEventsEnabled: Boolean get() = isEnabled("impression_database_events_enabled")
    val isImpressionDbCleanupEnabled: Boolean get() = isEnabled("impression_db_cleanup_enabled")
    val isInstanceCachingEnabled: Boolean get() = isEnabled("instance_caching_enabled")
    val isInstanceSoftTimeoutEnabled: Boolean get() = isEnabled("instance_soft_timeout_enabled")
    val isMemoryTelemetryEnabled: Boolean get() = isEnabled("memory_telemetry_enabled")
    /**
     * The GC tracker and the heartbeat read their own keys. Nothing here makes them depend on
     * isMemoryTelemetryEnabled, so each can be on while memory telemetry itself is off.
     */
    val isMemoryTelemetryGcTrackerEnabled: Boolean get() = isEnabled("memory_telemetry_gc_tracker_enabled")
    val isMemoryTelemetryHeartbeatEnabled: Boolean get() = isEnabled("memory_telemetry_heartbeat_enabled")
    val isNativeAdsForceRefreshOnPresentEnabled: Boolean get() = isEnabled("native_ads_force_refresh_on_present_enabled")
    val isNetworkAutorefreshConfigurationEnabled: Boolean get() = isEnabled("network_autorefresh_configuration_enabled")
    val isNetworkAwareInitGatingEnabled: Boolean get() = isEnabled("network_aware_init_gating_enabled")
    val isNetworkAwareRetryEnabled: Boolean get() = isEnabled("network_aware_retry_enabled")
    val isPluginAnalyticsEventRoutingEnabled: Boolean get() = isEnabled("plugin_analytics_event_routing_enabled")
    val isPluginMmpTrackAttributionEnabled: Boolean get() = isEnabled("plugin_mmp_track_attribution_enabled")
    val isPopulateExtrasEnabled: Boolean get() = isEnabled("populate_extras_enabled")
    val isPurchaseTransactionIdEnabled: Boolean get() = isEnabled("purchase_transaction_id_enabled")
    val isPurchasesNotifyUnconvertedEnabled: Boolean get() = isEnabled("purchases_notify_unconverted_enabled")
    val isPurchasesSegmentationEnabled: Boolean get() = isEnabled("purchases_segmentation_enabled")
    val isRequestBodyCompressionEnabled: Boolean get() = isEnabled("request_body_compression_enabled")
    val isSegmentationSessionStatsEnabled: Boolean get() = isEnabled("segmentation_session_stats_enabled")
    val isSingleLoadForSimplifiedAdsEvaluatorEnabled: Boolean get() = isEnabled("single_load_for_simplified_ads_evaluator_enabled")
    val isTimeSinceLastAdViewedEnabled: Boolean get() = isEnabled("time_since_last_ad_viewed_enabled")
    val isTrackCreativeTypeEnabled: Boolean get() = isEnabled("track_creative_type_enabled")
    val isUseSettingsPlacementsEnabled: Boolean get() = isEnabled("use_settings_placements_enabled")
    val liveTestingEnabled: Boolean get() = isEnabled("live_testing_enabled")
    val nativeSharesBannerImpressionDbSettings: Boolean get() = isEnabled("native_shares_banner_impression_db_settings")
    val reportedEcpmOverride: Boolean get() = isEnabled("reported_ecpm_override")
    val retryTimeSupplierSingleIncrementEnabled: Boolean get() = isEnabled("retry_time_supplier_single_increment_enabled")
    val sendUserCustomPropertiesToAdapters: Boolean get() = isEnabled("send_user_custom_properties_to_adapters")
    val softTimeoutFailureUpdatesLatency: Boolean get() = isEnabled("soft_timeout_failure_updates_latency")
    val trackRealAdTypeEnabled: Boolean get() = isEnabled("track_real_ad_type_enabled")
    val trackingErrorEnabled: Boolean get() = isEnabled("tracking_error_enabled")
    val useLegacyAdOpportunityTracking: Boolean get() = isEnabled("use_legacy_ad_opportunity_tracking")
    val viewabilityEarlyFullKeysMatch: Boolean get() = isEnabled("viewability_early_full_keys_match")
    val viewabilityObstructionDisabled: Boolean get() = isEnabled("viewability_obstruction_disabled")
    val viewabilityWindowFocusEnabled: Boolean get() = isEnabled("viewability_window_focus_enabled")
    val waterfallExtraTime: Boolean get() = isEnabled("waterfall_extra_time")
    /**
     * Inverts isAppDisabled, which makes it the one accessor here that returns true when no
     * settings have been stored. It turns false only once "app_disabled" is in the set.
     */
    fun isAppEnabled(): Boolean = !isAppDisabled
    /**
     * These functions test the same kind of membership at call time as the properties above.
     * Writing them as functions changes only how callers make the call.
     */
    fun isApplicationExitTrackingCrashReasonsEnabled(): Boolean = isEnabled("application_exit_tracking_crash_reasons_enabled")
    fun isApplicationExitTrackingEnabled(): Boolean = isEnabled("application_exit_tracking_enabled")
    fun isApplicationExitTrackingSystemExitReasonsEnabled(): Boolean = isEnabled("application_exit_tracking_system_exit_reasons_enabled")
    fun isApplicationExitTrackingUserExitReasonsEnabled(): Boolean = isEnabled("application_exit_tracking_user_exit_reasons_enabled")
    fun isConsentInformationEnabled(): Boolean = isEnabled("consent_information_enabled")
    fun isLoggerEnabled(): Boolean = isEnabled("logger_enabled")
    fun isMetaViaAdMobDebugEnabled(): Boolean = isEnabled("meta_via_ad_mob_debug_enabled")
    /**
     * As with every accessor, the full key "remote_logger_requeue_failed_entries_enabled" must
     * appear exactly as written in the set, or this returns false.
     */
    fun isRemoteLoggerRequeueFailedEntriesEnabled(): Boolean = isEnabled("remote_logger_requeue_failed_entries_enabled")
}
