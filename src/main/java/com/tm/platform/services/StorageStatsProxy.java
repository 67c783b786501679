/*
 * Declares a storage statistics query for one uid on a volume UUID.
 */
package com.tm.platform.services;

import android.app.usage.StorageStats;

import java.util.UUID;

public interface StorageStatsProxy {

    StorageStats queryStatsForUid(UUID uuid, int uid);

}
