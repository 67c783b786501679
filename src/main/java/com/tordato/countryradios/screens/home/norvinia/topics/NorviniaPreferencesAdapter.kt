/*
 * Lists Preference entries, each row showing an image loaded by Picasso, the preference name and a
 * wrapping grid of its keys driven by a nested NorviniaKeysAdapter. Each view holder creates its
 * keys adapter once and refills it on every bind. When a key is toggled, the holder looks up the
 * Preference at its current position and reports the pair through onPreferenceChanged. Rows are
 * inflated from cr_item_norvinia_preference and bound by hand, and creation throws as soon as an
 * expected child view is absent.
 */
package com.tordato.countryradios.screens.home.norvinia.topics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.radios.gb.R
import com.norvinia.library.models.Key
import com.norvinia.library.models.Preference
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.squareup.picasso.Picasso

class NorviniaPreferencesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the Preference of the clicked row together with the toggled Key copy. The
     * Preference in items is not updated here.
     */
    var onPreferenceChanged: ((Preference, key: Key) -> Unit)? = null
    var items: List<Preference> = listOf()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PreferenceViewHolder
        val item = items[position]

        item.iconUrl.let { apiImageUrl ->
            if (apiImageUrl.isNullOrBlank()) {
                // A null or blank URL hides the image view, and no Picasso request is made for it.
                holder.binding.pbLoading.visibility = View.GONE
            } else {
                Picasso.get().load(apiImageUrl).into(holder.binding.pbLoading as ImageView)
            }
        }

        holder.binding.tvEmpty.text = item.name
        holder.keysAdapter?.let {
            // The keys adapter gets a fresh mutable copy of item.keys, so toggles stored in it
            // leave the Preference's own key list unchanged.
            it.mutableItems = item.keys.toMutableList()
            it.notifyDataSetChanged()
        }
    }

    class PreferenceViewHolder(
            val binding: CrFragmentHomeTabItemBinding,
            adapter: NorviniaPreferencesAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * It is created once per holder in init and reused across binds, so each row keeps a
         * single nested adapter and layout manager.
         */
        var keysAdapter: NorviniaKeysAdapter? = null
        init {
            // The callback reads the holder's adapterPosition at click time, not at bind time, so
            // a recycled holder reports the Preference it currently shows. NO_POSITION drops the
            // event.
            keysAdapter = NorviniaKeysAdapter().also { keysAdapter ->
                keysAdapter.onKeyChanged = { key ->
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        val item = adapter.items[position]
                        adapter.onPreferenceChanged?.invoke(item, key)
                    }
                }
            }
            binding.rvList.apply {
                // Key buttons flow left to right, wrap onto new lines when a line is full, and
                // align on their text baseline.
                layoutManager = FlexboxLayoutManager(binding.root.context).apply {
                    flexWrap = FlexWrap.WRAP
                    flexDirection = FlexDirection.ROW
                    justifyContent = JustifyContent.FLEX_START
                    alignItems = AlignItems.BASELINE
                }
                this.adapter = this@PreferenceViewHolder.keysAdapter
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cr_item_norvinia_preference, parent, false)
        // missingId is moved forward before each lookup, so on failure it names the first view not
        // found. For example, if iv_icon exists but rv_keys does not, the message names rv_keys.
        var missingId = R.id.iv_icon
        val icon = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_icon)
        if (icon != null) {
            missingId = R.id.rv_keys
            val keys = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_keys)
            if (keys != null) {
                missingId = R.id.tv_preference_name
                val name = ViewBindings.findChildViewById<TextView>(view, R.id.tv_preference_name)
                if (name != null) {
                    // This is reached only when all three children exist. The root is cast to
                    // RelativeLayout, so a different root type throws ClassCastException.
                    return PreferenceViewHolder(
                            binding = CrFragmentHomeTabItemBinding(view as RelativeLayout, icon, keys, name),
                            adapter = this@NorviniaPreferencesAdapter
                    )
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
