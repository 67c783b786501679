/*
 * Decides whether a task may run from the device's location setting, using the type chosen at
 * construction for both its reported condition and its check.
 */
package com.cyleren

class LocationSettingsTrigger(
    val settingsType: LocationSettingsTriggerType, val dataSource: TriggerDataSource
) : Trigger(dataSource) {
    
    val triggerState: TriggerCondition = settingsType.toTriggerCondition()

    override fun getState() = triggerState

    /**
     * Mandatory types require the current setting to match. Optional types always pass, whatever
     * the setting is.
     */
    override fun isSatisfied(task: Task2): Boolean {
        return when (settingsType) {
            LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> dataSource.locationRepository.getLocationStatus().locationEnabled // is location enabled?
            LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL -> true
            LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> true
            LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> !dataSource.locationRepository.getLocationStatus().locationEnabled // not location enabled
        }
    }
}
