/*
 * When notified of a change, rereads the global mobile_data setting, where 1 means on and a
 * missing value counts as 0. It copies the result into MobileCollector.simCard and resets the
 * collector's last update time.
 */
package sdk.network

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import sdk.network.repository.collectors.mobile.MobileCollector

class MobileDataObserver(private val context: Context, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        val sim = MobileCollector.simCard
        val md = Settings.Global.getInt(context.contentResolver, "mobile_data", 0) == 1
        MobileCollector.simCard = sim.copy(mobileData = md)
        MobileCollector.resetLastUpdateTime()
    }
}
