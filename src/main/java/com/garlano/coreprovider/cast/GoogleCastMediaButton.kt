package com.garlano.coreprovider.cast

import android.content.Context
import android.view.View
import com.google.android.gms.cast.framework.CastContext

/**
 * The player's cast button: shown while a cast session is running, hidden otherwise.
 */
object GoogleCastMediaButton {
    @JvmStatic
    fun setup(context: Context, button: View) {
        val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
        button.visibility = if (session != null) View.VISIBLE else View.GONE
    }
}
