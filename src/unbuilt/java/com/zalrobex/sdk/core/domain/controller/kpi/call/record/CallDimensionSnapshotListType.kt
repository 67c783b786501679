/*
 * A Gson type token for lists of call dimension snapshots.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.call.record

import com.zalrobex.weplansdk.CallDimension
import com.google.gson.reflect.TypeToken

class CallDimensionSnapshotListType : TypeToken<List<CallDimension>>()
