/*
 * Renders one cached ad entry as a vertical row. The constructor inflates the row layout into this
 * view, and bind fills six text views from a CachedItemInfo.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.CachedItemInfo

internal class AdRepositoryCachedItemRowView(context: Context) : LinearLayout(context) {
    /**
     * Each getter calls findViewById on every read and caches nothing, so these work only after
     * init has inflated the layout.
     */
    private val placementIdText: TextView get() = findViewById(R.id.placementIdText)
    private val placementNameText: TextView get() = findViewById(R.id.placementNameText)
    private val priorityBadge: TextView get() = findViewById(R.id.priorityBadge)
    private val networkText: TextView get() = findViewById(R.id.networkText)
    private val instanceIdText: TextView get() = findViewById(R.id.instanceIdText)
    private val ecpmText: TextView get() = findViewById(R.id.ecpmText)

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.com_weldedor_layout_ad_repository_cached_item_row, this)
    }

    fun bind(item: CachedItemInfo) {
        val winnerPosition = item.winnerPosition
        // For example, winnerPosition 2 gives " (winner position #2)", and null gives an empty
        // suffix.
        val data = if (winnerPosition != null) " (winner position #$winnerPosition)" else ""
        placementIdText.text = item.placementId
        // When placementName is null, the placement id is shown as the name.
        placementNameText.text = "${item.placementName ?: item.placementId}$data"
        priorityBadge.text = "Priority: ${item.priority}"
        networkText.text = "Network: ${item.adNetwork} (${item.mediation})"
        instanceIdText.text = "Instance id: ${item.instanceId}"
        // "%.2f" rounds to two decimals, so 1.5 shows as "Ecpm: $1.50". It uses the default
        // locale, so the decimal separator can differ.
        ecpmText.text = "Ecpm: $" + "%.2f".format(item.ecpm)
    }
}
