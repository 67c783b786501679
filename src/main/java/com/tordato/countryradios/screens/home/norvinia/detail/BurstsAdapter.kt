/*
 * Shows bursts in a RecyclerView, one row each with a title and artwork loaded through Picasso,
 * and highlights the row that is playing. setItems replaces the whole list. updateSelected moves
 * the highlight by storing currentlyPlayingIndex and notifying the old and new rows, and
 * onBindViewHolder reads that index to set each row's selected state. A click hands the bound item
 * to onItemActionListener.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.garlano.ituner.norvinia.NorviniaPlayable
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.tordato.countryradios.databinding.CrItemNorviniaBurstBinding
import com.tordato.radios.gb.R
import com.squareup.picasso.Picasso

class BurstsAdapter(context: Context) : RecyclerView.Adapter<BurstsAdapter.ViewHolder>() {

    /**
     * Loaded once per adapter and reused by every row as placeholder and error image.
     */
    val itemPlaceholder = AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)!!
    val items = mutableListOf<NorviniaPlayable>()
    var onItemActionListener: OnItemActionListener? = null
    /**
     * -1 means no row is highlighted; any other value is a position in items.
     */
    var currentlyPlayingIndex = -1

    fun setItems(items: List<NorviniaPlayable>) {
        // Removal is announced while the old count is still known, then every new row is announced
        // as inserted, e.g. 3 old and 5 new items give remove(0, 3) then insert(0, 5).
        if (this.items.isNotEmpty()) {
            notifyItemRangeRemoved(0, this.items.size)
        }
        this.items.clear()
        this.items.addAll(items)
        notifyItemRangeInserted(0, this.items.size)
    }

    fun updateSelected(isPlaying: Boolean, currentlyPlaying: MediaServiceMediaId?) {
        val oldIndex = currentlyPlayingIndex
        currentlyPlayingIndex = when {
            // Nothing playing, no id or no items clears the highlight; indexOfFirst also gives -1
            // when no item's id matches.
            currentlyPlaying == null || items.isEmpty() || !isPlaying -> -1
            else -> items.indexOfFirst { currentlyPlaying.equalsMediaId(it.mediaID) }
        }
        // Rebinding the old row clears its highlight before the new row is rebound as selected.
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex)
        }
        if (currentlyPlayingIndex != -1) {
            notifyItemChanged(currentlyPlayingIndex, true)
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder) {
            itemView.isSelected = position == currentlyPlayingIndex
            itemView.setOnClickListener {
                // Clicks are ignored while the holder is not bound to an adapter position.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemActionListener?.onItemClicked(item)
                }
            }
            val placeholder = itemPlaceholder
            (binding.burstTitle as TextView).text = item.title
            val artworkUrl = item.imageURL
            Picasso.get().apply {
                // Cancel any pending load for this recycled view and show the placeholder first,
                // so an image for a previous item cannot land here; with no URL the placeholder
                // stays.
                cancelRequest(binding.burstIcon as ImageView)
                (binding.burstIcon as ImageView).setImageDrawable(placeholder)
                if (!artworkUrl.isNullOrEmpty()) {
                    load(artworkUrl)
                        .tag(itemView.context)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(binding.burstIcon as ImageView)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        CrItemNorviniaBurstBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).let(::ViewHolder)

    interface OnItemActionListener {
        fun onItemClicked(playable: NorviniaPlayable)
    }

    class ViewHolder(val binding: CrItemNorviniaBurstBinding) : RecyclerView.ViewHolder(binding.root)
}
