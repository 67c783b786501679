/*
 * Shows playlists in a RecyclerView, either as a list with a favorite button on each row or as a
 * grid, with native ad rows mixed in through injectAdsOnGrid or injectAdsOnList. isGridModeEnabled
 * decides which injector wrapItems uses, the view type and the span sizes. View holders keep a
 * weak reference to the adapter and pass clicks to onItemActionListener. updateSelected sets
 * currentlyPlayingIndex and onItemsChanged clears it. Partial refreshes carry a true payload,
 * which bindPayloads handles by updating only the favorite icon and the selected flag.
 */
package com.tordato.countryradios.screens.home.norvinia

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.garlano.android.getWeak
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.ui.view.SquareImageView
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import com.tordato.countryradios.base.adapters.utils.injectAdsOnList
import com.tordato.countryradios.databinding.CrItemNorviniaBurstBinding
import com.tordato.countryradios.databinding.VBestGridItemBinding
import com.tordato.radios.gb.R
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class NorviniaPlaylistsAdapter(context: Context, val gridSpanCount: Int) :
    ContentNativeAdsAdapter() {
    /**
     * Grid rows only ever call onItemClicked; onFavoriteClicked comes only from the list row's
     * favorite button.
     */
    interface OnItemActionListener<T> {
        fun onItemClicked(item: T)
        fun onFavoriteClicked(item: T)
    }

    /**
     * List row whose whole view and favorite button share one click handler, told apart by view id
     * in onClick.
     */
    class ListViewHolder(
        val binding: CrItemNorviniaBurstBinding,
        val adapter: WeakReference<NorviniaPlaylistsAdapter>
    ) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            (binding.burstIcon as ImageButton).setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The holder keeps the adapter only weakly, so a click that arrives after the adapter
            // is gone is dropped.
            val adapter = adapter.get() ?: return
            val adapterPosition = adapterPosition
            // NO_POSITION comes back while the row is being removed or its data is waiting for
            // layout, and such clicks are ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                when (view.id) {
                    (binding.burstIcon as ImageButton).id -> {
                        // getContentItem yields null for ad rows, so the button does nothing
                        // there.
                        val item = adapter.getContentItem(adapterPosition) ?: return
                        adapter.onItemActionListener?.onFavoriteClicked(item)
                        // The true payload sends this rebind through bindPayloads, which rereads
                        // the favorite state after the listener has run instead of rebinding the
                        // title and image.
                        adapter.notifyItemChanged(adapterPosition, true)
                    }
                    itemView.id -> {
                        val item = adapter.getContentItem(adapterPosition) ?: return
                        adapter.onItemActionListener?.onItemClicked(item)
                    }
                }
            }
        }

        /**
         * isVisible picks the filled icon when true and the outline one when false; either way the
         * button is made visible.
         */
        fun updateFavorite(isVisible: Boolean) {
            val srcRes = if (isVisible) {
                R.drawable.cr_grid_action_favorite_filled
            } else {
                R.drawable.cr_grid_action_favorite
            }
            (binding.burstIcon as ImageButton).apply {
                setImageResource(srcRes)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Grid cell with no favorite button; a click reports onItemClicked for the playlist at its
     * position, and ad rows are skipped because getContentItem returns null for them.
     */
    class GridViewHolder(
        val binding: VBestGridItemBinding,
        val adapter: WeakReference<NorviniaPlaylistsAdapter>
    ) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val adapter = adapter.get() ?: return
            val adapterPosition = adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                adapter.getContentItem(adapterPosition)?.let {
                    adapter.onItemActionListener?.onItemClicked(it)
                }
            }
        }
    }

    /**
     * The in projection accepts listeners typed for NorviniaPlaylistInfo or any supertype; while
     * it is null, clicks are dropped.
     */
    var onItemActionListener: OnItemActionListener<in NorviniaPlaylistInfo>? = null
    var isGridModeEnabled: Boolean = false

    override fun getAdSpanSize(resources: Resources): Int {
        return resources.getInteger(
            if (isGridModeEnabled) R.integer.v_best_span_ad_grid else R.integer.v_best_span_ad_list
        )
    }

    /**
     * Builds a GridViewHolder or a ListViewHolder from the type returned by getContentViewType;
     * any other type throws IllegalArgumentException.
     */
    override fun createContentViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(group.context)
        return when (viewType) {
            VIEW_TYPE_GRID -> {
                val binding = VBestGridItemBinding.inflate(inflater, group, false)
                GridViewHolder(binding, getWeak())
            }
            VIEW_TYPE_LIST -> {
                // The list item layout is bound manually, reporting the first missing child view
                val view = inflater.inflate(R.layout.cr_list_item_norvinia_playlist, group, false)
                // missingId moves forward before each lookup, so a failed lookup still names its
                // own child; e.g. if ib_icon_fav and iv_icon exist but tv_title does not, the
                // exception reports tv_title.
                var missingId = R.id.ib_icon_fav
                val favButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.ib_icon_fav)
                if (favButton != null) {
                    missingId = R.id.iv_icon
                    val icon = ViewBindings.findChildViewById<SquareImageView>(view, R.id.iv_icon)
                    if (icon != null) {
                        missingId = R.id.tv_title
                        val title = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                        if (title != null) {
                            missingId = R.id.view
                            val divider = ViewBindings.findChildViewById<View>(view, R.id.view)
                            if (divider != null) {
                                // The root must be a SquareRelativeLayout; otherwise the cast
                                // throws ClassCastException rather than the NullPointerException
                                // below.
                                val binding = CrItemNorviniaBurstBinding(
                                    view as SquareRelativeLayout,
                                    favButton,
                                    icon,
                                    title,
                                    divider
                                )
                                return ListViewHolder(binding, getWeak())
                            }
                        }
                    }
                }
                // Reached only when some lookup returned null; the resource name makes the message
                // readable.
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }

    }

    override fun getContentViewType(position: Int): Int {
        return if (isGridModeEnabled) VIEW_TYPE_GRID else VIEW_TYPE_LIST
    }

    /**
     * Loaded once at construction; the !! makes construction fail if the drawable cannot be
     * resolved.
     */
    val itemPlaceholder: Drawable = AppCompatResources.getDrawable(
        context,
        R.drawable.mytuner_vec_placeholder_stations
    )!!

    /**
     * Position in getItems(), ad rows included, of the playing playlist, or -1, which equals
     * RecyclerView.NO_POSITION.
     */
    var currentlyPlayingIndex: Int = -1

    override fun onItemsChanged() {
        // After the items change, an old index could point at a different row, so the selection
        // stays cleared until updateSelected runs again.
        currentlyPlayingIndex = -1
    }

    override fun wrapItems(
        context: Context,
        values: List<Any?>
    ): List<ItemNativeAdUnion> {
        // Anything that is not a NorviniaPlaylistInfo, nulls included, is dropped before ads are
        // injected.
        val items = values.filterIsInstance<NorviniaPlaylistInfo>()
        return if (isGridModeEnabled) {
            val resources = context.resources
            val adSpanSize = getAdSpanSize(resources)
            // In grid mode, the lambda gives personalized-for-you playlists the list span and all
            // others the grid span.
            context.injectAdsOnGrid(
                items,
                R.layout.v_best_native_ad_small_v4,
                adSpanSize,
                { station: NorviniaPlaylistInfo ->
                    if (station.isPersonalizedForYou) {
                        resources.getInteger(R.integer.v_best_span_item_list)
                    } else {
                        resources.getInteger(R.integer.v_best_span_item_grid)
                    }
                },
                gridSpanCount
            )
        } else {
            // List mode needs no spans, so ads are placed by injectAdsOnList alone.
            context.injectAdsOnList(items, R.layout.v_best_native_ad_small_v4)
        }
    }

    override fun getItemSpanSize(resources: Resources, position: Int): Int {
        // Rows without a playlist, such as ads, fall back to the base span.
        val item = getContentItem(position) ?: return super.getItemSpanSize(resources, position)
        // Personalized-for-you playlists fill the whole row in either mode; e.g. with
        // gridSpanCount 3 such an item spans 3, while a normal grid item spans
        // v_best_span_item_grid.
        return if (item.isPersonalizedForYou) {
            gridSpanCount
        } else if (isGridModeEnabled) {
            resources.getInteger(R.integer.v_best_span_item_grid)
        } else {
            resources.getInteger(R.integer.v_best_span_item_list)
        }
    }

    override fun getContentSpanSize(resources: Resources): Int = resources.getInteger(
        if (isGridModeEnabled) R.integer.v_best_span_item_grid else R.integer.v_best_span_item_list
    )

    fun getContentItem(position: Int): NorviniaPlaylistInfo? = getItem(position) as? NorviniaPlaylistInfo

    /**
     * Marks the first playlist row whose mediaID matches id; stopped playback, a null id or an
     * empty list clear the selection instead. indexOfFirst returns -1 when nothing matches, which
     * is NO_POSITION. E.g. moving from row 3 to row 5 fully rebinds row 3 and sends a payload
     * update to row 5.
     */
    fun updateSelected(isPlaying: Boolean, id: MediaServiceMediaId?) {
        val oldSelected = currentlyPlayingIndex
        currentlyPlayingIndex = if (id != null && getItems().isNotEmpty() && isPlaying) {
            // The Item check skips ad rows, so the cast only meets values that wrapItems kept as
            // playlists.
            getItems().indexOfFirst { it is ItemNativeAdUnion.Item && id.equalsMediaId((it.value as NorviniaPlaylistInfo).mediaID) }
        } else {
            RecyclerView.NO_POSITION
        }
        if (oldSelected != RecyclerView.NO_POSITION) {
            // The old row gets a full rebind, which clears its selected state.
            notifyItemChanged(oldSelected)
        }
        if (currentlyPlayingIndex != RecyclerView.NO_POSITION) {
            notifyItemChanged(currentlyPlayingIndex, true)
        }
    }

    /**
     * An empty payload list returns false and touches nothing; otherwise only the favorite icon on
     * list rows and the selected flag are refreshed, and true is returned.
     */
    override fun bindPayloads(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ): Boolean {
        if (payloads.isEmpty()) {
            return false
        }

        when (holder) {
            is GridViewHolder -> {
                // No Op
            }
            is ListViewHolder -> {
                val item = getContentItem(position)
                // Favorite state is read from the database on every partial bind, so it reflects
                // whatever the click listener stored.
                val isFavorite = UserSelectedEntity.isFavorite(MyApplication.getInstance().daoSession, item)
                holder.updateFavorite(isFavorite)
            }
        }

        val isSelected = position == currentlyPlayingIndex
        holder.itemView.isSelected = isSelected

        return true
    }

    override fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // item is null for non-playlist rows; those skip the content binding but still get the
        // ratio and selection updates below.
        val item = getContentItem(position)
        if (item != null) {
            when (holder) {
                is GridViewHolder -> {
                    val placeholder = itemPlaceholder
                    val context = holder.itemView.context
                    val picasso = Picasso.get()
                    // Cancelling first stops an earlier load for a recycled view from landing over
                    // the new image; the placeholder stays when the URL is null or empty.
                    picasso.cancelRequest(holder.binding.ivIcon as ImageView)
                    holder.binding.tvTitle.text = item.title
                    (holder.binding.ivIcon as ImageView).setImageDrawable(placeholder)
                    val imageURL: String? = item.imageURL
                    if (!imageURL.isNullOrEmpty()) {
                        picasso
                            .load(imageURL!!)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.binding.ivIcon as ImageView)
                    }
                }
                is ListViewHolder -> {
                    val context = holder.itemView.context
                    val placeholder = itemPlaceholder

                    holder.binding.burstTimestamp.text = item.title

                    val image: String? = item.imageURL
                    val picasso = Picasso.get()

                    picasso.cancelRequest(holder.binding.burstPlaying as ImageView)

                    (holder.binding.burstPlaying as ImageView).setImageDrawable(placeholder)
                    if (!image.isNullOrEmpty()) {
                        // The request is tagged with the view's context, unlike the grid branch.
                        picasso.load(image)
                            .tag(context)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.binding.burstPlaying as ImageView)
                    }
                    val isFavorite = UserSelectedEntity.isFavorite(MyApplication.getInstance().daoSession, item)
                    holder.updateFavorite(isFavorite)
                }
            }
        }
        // ratio is the inverse of the row's span; e.g. a span of 2 gives 0.5, and a personalized
        // row with gridSpanCount 4 gives 0.25.
        if (holder.itemView is SquareRelativeLayout) {
            val squareRL = (holder.itemView as SquareRelativeLayout)
            val resources = squareRL.resources
            squareRL.ratio = 1f / getItemSpanSize(resources, position)
        }

        // Selection comes from comparing against currentlyPlayingIndex rather than from state kept
        // in the holder, so recycled views always get the current value.
        val isSelected = position == currentlyPlayingIndex
        holder.itemView.isSelected = isSelected
    }

    companion object {
        /**
         * Only isGridModeEnabled picks between these types, never the item.
         */
        private const val VIEW_TYPE_GRID = 1
        private const val VIEW_TYPE_LIST = 2
    }
}
