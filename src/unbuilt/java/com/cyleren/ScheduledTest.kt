/*
 * Base for scheduled tests, where subclasses supply a label and start and stop behaviour.
 */
package com.cyleren

internal abstract class ScheduledTest(
    val configRepository: ConfigRepository,
    val dateTimeRepository: DateTimeRepository,
) {
    abstract var label: String

    abstract fun start()

    abstract fun stop()
}
