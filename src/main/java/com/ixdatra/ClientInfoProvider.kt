/*
 * Builds a ClientInfo snapshot in one pass from several sources: attribution data, package info,
 * collected features, the process foreground state, and the permission manager's lists of granted
 * and requested permissions.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.extensions.compatVersionCode
import com.ixdatra.extensions.getPackageInfo
import com.ixdatra.lifecycle.ProcessLifecycle
import com.ixdatra.managers.PermissionManager

internal object ClientInfoProvider {

    suspend fun collectClientInfo(context: Context): ClientInfo {
        val attribution = Attribution.get(context)
        // Package info can be null; in that case version and versionName are sent as null.
        val packageInfo = context.getPackageInfo(0)

        val packageName = context.packageName
        val features = ClientFeaturesCollector.collectFeatures(context)
        // This is read once at call time, so the value reflects the moment of collection.
        val isForeground = ProcessLifecycle.isForeground
        val framework = attribution.framework
        val utm = attribution.utm
        val permissions = PermissionManager.granted(context)
        val requestedPermissions = PermissionManager.get(context)

        return ClientInfo(
            appId = packageName,
            features = features,
            foreground = isForeground,
            framework = framework,
            permissions = permissions,
            requestedPermissions = requestedPermissions,
            utm = utm,
            version = packageInfo?.compatVersionCode,
            versionName = packageInfo?.versionName,
        )
    }
}
