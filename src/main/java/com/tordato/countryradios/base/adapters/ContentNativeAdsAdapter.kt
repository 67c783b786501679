/*
 * Keeps one list that mixes content values with native ad views, sends ad entries to view type 0
 * and a shared ad holder, and passes every other position to subclass hooks for view types,
 * holders, binding and span sizes. setItems destroys and drops the old ads, then lets wrapItems
 * place new ones unless AppState.isUnlocked, in which case values are wrapped plainly.
 * replaceItems and updateItems call setItems, then onItemsChanged, then post RecyclerView
 * notifications sized from the list before and after. Positions given to subclass hooks count ad
 * entries too.
 */
package com.tordato.countryradios.base.adapters

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.ituner.ad.natives.NativeAdView2
import com.garlano.ituner.application.AppState
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import kotlin.math.min

abstract class ContentNativeAdsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private fun isNativeAd(item: ItemNativeAdUnion): Boolean = item is ItemNativeAdUnion.NativeAd
    }

    private val items: MutableList<ItemNativeAdUnion> = mutableListOf()

    // OVERRIDES
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 is reserved for native ads
        return if (viewType == 0) {
            val view = parent.inflater().inflate(R.layout.item_native_ad, parent, false)
            // The holder ratio is the reciprocal of the ad span size, so a span of 2 gives 0.5.
            NativeAdViewHolder(view, 1f / getAdSpanSize(parent.context.resources))

        } else {
            createContentViewHolder(parent, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isNativeAd(items[position])) {
            0

        } else {
            // Subclasses must not return 0 here, or onCreateViewHolder would build an ad holder
            // for a content item.
            getContentViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            // The cast holds because only NativeAd entries get view type 0 and so a
            // NativeAdViewHolder.
            val nativeAd = (items[position] as ItemNativeAdUnion.NativeAd).nativeAd
            holder.bindNativeAd(nativeAd)

        } else {
            bindContentViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (!bindPayloads(holder, position, payloads)) {
            // A false result from bindPayloads means the payloads were not handled, so a full bind
            // is done.
            onBindViewHolder(holder, position)
        }
    }

    // UTILITIES
    open fun getItemSpanSize(resources: Resources, position: Int): Int {
        return if (isNativeAd(items[position])) {
            getAdSpanSize(resources)
        } else getContentSpanSize(resources)
    }

    private fun removeNativeAds() {
        destroyNativeAds()
        // Ads are destroyed first, because once removed they can no longer be reached through this
        // list.
        items.removeAll { isNativeAd(it) }
    }

    private fun destroyNativeAds() {
        items.forEach { if (it is ItemNativeAdUnion.NativeAd) it.nativeAd.destroy() }
    }

    // Index among the content items only, native ads are not counted
    fun indexOfItem(item: Any?): Int {
        // For [Item(a), NativeAd, Item(b)], indexOfItem(b) gives 1, not adapter position 2; a
        // missing value also gives -1.
        return if (items.isEmpty()) -1 else items.filterIsInstance<ItemNativeAdUnion.Item>().indexOfFirst { it.value == item }
    }

    fun getItem(position: Int): Any? {
        // Gives null for an ad position as well as for an Item that holds null.
        return (items[position] as? ItemNativeAdUnion.Item)?.value
    }

    fun getItemValues(): List<Any?> {
        return items.filterIsInstance<ItemNativeAdUnion.Item>().map { it.value }
    }

    /**
     * Returns the backing list itself as a read-only view, so later setItems calls change what it
     * shows.
     */
    fun getItems(): List<ItemNativeAdUnion> = items


    // ADAPTER METHODS
    abstract fun getAdSpanSize(resources: Resources): Int

    abstract fun getContentSpanSize(resources: Resources): Int

    abstract fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    protected abstract fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    protected abstract fun bindPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean

    protected abstract fun wrapItems(context: Context, values: List<Any?>): List<ItemNativeAdUnion>

    protected abstract fun onItemsChanged()

    abstract fun getContentViewType(position: Int): Int

    // DATASET METHODS
    fun destroy() {
        this.destroyNativeAds()
    }

    fun refresh(context: Context) {
        // Rebuilds from the current content values, so the ads are removed and placed again by
        // wrapItems.
        setItems(context, getItemValues())
        notifyItemRangeChanged(0, items.size)
    }

    fun setItems(context: Context, values: List<Any?>) {
        this.removeNativeAds()

        val localItems = if (!AppState.isUnlocked) {
            this.wrapItems(context, values)

        } else values.map { ItemNativeAdUnion.Item(it) }

        items.clear()
        items.addAll(localItems)
    }


    fun replaceItems(context: Context, values: List<Any?>) {
        if (items.isNotEmpty()) {
            // Removal is announced with the old size before the list is replaced.
            notifyItemRangeRemoved(0, items.size)
        }

        setItems(context, values)
        onItemsChanged()

        notifyItemRangeInserted(0, items.size)
    }

    fun updateItems(context: Context, values: List<Any?>) {
        val previousSize = items.size
        setItems(context, values)
        onItemsChanged()

        val newSize = items.size
        // From 10 to 7 items: positions 0 to 6 change and 3 are removed from 7; from 4 to 6: 4
        // change and 2 are inserted at 4.
        val updateSize = min(previousSize, newSize)

        if (updateSize > 0) notifyItemRangeChanged(0, updateSize)

        if (newSize > previousSize) {
            notifyItemRangeInserted(previousSize, newSize - previousSize)

        } else if (newSize < previousSize) {
            notifyItemRangeRemoved(newSize, previousSize - newSize)
        }

    }

    // NATIVE AD ITEM
    class NativeAdViewHolder(itemView: View, ratio: Float): RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.native_ad_container)

        init {
            (itemView as? SquareRelativeLayout)?.ratio = ratio
        }

        fun bindNativeAd(nativeAdView: NativeAdView2) {
            (nativeAdView.parent as? ViewGroup)?.removeView(nativeAdView)

            container.removeAllViews()
            // -1 is MATCH_PARENT for both width and height.
            container.addView(nativeAdView, ViewGroup.LayoutParams(-1, -1))

            // load5 runs only while isIdle() is true; otherwise rebinding just moves the view.
            if (nativeAdView.isIdle()) {
                nativeAdView.load5()
            }
        }

    }

}
