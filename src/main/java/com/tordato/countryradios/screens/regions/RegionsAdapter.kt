/*
 * Shows a list of regions as cards and reports taps to an optional listener. Replacing items
 * clears every row and inserts the new ones. Each view holder keeps only a weak reference to the
 * adapter, and reads its current items and listener at click time.
 */
package com.tordato.countryradios.screens.regions

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.android.weak
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CardItemBinding
import java.lang.ref.WeakReference

class RegionsAdapter : RecyclerView.Adapter<RegionsAdapter.RegionViewHolder>() {

    fun interface ItemClickListener {
        fun onRegionClick(region: RegionData, position: Int)
    }

    var listener: ItemClickListener? = null

    /**
     * Setting a list drops every old row, then adds every new row. For example, 3 old and 5 new
     * items give a removal of 3 at index 0 and an insertion of 5 at index 0.
     */
    var items: List<RegionData> = emptyList()
        set(value) {
            notifyItemRangeRemoved(0, field.size)
            field = value
            notifyItemRangeInserted(0, field.size)
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        return RegionViewHolder(
            binding = CardItemBinding.inflate(parent.inflater(), parent, false),
            adapterRef = this.weak()
        )
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class RegionViewHolder(
        val binding: CardItemBinding,
        val adapterRef: WeakReference<RegionsAdapter>
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Clicks on a row that has no position yet are ignored. If the adapter has been
            // collected, the click is dropped.
            itemView.setOnClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    val adapter = adapterRef.get() ?: return@setOnClickListener
                    val position = bindingAdapterPosition
                    adapter.listener?.onRegionClick(adapter.items[position], position)
                }
            }
        }

        fun bind(region: RegionData) {
            binding.subtitle.text = region.name
            // The count is turned into text and placed in the R.string.e format.
            binding.title.text = itemView.context.getString(R.string.e, region.stationsCount.toString())
        }
    }
}
