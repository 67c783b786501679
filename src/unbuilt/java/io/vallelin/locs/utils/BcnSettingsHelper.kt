/*
 * Beacons launch only when WorkSettings enables them and the version code, 25201 by default, is at
 * least the configured minimum.
 */
@file:JvmName("BcnSettingsHelper")

package io.vallelin.locs.utils

import io.vallelin.locs.work.settings.WorkSettings

@JvmOverloads
fun shouldLaunchBeacons(
    workSettings: WorkSettings,
    versionCode: Int = 25201
) = workSettings.beaconsEnabled && versionCode >= workSettings.bcnMinVersionCode

@JvmOverloads
fun shouldNotLaunchBeacons(
    workSettings: WorkSettings,
    versionCode: Int = 25201
) = !shouldLaunchBeacons(workSettings, versionCode)
