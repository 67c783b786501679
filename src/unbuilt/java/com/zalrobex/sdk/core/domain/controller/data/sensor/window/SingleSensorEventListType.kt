/*
 * A reusable Gson type token for lists of single sensor events.
 */
package com.zalrobex.sdk.core.domain.controller.data.sensor.window

import com.zalrobex.weplansdk.SingleSensorEventInfo
import com.google.gson.reflect.TypeToken

class SingleSensorEventListType : TypeToken<List<SingleSensorEventInfo>>()
