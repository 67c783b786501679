/*
 * Builds the home and search grid adapters and wires each one into a RecyclerView. Both factory
 * methods read span settings from the application's uiRemoteConfig and pass them to the adapter.
 * They then create a WrapContentGridLayoutManager with the same gridSpan and install a span-size
 * lookup that asks the adapter how many spans each position takes. Each call also adds a new
 * SpacingItemDecoration to the RecyclerView it is given.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.search.SearchAdapter

object AdapterFactory {
    fun createHomeAdapter(context: Context, recyclerView: RecyclerView): TabItemAdapter {
        val remoteConfigManager =
            CountryRadiosApplication.getInstance().uiRemoteConfig
        // The placeholder drawable is force-unwrapped with !!, so if it cannot be loaded, a
        // NullPointerException is thrown here before any view is touched.
        val adapter = TabItemAdapter(
            AppCompatResources.getDrawable(context, R.drawable.item_placeholder)!!,
            remoteConfigManager.gridSpan,
            remoteConfigManager.largeGridSpanLookup,
            remoteConfigManager.gridSpanLookup,
            remoteConfigManager.spanSizeProvider
        )
        // The layout manager must use the same gridSpan that the adapter received, because the
        // adapter's per-item span sizes are measured against that column count.
        val layoutManager =
            WrapContentGridLayoutManager(context, remoteConfigManager.gridSpan)
        // GridLayoutManager calls this lookup for each position and rejects a span size larger
        // than its span count, so the adapter's answers must stay within gridSpan.
        layoutManager.setSpanSizeLookup(HomeSpanSizeLookup(adapter, context))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // The dimension resource is resolved to pixels once, here, using the RecyclerView's own
        // context.
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                R.dimen.grid_item_spacing,
                recyclerView.context
            )
        )
        return adapter
    }

    /**
     * Forwards each position to the adapter together with the context's current Resources, so span
     * sizes can depend on resource values.
     */
    class HomeSpanSizeLookup(
        val adapter: TabItemAdapter,
        val context: Context,
    ) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return adapter.getItemSpanSize(context.resources, position)
        }
    }

    /**
     * Mirrors createHomeAdapter for SearchAdapter, using the same remote config values, layout
     * manager type, placeholder and spacing.
     */
    fun createSearchAdapter(context: Context, recyclerView: RecyclerView): SearchAdapter {
        val remoteConfigManager =
            CountryRadiosApplication.getInstance().uiRemoteConfig
        val adapter = SearchAdapter(
            AppCompatResources.getDrawable(context, R.drawable.item_placeholder)!!,
            remoteConfigManager.gridSpan,
            remoteConfigManager.largeGridSpanLookup,
            remoteConfigManager.gridSpanLookup,
            remoteConfigManager.spanSizeProvider
        )
        val layoutManager =
            WrapContentGridLayoutManager(context, remoteConfigManager.gridSpan)
        layoutManager.setSpanSizeLookup(SearchSpanSizeLookup(adapter, context))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                R.dimen.grid_item_spacing,
                recyclerView.context
            )
        )
        return adapter
    }

    /**
     * Has the same role as HomeSpanSizeLookup, but for SearchAdapter positions.
     */
    class SearchSpanSizeLookup(
        val adapter: SearchAdapter,
        val context: Context,
    ) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return adapter.getItemSpanSize(context.resources, position)
        }
    }
}
