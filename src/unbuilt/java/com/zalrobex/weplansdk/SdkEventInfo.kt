/*
 * Describes an event by source, type, rank and priority, taking the event class from the type's
 * descriptor. UnknownEventInfo uses the unknown source and type and the maximum rank and priority.
 */
package com.zalrobex.weplansdk

interface SdkEventInfo {
    val source: EventSource
    val type: EventType
    val rank: Int
    val priority: Int
    val eventClass: Class<out Any>
        get() = type.descriptor.clazz

    object UnknownEventInfo : SdkEventInfo {
        override val source: EventSource
            get() = EventSource.Unknown
        override val type: EventType
            get() = EventType.UNKNOWN
        override val rank: Int = Int.MAX_VALUE
        override val priority: Int = Int.MAX_VALUE
    }
}
