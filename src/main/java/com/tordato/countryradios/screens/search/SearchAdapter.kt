/*
 * Shows search results in a RecyclerView, either as list rows when wide or as grid cards
 * otherwise, with native ads mixed in by wrapItems through the ContentNativeAdsAdapter base. When
 * ads are enabled and the layout is wide, one more ad row is added after all wrapped entries.
 * setWide and setAdsEnabled must read shouldShowAd before changing their flag so that updateAdItem
 * can insert or remove that row. View holders hold weak references back to the adapter and pass
 * clicks to SearchListener or adClickAction. highlightPlaying tracks the one row whose media
 * matches and refreshes it with payload binds.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.ituner.AppApplication
import com.garlano.ituner.ad.natives.NativeAdView2
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataDao
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.insertNativeAds
import com.tordato.countryradios.base.adapters.utils.insertNativeAdsFromStart
import com.tordato.countryradios.databinding.AdRepoConfigs
import com.tordato.countryradios.databinding.ItemContentBinding
import com.tordato.countryradios.databinding.RadioCardBinding
import com.tordato.countryradios.screens.common.adapters.SpanCountProvider
import com.tordato.countryradios.screens.common.adapters.SpanCountResolver
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * itemSpan is used only by wide-mode ad insertion, and getLocation runs once at construction and
 * again on every items change.
 */
