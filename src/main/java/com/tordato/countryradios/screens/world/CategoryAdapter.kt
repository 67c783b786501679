/*
 * Shows a fixed pair of world categories as badge cards and passes the tapped category to the
 * constructor's callback. onCreateViewHolder gives each holder a weak reference to this adapter.
 * onBindViewHolder stores a category in the holder and sets its label. The click listener, set
 * once in the holder's init, reads the stored category at tap time, so a recycled holder reports
 * whatever it was last bound to.
 */
package com.tordato.countryradios.screens.world

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.tordato.countryradios.databinding.CardBadgeBinding
import com.garlano.android.view.inflater
import java.lang.ref.WeakReference

class CategoryAdapter(
    private val onCategoryClicked: (WorldCategory) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * List order is display order: position 0 is TOP_BY_GENRE and position 1 is TOP_BY_COUNTRY.
     */
    private val categories: List<WorldCategory> = listOf(WorldCategory.TOP_BY_GENRE, WorldCategory.TOP_BY_COUNTRY)

    class CategoryViewHolder(val binding: CardBadgeBinding, adapter: WeakReference<CategoryAdapter>) : RecyclerView.ViewHolder(binding.root) {
        // Stays UNDEFINED until the first bind, and a click is ignored while it does.
        var category: WorldCategory = WorldCategory.UNDEFINED
        fun bind(category: WorldCategory) {
            this.category = category
            binding.label.text = CategoryLabels.getLabel(category, binding.root.context)
        }

        init {
            binding.root.setOnClickListener {
                onItemClick(this, adapter, it)
            }
        }

        companion object {
            /**
             * Ignores a click when the holder has no adapter position, as during removal, or was
             * never bound. It also does nothing once the adapter has been garbage collected.
             */
            fun onItemClick(holder: CategoryViewHolder, adapter: WeakReference<CategoryAdapter>, v: View) {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val category = holder.category
                    if (category != WorldCategory.UNDEFINED) {
                        adapter.get()?.onCategoryClicked?.invoke(category)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = CardBadgeBinding.inflate(parent.inflater(), parent, false)
        return CategoryViewHolder(binding, WeakReference(this))
    }

    /**
     * Always 2, matching the fixed categories list.
     */
    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position])
    }
}
