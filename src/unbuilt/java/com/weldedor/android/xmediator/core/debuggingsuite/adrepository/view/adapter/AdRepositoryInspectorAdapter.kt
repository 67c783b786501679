/*
 * Flattens a list of ConfigInfo into a single RecyclerView list. Each config becomes a header row,
 * followed by one row per cached item unless its section is collapsed. updateData rebuilds this
 * flat list and refreshes the whole view. Tapping a header's collapse row flips that section's
 * index in collapsedSections, then rebuilds the list from the configs kept in the headers. The
 * four public callbacks are read only at click time, so they can be set after binding. While a
 * callback is null, the matching button does nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.CachedItemInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositoryCachedItemRowView
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositoryConfigSectionHeaderView

internal class AdRepositoryInspectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Because the class is sealed, the when expressions over header and item need no else branch.
     */
    private sealed class AdapterItem {
        data class Header(val config: ConfigInfo, val sectionIndex: Int) : AdapterItem()
        data class Item(val cachedItem: CachedItemInfo) : AdapterItem()
    }

    private val items = mutableListOf<AdapterItem>()
    /**
     * Holds the positions of collapsed sections in the configs list, not the configs themselves.
     * If a later updateData call reorders the configs, the collapsed state stays at the same
     * index.
     */
    private val collapsedSections = mutableSetOf<Int>()

    var onInfoClick: ((ConfigInfo) -> Unit)? = null
    var onPopClick: ((ConfigInfo) -> Unit)? = null
    var onEditClick: ((ConfigInfo) -> Unit)? = null
    var onShowClick: ((ConfigInfo) -> Unit)? = null

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is AdapterItem.Header -> TYPE_HEADER
            is AdapterItem.Item -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val headerView =
                    AdRepositoryConfigSectionHeaderView(
                        context = parent.context,
                    )
                HeaderViewHolder(headerView)
            }

            TYPE_ITEM -> {
                val rowView =
                    AdRepositoryCachedItemRowView(
                        context = parent.context,
                    )
                ItemViewHolder(rowView)
            }

            else -> {
                // Reached only if the view type is neither constant. getItemViewType returns
                // nothing else.
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder casts below rely on getItemViewType having given the same type for this
        // position when the holder was created.
        val item = items[position]
        when (item) {
            is AdapterItem.Header -> {
                (holder as HeaderViewHolder).bind(
                    config = item.config,
                    isCollapsed = collapsedSections.contains(item.sectionIndex),
                    onCollapseToggle = { toggleSection(item) },
                    onInfoClick = { invokeInfoClick(item) },
                    onPopClick = { invokePopClick(item) },
                    onEditClick = { invokeEditClick(item) },
                    onShowClick = { invokeShowClick(item) },
                )
            }

            is AdapterItem.Item -> {
                (holder as ItemViewHolder).bind(item.cachedItem)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * For example, clicking the header with sectionIndex 1 while collapsedSections is empty makes
     * it {1}. The rebuild then leaves out config 1's items.
     */
    private fun toggleSection(item: AdapterItem) {
        val header = item as AdapterItem.Header
        if (collapsedSections.contains(header.sectionIndex)) {
            collapsedSections.remove(header.sectionIndex)
        } else {
            collapsedSections.add(header.sectionIndex)
        }
        // Every config keeps its header even when collapsed, so mapping the headers recovers the
        // full config list in its original order.
        val configs = items.filterIsInstance<AdapterItem.Header>()
        updateData(configs.map { it.config })
    }

    private fun invokeInfoClick(item: AdapterItem) {
        // The callback is looked up when the click happens, not when the row is bound.
        onInfoClick?.invoke((item as AdapterItem.Header).config)
    }

    private fun invokePopClick(item: AdapterItem) {
        onPopClick?.invoke((item as AdapterItem.Header).config)
    }

    private fun invokeEditClick(item: AdapterItem) {
        onEditClick?.invoke((item as AdapterItem.Header).config)
    }

    private fun invokeShowClick(item: AdapterItem) {
        onShowClick?.invoke((item as AdapterItem.Header).config)
    }

    /**
     * sectionIndex is the config's position in configs. For example, A with two items and B with
     * one, where index 1 is collapsed, gives [Header A, Item, Item, Header B].
     */
    fun updateData(configs: List<ConfigInfo>) {
        items.clear()
        configs.forEachIndexed { index, config ->
            items.add(AdapterItem.Header(config = config, sectionIndex = index))
            if (!collapsedSections.contains(index)) {
                config.cachedItems.forEach { cachedItem ->
                    items.add(AdapterItem.Item(cachedItem))
                }
            }
        }
        // Every row is rebound, which also redraws the collapse arrow of the toggled header.
        notifyDataSetChanged()
    }

    /**
     * Only forwards the bind arguments to the header view, so all drawing logic lives in
     * AdRepositoryConfigSectionHeaderView.
     */
    private class HeaderViewHolder(
        val headerView: AdRepositoryConfigSectionHeaderView,
    ) : RecyclerView.ViewHolder(headerView) {
        fun bind(
            config: ConfigInfo,
            isCollapsed: Boolean,
            onCollapseToggle: () -> Unit,
            onInfoClick: () -> Unit,
            onPopClick: () -> Unit,
            onEditClick: () -> Unit,
            onShowClick: () -> Unit,
        ) {
            headerView.bind(config, isCollapsed, onCollapseToggle, onInfoClick, onPopClick, onEditClick, onShowClick)
        }
    }

    private class ItemViewHolder(
        val rowView: AdRepositoryCachedItemRowView,
    ) : RecyclerView.ViewHolder(rowView) {
        fun bind(item: CachedItemInfo) {
            rowView.bind(item)
        }
    }
}
