/*
 * Shows A/B tests in a RecyclerView as expandable rows, each listing its groups as inflated views
 * with percentages and mediator icons. updateData replaces the whole list and redraws every row.
 * On bind, the holder sets visibility from each test's expanded flag and rebuilds the group views.
 * A row tap flips that flag on the shared ABTestUI object and then asks the adapter to rebind that
 * position, so the new state shows. A group tap forwards the test id and group to
 * onGroupClickListener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

internal class ABTestAdapter : RecyclerView.Adapter<ABTestAdapter.ABTestViewHolder>() {

    /**
     * Holds the caller's ABTestUI objects themselves, so expand/collapse state lives in the items,
     * not in the recycled views.
     */
    private val items = mutableListOf<ABTestUI>()
    /**
     * Read when a row is bound and captured by its group views, so changing it only reaches rows
     * bound afterwards.
     */
    var onGroupClickListener: ((Int, ABGroupUI) -> Unit)? = null


    /**
     * No diffing: the list is cleared and refilled, and every visible row is rebound.
     */
    fun updateData(updatedABTests: List<ABTestUI>) {
        XMediatorLogger.debug(Category.debuggingSuite) { "ABTestAdapter - updateData: ${updatedABTests.size}" }
        items.clear()
        items.addAll(updatedABTests)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ABTestViewHolder {
        val viewHolder = ABTestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_ab_test_item, parent, false))
        return viewHolder
    }


    override fun onBindViewHolder(
        holder: ABTestViewHolder,
        position: Int
    ) {
        // The row callback calls notifyItemChanged(position), which rebinds this row after a tap
        // so the toggled expanded flag is applied.
        holder.bind(items[position], { notifyItemChanged(position) }, onGroupClickListener)
    }

    class ABTestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R.id.testTitle)
        private val detailsLayout: HorizontalScrollView = itemView.findViewById(R.id.detailsLayout)
        private val separator: View = itemView.findViewById(R.id.separator)
        private val groups: LinearLayout = itemView.findViewById(R.id.groups)
        private val arrowDown: ImageView = itemView.findViewById(R.id.arrowDown)
        private val userGroup: TextView = itemView.findViewById(R.id.userGroup)
        private val forcedPill: TextView = itemView.findViewById(R.id.forcedPill)

        fun bind(
            abTest: ABTestUI,
            onClickCallback: () -> Unit,
            onGroupClickCallback: ((Int, ABGroupUI) -> Unit)?
        ) {
            this.title.text = abTest.name
            this.userGroup.text = "Your original group is ${abTest.defaultUserGroup.uppercase()}"

            // Only the expanded flag decides whether the user group text, details and separator
            // show. The arrow is turned 90 degrees when open.
            userGroup.visibility = if (abTest.expanded) View.VISIBLE else View.GONE
            detailsLayout.visibility = if (abTest.expanded) View.VISIBLE else View.GONE
            separator.visibility = if (abTest.expanded) View.VISIBLE else View.GONE
            arrowDown.rotation = if (abTest.expanded) 90f else 0f
            // The forced pill depends only on hasForcedGroup, so it shows even when the row is
            // collapsed.
            forcedPill.visibility = if (abTest.hasForcedGroup()) View.VISIBLE else View.GONE

            // Holders are recycled, so without clearing, group views from earlier binds would pile
            // up in this container.
            groups.removeAllViews()
            abTest.groups.forEach {
                addGroup(it, abTest.userGroup, onGroupClickCallback, abTest.id, abTest.hasForcedGroup())
            }

            // The flag is toggled before onClickCallback runs, so the rebind it triggers reads the
            // new value.
            itemView.setOnClickListener {
               if (abTest.expanded) {
                    collapse(abTest)
                } else {
                   expand(abTest)
                }
                onClickCallback()
            }
        }



        companion object {
            /**
             * These helpers only change the flag and log. The views change when the row is
             * rebound.
             */
            private fun collapse(ui: ABTestUI) {
                XMediatorLogger.info(Category.debuggingSuite) { "Collapsing view for ABTest: ${ui.name}" }
                ui.expanded = false
            }

            private fun expand(ui: ABTestUI) {
                XMediatorLogger.info(Category.debuggingSuite) { "Expanding view for ABTest: ${ui.name}" }
                ui.expanded = true
            }
        }

        private fun addGroup(ui: ABGroupUI, selectedUserGroup: String, onGroupClickCallback: ((Int, ABGroupUI) -> Unit)?, abTestId: Int, hasForcedGroup: Boolean) {
            val groupView = LayoutInflater.from(itemView.context).inflate(R.layout.com_weldedor_ab_test_group, groups, false)

            val groupContainer = groupView.findViewById<LinearLayout>(R.id.abTestGroupContainer)
            val title = groupView.findViewById<TextView>(R.id.groupTitle)
            val groupLetter = groupView.findViewById<TextView>(R.id.groupLetter)
            val percentage = groupView.findViewById<TextView>(R.id.variationPercentage)
            val forcedPill = groupView.findViewById<TextView>(R.id.forcedPill)
            val mediatorIconsContainer = groupView.findViewById<LinearLayout>(R.id.mediatorIconsContainer)

            // INVISIBLE rather than GONE keeps the pill's space, so group cards keep the same
            // layout whether forced or not.
            forcedPill.visibility = if (ui.isForced()) View.VISIBLE else View.INVISIBLE

            // Only a name equal to "a" in any case is labelled as control. Every other name, such
            // as "B", is labelled a variant.
            title.text = if (ui.name.lowercase() == "a") "Control Group" else "Variant Group"
            groupLetter.text = ui.name.uppercase()
            percentage.text = "${ui.percent}%"
            // If the test has a forced group, only that group is highlighted. Otherwise a group is
            // highlighted when its name contains selectedUserGroup, ignoring case. For example,
            // user group "b" highlights group "B".
            val isUserGroupSelected = (hasForcedGroup && ui.isForced()) || (!hasForcedGroup && ui.name.contains(selectedUserGroup, ignoreCase = true))
            groupContainer.setBackgroundResource(
                if (isUserGroupSelected)
                    R.drawable.com_weldedor_drawable_ab_test_group_selected_background
                    else R.drawable.com_weldedor_drawable_ab_test_group_background
            )

            mediatorIconsContainer.removeAllViews()
            ui.mediatorsImages.forEach { mediatorIcon: MediatorIcon ->
                val imageView = ImageView(itemView.context)
                imageView.setImageResource(mediatorIcon.resourceName)
                // Icons are 28dp square, e.g. 56 px at density 2.0. The 4 px side margins are raw
                // pixels, not scaled by density.
                val sizeInPx = (28 * itemView.context.resources.displayMetrics.density).toInt()
                val layoutParams = LinearLayout.LayoutParams(sizeInPx, sizeInPx)
                layoutParams.setMargins(4, 0, 4, 0)
                imageView.layoutParams = layoutParams
                mediatorIconsContainer.addView(imageView)
            }

            groups.addView(groupView)

            // The test id is captured here so the listener knows which test the clicked group
            // belongs to.
            groupView.setOnClickListener {
                XMediatorLogger.debug(Category.debuggingSuite) { "Group clicked: ${ui.name}" }
                onGroupClickCallback?.invoke(abTestId, ui)
            }
        }

    }
}
