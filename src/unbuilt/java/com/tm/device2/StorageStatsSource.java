/*
 * Queries per-UID storage statistics through the storage stats system service, which is only
 * looked up once the SDK level is 26 or higher. Returns null whenever the service is missing or
 * the query throws an IOException.
 */
package com.tm.device2;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;

import com.tm.platform.services.StorageStatsProxy;

import java.io.IOException;
import java.util.UUID;

import static com.tm.device2.PlatformRegistry.getSdkVersion;

/**
 * Provides access to file storage related stats.
 *
 */
public final class StorageStatsSource implements StorageStatsProxy {

	private StorageStatsManager storageStatsManager;
	private Context context;

	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	StorageStatsSource(Context context) {
		this.context = context;
	}

	@Override
	public final StorageStats queryStatsForUid(UUID storageUuid, int uid) {
		try {
			// Below level 26 the field stays null, so every call returns null without touching the
			// service.
			if (null == storageStatsManager && getSdkVersion() >= 26) {
				storageStatsManager = context.getSystemService(StorageStatsManager.class);
			}
			if (storageStatsManager != null) {
				return storageStatsManager.queryStatsForUid(storageUuid, uid);
			}
		} catch (IOException e) {
			// Ignore
		}
		return null;
	}
}
