/*
 * Describes a forced A/B test for display: its id, group and mediator icons.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

internal data class ForcedABTestUI(val abTestId: Int, val group: String, val mediators: List<MediatorIcon>)
