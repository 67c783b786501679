/*
 * Shows a list of Key values as toggle buttons and keeps each button's checked state in the
 * adapter's own list. A click replaces that Key with a copy carrying the button's new selected
 * flag and passes the copy to onKeyChanged. The list is replaced wholesale, either through
 * updateData or by assigning mutableItems and then calling notifyDataSetChanged.
 */
package com.tordato.countryradios.screens.home.norvinia.topics

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.databinding.CrItemNorviniaKeyBinding
import com.norvinia.library.models.Key

class NorviniaKeysAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onKeyChanged: ((key: Key) -> Unit)? = null
    /**
     * Holds the Keys shown. The click handler writes toggled copies back into it by position, so
     * it must stay mutable and match the rows index for index.
     */
    var mutableItems: MutableList<Key> = mutableListOf()

    override fun getItemCount(): Int = mutableItems.size

    fun updateData(items: List<Key>) {
        mutableItems = items.toMutableList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as KeyViewHolder
        val item = mutableItems[position]
        holder.binding.tbName.textOff = item.key
        holder.binding.tbName.textOn = item.key
        // The checked state comes from the stored Key, so a recycled button that is bound again
        // shows the latest toggle rather than an old one.
        holder.binding.tbName.isChecked = item.selected
    }

    class KeyViewHolder(
            val binding: CrItemNorviniaKeyBinding,
            adapter: NorviniaKeysAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Store the toggled state and report the changed key
            binding.tbName.setOnClickListener {
                // NO_POSITION occurs while the row is being removed or right after a data reset
                // before the next layout. The click is then ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = adapter.mutableItems[position].copy(selected = binding.tbName.isChecked)
                    adapter.mutableItems[position] = item
                    adapter.onKeyChanged?.invoke(item)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return KeyViewHolder(
                binding = CrItemNorviniaKeyBinding.inflate(inflater, parent, false),
                adapter = this@NorviniaKeysAdapter
        )
    }
}
