/*
 * Shows a list of SimpleItemWithCount entries as cards and reports clicks through an optional
 * listener. Each view holder keeps a weak reference to its adapter. On a click, it reads the item
 * at its current binding position from the adapter's list, so the click reflects the most recently
 * submitted items. submitItems replaces the whole list at once.
 */
package com.tordato.countryradios.screens.common.adapters.simple

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.android.weak
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CardItemBinding
import java.lang.ref.WeakReference

/**
 * The listener is mutable and nullable; while it is null, clicks are silently ignored.
 */
class SimpleItemAdapter(var listener: OnItemClickListener?) :
    RecyclerView.Adapter<SimpleItemAdapter.ItemViewHolder>() {
    private var items: List<SimpleItemWithCount> = listOf()

    fun interface OnItemClickListener {
        fun onItemClick(item: SimpleItemWithCount, position: Int)
    }

    class ItemViewHolder(
        val binding: CardItemBinding,
        private val owner: WeakReference<SimpleItemAdapter>,
    ) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            private fun handleClick(
                holder: ItemViewHolder,
                v: View,
            ) {
                val pos = holder.bindingAdapterPosition
                // NO_POSITION means the holder is not currently bound to an adapter position, and
                // using it as an index into items would throw.
                if (pos == RecyclerView.NO_POSITION) {
                    return
                }

                // If the adapter is no longer reachable through the weak reference, the click is
                // dropped.
                val adapter = holder.owner.get() ?: return
                adapter.listener?.onItemClick(adapter.items[pos], pos)
            }
        }

        init {
            itemView.setOnClickListener { v: View ->
                handleClick(
                    this,
                    v
                )
            }
        }

        fun bind(item: SimpleItemWithCount) {
            binding.subtitle.text = item.name
            // The title shows the count through the stations_count format string, while the
            // subtitle shows the item name.
            binding.title.text = itemView.context.getString(
                R.string.stations_count,
                item.stationsCount.toString()
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ItemViewHolder {
        val layoutInflater = parent.inflater()
        val binding = CardItemBinding.inflate(layoutInflater, parent, false)
        return ItemViewHolder(binding, weak())
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
    ) {
        holder.bind(items[position])
    }

    fun submitItems(items: List<SimpleItemWithCount>) {
        // The old range is reported as removed before the list is swapped, and the new range as
        // inserted afterwards, so RecyclerView's counts stay consistent. For example, 3 old items
        // and 5 new ones produce remove(0, 3) followed by insert(0, 5), which rebinds every row.
        notifyItemRangeRemoved(0, this.items.size)
        this.items = items
        notifyItemRangeInserted(0, this.items.size)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