class SearchAdapter(
        val itemPlaceholder: Drawable,
        val itemSpan: Int,
        val getAdSpanSize: SpanCountResolver,
        val getContentSpanSize: SpanCountResolver,
        val getAdapterAdInterval: SpanCountProvider,
        val getLocation: GetLocationUseCase = GetLocationUseCase.DEFAULT
) : ContentNativeAdsAdapter() {

    /**
     * Content rows use VT_LIST or VT_GRID depending on isWide, and VT_AD is returned only for the
     * trailing ad slot.
     */
    companion object {
        private const val VT_LIST = 1
        private const val VT_GRID = 2
        private const val VT_AD = 3
    }

    /**
     * Change this only through setWide, because the flip has to be paired with an insert or remove
     * notification for the trailing ad.
     */
    private var isWide: Boolean = false
    var listener: SearchListener? = null
    private var adsEnabled: Boolean = false
    var adClickAction: (() -> Unit)? = null

    /**
     * Holds the adapter position of the playing row, or NO_POSITION. It is reset in onItemsChanged
     * because positions shift when the list is rebuilt.
     */
    private var highlightedPosition: Int = RecyclerView.NO_POSITION

    /**
     * Passed to getSubTitle when grid cards are bound.
     */
    private var locationInfo: Coordinates? = getLocation.execute()


    private fun createAdView(context: Context): NativeAdView2 {
        return NativeAdView2(context).apply {
            layoutResource = R.layout.search_native_ad
        }
    }

    /**
     * Does nothing when the position has no item. The true payload sends the row through
     * bindPayloads, which refreshes the favorite icon and selection without a full rebind.
     */
    private fun playItem(position: Int) {
        val item = getItem(position) as Playable2? ?: return

        listener?.onPlayRequested(item)
        notifyItemChanged(position, true)
    }

    /**
     * The listener gets both the adapter position and the value indexOfItem returns for the same
     * item.
     */
    private fun clickItem(position: Int) {
        val item = getItem(position) as Playable2? ?: return
        val index = indexOfItem(item)
        listener?.onItemClicked(position, index, item)
    }

    /**
     * The trailing ad takes the slot just past the last wrapped entry. For example, with 10
     * entries the ad is at position 10 and getItemCount returns 11.
     */
    fun isAdPosition(position: Int): Boolean = shouldShowAd() && position == getItems().size


    fun shouldShowAd(): Boolean {
        return adsEnabled && isWide
    }


    // Inserts or removes the trailing ad row when its visibility differs from the previous state
    fun updateAdItem(wasShowing: Boolean) {
        val isShowing = shouldShowAd()
        // Nothing is notified when visibility did not change. Otherwise the notified position is
        // getItems().size, which is always the trailing slot.
        if (wasShowing == isShowing) return

        if (isShowing) {
            notifyItemInserted(getItems().size)
        } else {
            notifyItemRemoved(getItems().size)
        }
    }


    fun setWide(wide: Boolean) {
        if (isWide == wide) return

        // This must be sampled before isWide changes, or updateAdItem would compare the new state
        // with itself and skip the notification.
        val wasAdShowed = shouldShowAd()

        this.isWide = wide
        updateAdItem(wasAdShowed)
    }

    fun setAdsEnabled(enabled: Boolean) {
        if (adsEnabled == enabled) return

        // This is captured before the change for the same reason as in setWide.
        val wasAdShowed = shouldShowAd()
        this.adsEnabled = enabled
        updateAdItem(wasAdShowed)
    }

    fun refreshAll() {
        // The true payload sends every row through bindPayloads, so favorites and selection update
        // without reloading images.
        notifyItemRangeChanged(0, itemCount, true)
    }

    fun highlightPlaying(playing: Boolean, mediaId: MediaId?) {
        val previous = this.highlightedPosition
        this.highlightedPosition = if (mediaId == null || getItems().isEmpty()) {
            RecyclerView.NO_POSITION
        } else {
            // indexOfFirst returns -1 when nothing matches, and -1 equals
            // RecyclerView.NO_POSITION, so no separate check is needed.
            getItems().indexOfFirst {
                // Ad entries are skipped, and only Item entries are cast to Playable2 and matched.
                it is ItemNativeAdUnion.Item && mediaId.matches((it.value as Playable2).mediaID)
            }
        }
        // The old row gets a full rebind with no payload, which resets its elevation through bind.
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous)
        }
        if (highlightedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(highlightedPosition, true)
        }
    }


    override fun getAdSpanSize(resources: Resources): Int {
        return getAdSpanSize.getSpanCount(resources, isWide)
    }

    override fun getContentSpanSize(resources: Resources): Int {
        return getContentSpanSize.getSpanCount(resources, isWide)
    }

    /**
     * Each holder gets a WeakReference to this adapter so that its click handlers can call back
     * into it. An unknown view type throws.
     */
    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VT_LIST -> {
                val binding = ItemContentBinding.inflate(parent.inflater(), parent, false)
                return ItemViewHolder(binding, WeakReference(this))
            }
            VT_GRID -> {
                val binding = RadioCardBinding.inflate(parent.inflater(), parent, false)
                return CardViewHolder(binding, WeakReference(this))
            }
            VT_AD -> {
                val binding = AdRepoConfigs.inflate(parent.inflater(), parent, false)
                return AdViewHolder(binding, WeakReference(this))
            }
            else -> {
                throw IllegalArgumentException("Unrecognized viewType=$viewType")
            }
        }
    }

    override fun getItemCount(): Int {
        // Adds the single trailing ad slot to the base count when shouldShowAd is true.
        return super.getItemCount() + if (shouldShowAd()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // This is checked before delegating, because the trailing slot is past the base item
        // range.
        if (isAdPosition(position)) return VT_AD

        return super.getItemViewType(position)
    }

    override fun getContentViewType(position: Int): Int {
        return if (isWide) VT_LIST else VT_GRID
    }

    override fun getItemSpanSize(resources: Resources, position: Int): Int {
        // The trailing ad spans the content span size, not the ad span size.
        return if (isAdPosition(position)) getContentSpanSize(resources) else super.getItemSpanSize(resources, position)
    }

    override fun wrapItems(context: Context, items: List<Any?>): List<ItemNativeAdUnion> {
        // Both branches use the interval from getAdapterAdInterval. Wide mode uses insertNativeAds
        // with itemSpan and the wide ad span, and narrow mode uses insertNativeAdsFromStart with
        // the narrow ad span.
        val createAdView = { createAdView(context) }
        val adInterval = getAdapterAdInterval.getSpanCount(context.resources)
        return if (isWide) {
            insertNativeAds(createAdView, items,
                    itemSpan,
                    getAdSpanSize.getSpanCount(context.resources, true),
                    adInterval)
        } else {
            insertNativeAdsFromStart(createAdView, items,
                    getAdSpanSize.getSpanCount(context.resources, false),
                    adInterval)
        }
    }

    override fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdViewHolder) return

        val item = getItem(position) as Playable2? ?: return
        // Selection is found by comparing positions, so it depends on highlightedPosition being
        // current for this list.
        val isSelected = highlightedPosition == position
        when (holder) {
            is ItemViewHolder -> holder.bind(item, itemPlaceholder, isSelected)
            is CardViewHolder -> holder.bind(item, itemPlaceholder, isSelected)
        }
    }

    override fun bindPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        if (holder is AdViewHolder) return true
        // An empty payload list returns false, so the call is not counted as handled. Ad holders
        // are always treated as handled.
        if (payloads.isEmpty()) return false
        if (holder is CardViewHolder) {
            // The favorite state is read again from the user-data database on each payload bind of
            // a card.
            val isFavorite = UserDataDao.isSelected(AppApplication.getInstance().getDatabase(), getItem(position) as Playable2)
            holder.setFavorite(isFavorite)
        }
        holder.itemView.isSelected = (position == highlightedPosition)
        return true
    }

    override fun onItemsChanged() {
        // Clears the highlight and reloads the location whenever the item list changes.
        highlightedPosition = RecyclerView.NO_POSITION
        this.locationInfo = getLocation.execute()
    }

    /**
     * This is the wide-mode row, and tapping anywhere on it counts as an item click.
     */
    class ItemViewHolder(val binding: ItemContentBinding, private val adapter: WeakReference<SearchAdapter>) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        fun bind(item: Playable2, placeholder: Drawable, isSelected: Boolean) {
            val picasso = Picasso.get()
            // Cancels any load still pending on this recycled image view, so an earlier item's
            // image cannot arrive after the rebind.
            picasso.cancelRequest(binding.image)

            val context = binding.root.context
            binding.root.isSelected = isSelected
            binding.root.cardElevation = if (isSelected) {
                context.resources.getDimensionPixelSize(R.dimen.card_elevation_selected).toFloat()
            } else {
                context.resources.getDimensionPixelSize(R.dimen.card_elevation).toFloat()
            }

            binding.title.text = item.title
            // The placeholder is shown first and stays when the URL is null or empty.
            binding.image.setImageDrawable(placeholder)

            val imageURL = item.imageURL
            if (!imageURL.isNullOrEmpty()) {
                picasso.load(imageURL)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(binding.image)
            }
        }

        override fun onClick(v: View) {
            val adapter = adapter.get() ?: return
            val position = bindingAdapterPosition
            // The position is NO_POSITION while the adapter has pending changes, and the click is
            // ignored then.
            if (position == RecyclerView.NO_POSITION) return
            adapter.clickItem(position)
        }
    }

    /**
     * This is the grid card. The image button and the whole card share one listener and are told
     * apart by view id.
     */
    class CardViewHolder(val binding: RadioCardBinding, private val adapter: WeakReference<SearchAdapter>) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            binding.imageButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        private fun loadImage(url: String?, placeholder: Drawable) {
            val picasso = Picasso.get()
            picasso.cancelRequest(binding.imageView)
            binding.imageView.setImageDrawable(placeholder)

            if (!url.isNullOrEmpty()) {
                picasso.load(url)
                        .tag(itemView.context)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(binding.imageView)
            }
        }

        fun bind(item: Playable2, placeholder: Drawable, isSelected: Boolean) {
            val title = item.title
            val adapter = adapter.get()
            // When the adapter is gone, a null location is passed to getSubTitle.
            val subtitle = item.getSubTitle(adapter?.locationInfo)

            val context = binding.root.context
            binding.root.isSelected = isSelected
            binding.root.cardElevation = if (isSelected) {
                context.resources.getDimensionPixelSize(R.dimen.card_elevation_selected).toFloat()
            } else {
                context.resources.getDimensionPixelSize(R.dimen.card_elevation).toFloat()
            }

            binding.secondaryText.text = title
            binding.primaryText.text = subtitle
            loadImage(item.imageURL, placeholder)

            val app = AppApplication.getInstance()
            // The favorite state is read from the user-data database on every full bind.
            val isFavorite = UserDataDao.isSelected(app.getDatabase(), item)
            setFavorite(isFavorite)
        }

        fun setFavorite(isFavorite: Boolean) {
            val drawableResId = if (isFavorite) {
                R.drawable.ic_favorite_selected
            } else {
                R.drawable.ic_favorite_unselected
            }
            binding.imageButton.apply {
                setImageResource(drawableResId)
                visibility = View.VISIBLE
            }
        }

        override fun onClick(view: View) {
            val adapter = adapter.get() ?: return
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            // The image button asks for playback, and a tap on the card body counts as an item
            // click.
            when (view.id) {
                binding.imageButton.id -> adapter.playItem(position)
                itemView.id -> adapter.clickItem(position)
            }
        }
    }

    /**
     * Tapping the trailing ad runs adClickAction, if one is set.
     */
    class AdViewHolder(binding: AdRepoConfigs, private val adapter: WeakReference<SearchAdapter>) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val adapter = adapter.get() ?: return
            val action = adapter.adClickAction
            action?.invoke()
        }
    }

    /**
     * onItemClicked receives both the adapter position and the position from indexOfItem.
     */
    interface SearchListener {
        fun onItemClicked(position: Int, indexPosition: Int, item: Playable2)

        fun onPlayRequested(item: Playable2)
    }
}
