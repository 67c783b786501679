/*
 * Carries a user-properties operation's working values in mutable fields next to its repository;
 * every field starts as null, false or 0 and changes only through direct assignment.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class UserPropertiesContinuation(private val repository: UserPropertiesRepository) {
    var requestId: String? = null
    var userProperties: UserProperties? = null
    var session: AppDetails? = null
    var request: DeviceInfo2? = null
    var response: AppStatus? = null
    var consented: Boolean = false
    var ready: Boolean = false
    var result: Any? = null
    var state: Int = 0
}
