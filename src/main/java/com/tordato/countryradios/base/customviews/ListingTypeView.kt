/*
 * Shows a toggle between list and grid layouts in which only one button is visible: the grid
 * button while in list mode and the list button while in grid mode, so tapping it switches modes.
 * Each change goes through applyListingType, which stores useGrid, swaps the visibility and, when
 * asked, calls the single listener. The view starts in list mode without notifying.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.garlano.android.getInflater
import com.tordato.countryradios.databinding.ViewListingTypeBinding

class ListingTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    //interface
    fun interface OnListTypeSelectedListener {
        fun onListTypeSelected(isGrid: Boolean)
    }

    //variables
    private val binding: ViewListingTypeBinding = ViewListingTypeBinding.inflate(context.getInflater(), this)
    private var listener: OnListTypeSelectedListener? = null
    var useGrid: Boolean = false
        private set


    //methods
    init {
        // This runs after binding is inflated, because property initializers and init blocks run
        // in declaration order.
        applyListingType(useGrid, false)
        setupClickListeners()
    }

    private fun applyListingType(useGrid: Boolean, notify: Boolean) {
        this.useGrid = useGrid

        if (useGrid) {
            binding.btnList.visibility = View.VISIBLE
            // INVISIBLE, unlike GONE, keeps the hidden button's space in the layout.
            binding.btnGrid.visibility = View.INVISIBLE

        } else {
            binding.btnList.visibility = View.INVISIBLE
            binding.btnGrid.visibility = View.VISIBLE
        }

        if (notify) listener?.onListTypeSelected(useGrid)
    }

    private fun setupClickListeners() {
        binding.btnList.setOnClickListener { applyListingType(false, true) }
        binding.btnGrid.setOnClickListener { applyListingType(true, true) }
    }

    fun setListingType(useGrid: Boolean, notifyListener: Boolean) {
        // Passing false lets a caller restore a saved mode without firing the callback.
        return applyListingType(useGrid, notifyListener)
    }

    override fun setEnabled(enabled: Boolean) {
        // Both buttons are set directly, because disabling a FrameLayout does not disable its
        // children.
        binding.btnList.isEnabled = enabled
        binding.btnGrid.isEnabled = enabled
        super.setEnabled(enabled)
    }

    fun setOnListTypeSelected(listener: OnListTypeSelectedListener?) {
        // Only one listener is kept, so a new one replaces the old, and null clears it.
        this.listener = listener
    }
}
