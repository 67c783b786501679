/*
 * Declares a trigger of type APP_BUCKET_TRIGGER whose event types are the five app standby bucket
 * states, from active to restricted.
 */
package com.cyleren

internal class AppStandbyBucketTrigger(val systemStatus: SystemStatus) : TriggerBase() {

    override val triggerType: TriggerType = TriggerType.APP_BUCKET_TRIGGER

    override val eventTypes = listOf(
        NetworkEventType.APP_BUCKET_ACTIVE,
        NetworkEventType.APP_BUCKET_FREQUENT,
        NetworkEventType.APP_BUCKET_RARE,
        NetworkEventType.APP_BUCKET_RESTRICTED,
        NetworkEventType.APP_BUCKET_WORKING_SET
    )
}
