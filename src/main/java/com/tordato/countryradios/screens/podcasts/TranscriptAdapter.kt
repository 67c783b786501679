/*
 * Lists transcript lines, narrows them by a search query and highlights one selected line. items
 * holds the full list and filteredItems the visible one, and selectedIndex is a position in
 * filteredItems. setItems and setQuery both go through applyFilter, which rebuilds the visible
 * list and carries the selection over. Tapping a row passes its startMs to onItemClick.
 */
package com.tordato.countryradios.screens.podcasts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.R

class TranscriptAdapter(
    private val onItemClick: (Long) -> Unit
) : RecyclerView.Adapter<TranscriptAdapter.TranscriptViewHolder>() {

    private var items: List<TranscriptItem> = emptyList()
    var filteredItems: List<TranscriptItem> = emptyList()
        private set
    private var selectedIndex: Int = -1
    private var query: String = ""

    fun setItems(newItems: List<TranscriptItem>) {
        items = newItems
        applyFilter()
    }

    fun setQuery(newQuery: String) {
        // The query is trimmed and lowercased, but searchText is compared exactly as stored, so it
        // must already be lowercase to match.
        query = newQuery.trim().lowercase()
        applyFilter()
    }

    /**
     * The index is stored even when it is out of range, but only rows inside the visible range are
     * refreshed.
     */
    fun setSelectedIndex(index: Int) {
        if (index == selectedIndex) return
        val previousIndex = selectedIndex
        selectedIndex = index
        if (previousIndex in filteredItems.indices) notifyItemChanged(previousIndex)
        if (selectedIndex in filteredItems.indices) notifyItemChanged(selectedIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TranscriptViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.S, parent, false)
        return TranscriptViewHolder(view)
    }

    override fun onBindViewHolder(holder: TranscriptViewHolder, position: Int) {
        val item = filteredItems[position]
        holder.titleView.text = item.timestamp
        holder.timeView.text = item.text
        holder.itemView.setBackgroundColor(
            if (position == selectedIndex) HIGHLIGHT_COLOR else SurfaceColor
        )
        // The listener is replaced on every bind, so a tap always uses the item now shown in this
        // row.
        holder.itemView.setOnClickListener {
            onItemClick(item.startMs)
        }
    }

    override fun getItemCount(): Int = filteredItems.size

    class TranscriptViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.S4)
        val timeView: TextView = view.findViewById(R.id.R4)
    }

    data class TranscriptItem(
        val text: String,
        val timestamp: String,
        val startMs: Long,
        val endMs: Long,
        val searchText: String
    )

    private fun applyFilter() {
        /**
         * Example: with items A, B and C and B selected at index 1, a query that leaves B and C
         * moves the selection to 0, and one that hides B sets it to -1. Items are matched by data
         * class equality, so the first equal item wins.
         */
        val selected = filteredItems.getOrNull(selectedIndex)
        filteredItems = if (query.isEmpty()) items else {
            items.filter { it.searchText.contains(query) }
        }
        selectedIndex = if (selected != null) {
            filteredItems.indexOf(selected)
        } else {
            -1
        }
        notifyDataSetChanged()
    }

    private companion object {
        const val HIGHLIGHT_COLOR = 0x66026ADA
        const val SurfaceColor = 0x00000000
    }
}
