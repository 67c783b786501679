/*
 * Gives every item the same pixel spacing on all four sides. The secondary constructor first
 * converts a dimension resource into whole pixels.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    @Px
    val spacing: Int
) : RecyclerView.ItemDecoration() {
    constructor(@DimenRes dimenDpRes: Int, context: Context) : this(
        context.resources.getDimensionPixelSize(
            dimenDpRes
        )
    )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // Kotlin's indexed assignment calls Rect.set(left, top, right, bottom), so every side gets
        // spacing and neighbouring items end up two spacings apart.
        outRect[spacing, spacing, spacing] = spacing
    }
}
