/*
 * Shows regions in a RecyclerView, each row with the region's name and a localized station count,
 * and reports a tapped row's region to an optional listener. Rows are inflated and bound by hand,
 * failing fast if a required child view is absent. Each holder keeps only a weak reference to its
 * adapter and reads the adapter's current list and listener at click time.
 */
package com.tordato.countryradios.screens.regions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.getWeak
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.databinding.CrRegionsItemBinding
import com.tordato.radios.gb.R
import androidx.viewbinding.ViewBindings
import java.lang.ref.WeakReference

// Adapter
class RegionsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: ItemClickedListener? = null
    /**
     * Read by binding and by clicks alike, so a click resolves against whatever list is assigned
     * when it happens.
     */
    var regions: List<RegionData> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cr_regions_item, parent, false)
        // Binds the item views by hand; the id of the first missing view is reported
        var missingId = R.id.region_arrow_icon
        // The arrow icon is only checked for presence; the binding keeps just the two text views.
        if (ViewBindings.findChildViewById<ImageView>(view, R.id.region_arrow_icon) != null) {
            missingId = R.id.region_stations_count
            val regionStationsCount = ViewBindings.findChildViewById<TextView>(view, R.id.region_stations_count)
            if (regionStationsCount != null) {
                missingId = R.id.region_title
                val regionTitle = ViewBindings.findChildViewById<TextView>(view, R.id.region_title)
                if (regionTitle != null) {
                    val binding = CrRegionsItemBinding(view as ConstraintLayout, regionStationsCount, regionTitle)
                    return RegionsListViewHolder(binding, this.getWeak())
                }
            }
        }
        // Names the first absent view in check order: with only region_title missing, missingId
        // was last set to region_title.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Fails with a cast error for any holder not created by onCreateViewHolder.
        val holder1 = holder as RegionsListViewHolder
        val region = regions[position]
        holder1.binding.regionTitle.text = region.name
        // The count is turned into a string and inserted into the translated label.
        holder1.binding.regionStationsCount.text = holder1.itemView.context
            .getString(R.string.TRANS_COUNT_LABEL_STATIONS, region.stationsCount.toString())
    }

    override fun getItemCount(): Int {
        return regions.size
    }

    // ViewHolder
    class RegionsListViewHolder(val binding: CrRegionsItemBinding, val owner: WeakReference<RegionsListAdapter>) : RecyclerView.ViewHolder(binding.rootView) {

        init {
            itemView.setOnClickListener {
                val owner = owner.get()
                if (owner != null) {
                    val pos = this.adapterPosition
                    // Skips clicks during layout changes (NO_POSITION) and positions past a list
                    // that has since shrunk.
                    if (pos != RecyclerView.NO_POSITION && pos < owner.itemCount) {
                        owner.itemClickListener?.onItemClicked(owner.regions[pos])
                    }
                }
            }
        }
    }

    interface ItemClickedListener {
        fun onItemClicked(region: RegionData)
    }
}
