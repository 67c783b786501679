package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/** An ad adapter that shows its loaded ad over an activity. Written from its implementations. */
interface Showable {
    var showListener: AdapterShowListener?
    fun show(activity: Activity)
}
