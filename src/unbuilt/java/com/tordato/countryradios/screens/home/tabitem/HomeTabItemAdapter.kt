/*
 * Shows a tab's items in a RecyclerView as either a grid or a list, with native ads placed between
 * the content items, and reports taps, long presses and favorite taps to an OnItemActionListener.
 * The mode flag decides three things: where ads are placed, which view holder is built, and what
 * span sizes are used. A view holder reaches the adapter through a weak reference and does nothing
 * once that reference is cleared. updateSelected marks the item that is currently playing. Rebinds
 * that carry a payload refresh only the favorite icon and the selection, so images are not loaded
 * again.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlano.android.getWeak
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import com.tordato.countryradios.base.adapters.utils.injectAdsOnList
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.radios.gb.R
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

class HomeTabItemAdapter<T: UserSelectable>(
    private val showPlayIcon: Boolean,
    private val layoutInflater: LayoutInflater,
    private val itemPlaceholder: Drawable,
    private val gridSpanCount: Int,
    private val getAdSpanSize: GetContentAdsSpanSize,
    private val getContentSpanSize: GetContentAdsSpanSize,
    private val getAdapterAdInterval: GetAdapterAdInterval,
    private val getLocation: GetLastLocationAny = GetLastLocationAny
): ContentNativeAdsAdapter<T>() {

    /**
     * Read when ads are injected, when view types are chosen and when span sizes are computed, so
     * a change only shows once items are injected and bound again.
     */
    var isGridModeEnabled: Boolean = false

    var onItemActionListener: OnItemActionListener<in T>? = null

    /**
     * Position in itemsUnion, ads included, of the playing item, or -1 when none is playing;
     * onBind compares it with the bound position to set the selected state.
     */
    private var currentlyPlayingIndex: Int = -1

    /**
     * Read by ListViewHolder.bind to build each subtitle; it is fetched again whenever the content
     * items change.
     */
    private var location: UserLocation? = getLocation()

    /**
     * The old playing index may point at a different row after a content change, so it is cleared
     * until updateSelected runs again.
     */
    override fun onContentItemsChanged() {
        currentlyPlayingIndex = -1
        location = getLocation()
    }

    override fun injectNativeAds(context: Context, items: List<T>): List<ItemNativeAdUnion<T>> {
        // Called by the injectors for each ad slot, so every slot gets its own ad view with the
        // small native layout.
        val adFactory = { AdvancedNativeAd(context).also {
            it.setLayoutResource(R.layout.v_best_native_ad_small_v4)
        } }
        // The same interval is passed to both layouts; only the grid variant also needs the span
        // count to place ads.
        val interval = getAdapterAdInterval(context.resources)
        return if (isGridModeEnabled) {
            injectAdsOnGrid(
                    adFactory,
                    items,
                    gridSpanCount,
                    getAdSpanSize(context.resources, true),
                    interval)
        } else {
            injectAdsOnList(
                    adFactory,
                    items,
                    getAdSpanSize(context.resources, false),
                    interval)
        }
    }

    /**
     * Every content item shares one view type, chosen only by the current mode.
     */
    override fun getContentViewType(position: Int): Int {
        return if (isGridModeEnabled) R_VIEWTYPE_GRID else R_VIEWTYPE_LIST
    }

    /**
     * Each holder gets a weak reference to this adapter, and its click handlers stop when get()
     * returns null.
     */
    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            R_VIEWTYPE_GRID -> GridViewHolder(
                    showPlayIcon = showPlayIcon,
                    itemView = layoutInflater.inflate(R.layout.v_best_grid_item_alternative, parent, false),
                    adapter = this.getWeak())
            R_VIEWTYPE_LIST -> ListViewHolder(
                    showPlayIcon = showPlayIcon,
                    itemView = layoutInflater.inflate(R.layout.v_best_list_item_alternative, parent, false),
                    adapter = this.getWeak())
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    /**
     * Delegates to the injected function, passing the current mode as its grid flag.
     */
    override fun getAdSpanSize(resources: Resources): Int = getAdSpanSize(resources, isGridModeEnabled)

    override fun getContentSpanSize(resources: Resources): Int = getContentSpanSize(resources, isGridModeEnabled)

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getContentItem(position)?.let {
            if (holder is GridViewHolder<*>) {
                holder.bind(it, itemPlaceholder)
            } else if (holder is ListViewHolder<*>) {
                holder.bind(it, itemPlaceholder)
            }
        }
        holder.itemView.let {
            if (it is SquareRelativeLayout) {
                val resources = it.resources
                // Sets the square layout's ratio to the inverse of the content span size; for
                // example, a span size of 3 gives 1/3f ≈ 0.333.
                it.setRatio(1f/getContentSpanSize(resources))
            }
        }
        // Set on every full bind so a recycled view does not keep the selection of a row it showed
        // before.
        holder.itemView.isSelected = position == currentlyPlayingIndex
    }

    /**
     * A non-empty payload does a partial update: it reads the favorite flag from the database and
     * refreshes selection, without touching title or image. Returning false hands the
     * empty-payload case back to the caller.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        if (payloads.isEmpty()) return false
        (holder as? ListViewHolder<*>)?.updateFavorite(UserSelectedEntityQueries.isFavorite(MyApplication.instance.daoSession, getContentItem(position)))
        holder.itemView.isSelected = position == currentlyPlayingIndex
        return true
    }

    fun updateAllViews() {
        // The payload true sends every row down the partial-bind path above.
        notifyItemRangeChanged(0, itemCount, true)
    }

    /**
     * Recomputes the playing index and notifies both rows. For example, if the index moves from 4
     * to 7, row 4 gets a full rebind and row 7 a payload rebind. When not playing, or with no
     * media id, the index becomes -1.
     */
    fun updateSelected(isPlaying: Boolean, selectedMediaId: MediaServiceMediaId?) {
        val previousIndex = currentlyPlayingIndex
        currentlyPlayingIndex = if (selectedMediaId != null && itemsUnion.isNotEmpty() && isPlaying) {
            // Ad entries are skipped; if no item's media id matches, indexOfFirst yields -1.
            itemsUnion.indexOfFirst {
                it is ItemNativeAdUnion.Item && selectedMediaId.equalsMediaId(it.value.mediaID)
            }
        } else {
            -1
        }

        if (previousIndex != -1) {
            notifyItemChanged(previousIndex)
        }
        if (currentlyPlayingIndex != -1) {
            notifyItemChanged(currentlyPlayingIndex, true)
        }
    }

    /**
     * The grid cell has a title, an icon and a play badge, and no favorite button.
     */
    class GridViewHolder<T: UserSelectable>(showPlayIcon: Boolean, itemView: View, val adapter: WeakReference<HomeTabItemAdapter<T>>): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val ivIcon : ImageView = itemView.findViewById(R.id.iv_icon)
        private val ivIconMiniPlay: ImageView = itemView.findViewById(R.id.iv_icon_mini_play)
        private val tvTitle : TextView = itemView.findViewById(R.id.tv_title)

        init {
            ivIconMiniPlay.visibility = if (showPlayIcon) View.VISIBLE else View.GONE
            itemView.setOnClickListener(this)
            // Returning true consumes the long press, so no click follows it.
            itemView.setOnLongClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    adapter.get()?.onViewHolderItemLongClicked()
                }
                true
            }
        }

        fun bind(item: UserSelectable, placeholder: Drawable) {
            val picasso = Picasso.get()
            // Stops any load still pending for a recycled view, so it cannot later paint the
            // previous item's image over this one.
            picasso.cancelRequest(ivIcon)

            tvTitle.text = item.title
            ivIcon.setImageDrawable(placeholder)

            val imageURL: String = item.imageURL
            // An empty URL keeps just the placeholder; a failed load also falls back to it.
            if (imageURL.isNotEmpty()) {
                picasso.load(imageURL)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(ivIcon)
            }
        }

        override fun onClick(v: View) {
            adapter.get()?.apply {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onViewHolderItemClicked(position)
                }
            }
        }
    }

    class ListViewHolder<T: UserSelectable>(showPlayIcon: Boolean, itemView: View, val adapter: WeakReference<HomeTabItemAdapter<T>>): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Nullable so layouts without these views still inflate; updateFavorite, however, requires
         * ibFav to exist.
         */
        private val ibFav: ImageButton? = itemView.findViewById(R.id.ib_icon_fav)
        private val ivIcon : ImageView? = itemView.findViewById(R.id.iv_icon)
        private val ivIconMiniPlay: ImageView
        private val tvTitle : TextView
        private val tvSubtitle : TextView

        init {
            ivIconMiniPlay = itemView.findViewById(R.id.iv_icon_mini_play)
            tvTitle = itemView.findViewById(R.id.tv_title)
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle)
            ivIconMiniPlay.visibility = if (showPlayIcon) View.VISIBLE else View.GONE
            ibFav?.setOnClickListener(this)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    adapter.get()?.onViewHolderItemLongClicked()
                }
                true
            }
        }
        
        fun bind(item: UserSelectable, placeholder: Drawable) {
            val title : String = item.title
            // If the adapter has been released, the location is passed as null.
            val subTitle : String = item.getSubTitle(adapter.get()?.location)

            tvTitle.text = title
            tvSubtitle.text = subTitle

            val imageURL: String = item.imageURL
            updatePlayableImage(imageURL, placeholder)

            // Queries the database for the favorite state on every full bind.
            updateFavorite(UserSelectedEntityQueries.isFavorite(MyApplication.instance.daoSession, item))
        }

        fun updateFavorite(isFavorite: Boolean) {
            val resId = if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite
            ibFav!!.setImageResource(resId)
            ibFav.visibility = View.VISIBLE
        }

        fun updatePlayableImage(imageURL: String, placeholder: Drawable?) {
            // Layouts without an icon skip all image work.
            if (null == ivIcon) {
                return
            }

            val picasso = Picasso.get()
            picasso.cancelRequest(ivIcon)
            ivIcon.setImageDrawable(placeholder)

            if (imageURL.isNotEmpty()) {
                // Tags the request with the view's context, unlike the grid holder's load.
                picasso.load(imageURL).tag(itemView.context).placeholder(placeholder)
                        .error(placeholder).into(ivIcon)
            }
        }

        override fun onClick(v: View?) {
            // The favorite button and the whole row share this listener, so the clicked view's id
            // decides which action runs.
            val safeAdapter = adapter.get() ?: return
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // Assumes Android always passes the clicked view.
                val id = v!!.id
                if (null != ibFav && id == ibFav.id) {
                    safeAdapter.onViewHolderFavoriteClicked(position)
                } else if (id == itemView.id) {
                    safeAdapter.onViewHolderItemClicked(position)
                }
            }
        }
    }

    fun onViewHolderItemClicked(position: Int) {
        getContentItem(position)?.let {
            this.onItemActionListener?.onItemClicked(it)
        }
    }

    /**
     * After the listener runs, a payload rebind re-reads the favorite state so the icon shows the
     * new value.
     */
    fun onViewHolderFavoriteClicked(position: Int) {
        getContentItem(position)?.let {
            this.onItemActionListener?.onFavoriteClicked(it)
        }
        notifyItemChanged(position, true)
    }

    /**
     * Carries no item or position; the holders call this only while they still have a valid
     * position.
     */
    fun onViewHolderItemLongClicked() {
        onItemActionListener?.onItemLongClicked()
    }

    companion object {
        /**
         * View type ids returned by getContentViewType; getContentViewHolder rejects any other
         * value.
         */
        const val R_VIEWTYPE_LIST = 2
        const val R_VIEWTYPE_GRID = 1
    }

    /**
     * T receives the content item, and for long presses only the event is reported.
     */
    interface OnItemActionListener<T> {
        fun onItemClicked(item: T)
        fun onFavoriteClicked(item: T)
        fun onItemLongClicked()
    }

}
