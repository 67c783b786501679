package com.tm.flags;

import java.util.List;

/**
 * The SDK's view of the permissions and access grants it depends on (hub {@code getLocationHelper()}); implemented by
 * {@link PermissionChecker}. Written from the members the implementation overrides.
 */
public interface LocationHelper {

    void appendDetails(StringBuilder stringBuilder);

    boolean hasCallLogAccess();

    boolean hasNoForeignTraffic(boolean ownAppCheck);

    boolean hasPhoneStateAccess();

    boolean hasLogsAccess();

    boolean hasSmsAccess();

    boolean hasFullUsageStatsAccess();

    boolean hasUsageStatsPermission();

    boolean hasNetworkUsageAccess();

    boolean hasNetworkUsagePermissionFlag();

    boolean hasRequiredPermissions();

    List<String> getMissingPermissions();

    boolean isManifestComplete();

    void logManifestCheck();

    boolean refreshUsageStatsAccess();

    void updateSdk23Flag();
}
