/*
 * Shows a list of playable items with native ad placeholders mixed in, as grid cards or as list
 * rows depending on gridMode. wrapItems builds the ad-mixed list, and gridMode also picks the view
 * type and span sizes. selectedPosition marks the now-playing row in that mixed list:
 * updateNowPlaying moves it and notifies the old and new rows. Notifies that carry a payload go
 * through bindPayloads, which refreshes only selection and favorite state. Holder clicks reach the
 * adapter through a weak reference and are forwarded to the Listener, and onItemsChanged clears
 * the selection and re-reads the location used for list-row subtitles.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.android.weak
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
import com.tordato.countryradios.databinding.ItemContentBinding
import com.tordato.countryradios.databinding.RadioCardBinding
import com.tordato.countryradios.screens.common.adapters.SpanCountProvider
import com.tordato.countryradios.screens.common.adapters.SpanCountResolver
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * spanCount is only used when building the grid layout in wrapItems, and both span resolvers are
 * given the current gridMode on each call.
 */
class TabItemAdapter(
        private val itemPlaceholder: Drawable,
        private val spanCount: Int,
        private val getAdSpanSize: SpanCountResolver,
        private val getContentSpanSize: SpanCountResolver,
        private val getAdapterAdInterval: SpanCountProvider,
        private val getLocation: GetLocationUseCase = GetLocationUseCase
) : ContentNativeAdsAdapter() {

    /**
     * Every callback calls this with a safe call, so clicks are dropped while no listener is set.
     */
    private var listener: Listener? = null

    /**
     * Setting this does not rebind or rewrap anything by itself; the new mode shows up only on the
     * next wrap and bind.
     */
    var gridMode = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Index into the ad-mixed list, so it counts ad slots; -1 means no row is marked.
     */
    private var selectedPosition = -1
    /**
     * Read at construction and again in onItemsChanged, then passed to getSubTitle when list rows
     * bind.
     */
    private var currentLocation: Coordinates? = getLocation.execute()

    /**
     * Searches the wrapped list, so ads shift the index: with an ad at 0 and the matching item at
     * 1, selectedPosition becomes 1. The old row gets a full rebind without a payload, and the new
     * row gets a payload rebind.
     */
    fun updateNowPlaying(isPlaying: Boolean, nowPlayingMediaId: MediaId?) {
        val oldNowPlaying = selectedPosition
        // A null media id or an empty list leaves nothing marked.
        selectedPosition = if (nowPlayingMediaId != null && getItems().isNotEmpty()) {
            getItems().indexOfFirst {
                it is ItemNativeAdUnion.Item
                        && nowPlayingMediaId.matches((it.value as Playable2).mediaID)
            }
        } else -1
        if (oldNowPlaying != -1)
            notifyItemChanged(oldNowPlaying)
        if (selectedPosition != -1)
            notifyItemChanged(selectedPosition, true)
    }

    /**
     * The payload keeps this a partial rebind, so images are not reloaded and only favorite and
     * selection state are refreshed.
     */
    fun refreshAll() {
        notifyItemRangeChanged(0, itemCount, true)
    }

    override fun getAdSpanSize(resources: Resources) = getAdSpanSize.getSpanCount(resources, gridMode)

    override fun getContentSpanSize(resources: Resources) = getContentSpanSize.getSpanCount(resources, gridMode)

    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_RADIO -> ContentViewHolder(ItemContentBinding.inflate(parent.inflater(), parent, false), this.weak())
            VIEW_TYPE_RADIO_LIST -> AdViewHolder(RadioCardBinding.inflate(parent.inflater(), parent, false), this.weak())
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    /**
     * Grid mode uses ItemContentBinding cards, and list mode uses RadioCardBinding rows.
     */
    override fun getContentViewType(position: Int): Int = if (gridMode) VIEW_TYPE_RADIO else VIEW_TYPE_RADIO_LIST

    /**
     * The ad interval comes from resources, and each inserted slot gets a new placeholder from the
     * lambda. Grid mode passes the full spanCount and the grid ad span, while list mode passes
     * only the list ad span.
     */
    override fun wrapItems(context: Context, items: List<Any?>): List<ItemNativeAdUnion> {
        val adsInterval = getAdapterAdInterval.getSpanCount(context.resources)
        return if (gridMode) {
            insertNativeAds(
                    { createAdPlaceholder(context) },
                    items,
                    spanCount,
                    getAdSpanSize.getSpanCount(context.resources, true),
                    adsInterval
            )
        } else {
            insertNativeAdsFromStart(
                    { createAdPlaceholder(context) },
                    items,
                    getAdSpanSize.getSpanCount(context.resources, false),
                    adsInterval
            )
        }
    }

    override fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If getItem gives null, the method returns without binding anything.
        val item = getItem(position) as Playable2? ?: return
        val isSelected = (position == selectedPosition)
        if (holder is ContentViewHolder) {
            holder.bind(item, itemPlaceholder, isSelected)
        } else if (holder is AdViewHolder) {
            holder.bind(item, itemPlaceholder, isSelected)
        }
    }

    // Partial rebind: only the favorite state and the selection are refreshed
    override fun bindPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        // Returning false tells the caller this bind was not handled here.
        if (payloads.isEmpty()) return false
        if (holder is AdViewHolder) {
            // Only list rows have a favorite button, so only they read the favorite state again
            // from the database.
            val isFavorite = UserDataDao.isSelected(AppApplication.getInstance().getDatabase(), getItem(position) as Playable2)
            holder.setFavorite(isFavorite)
        }
        // Card elevation is not updated here, only isSelected; elevation changes only in a full
        // bind.
        holder.itemView.isSelected = (position == selectedPosition)
        return true
    }

    /**
     * Old positions no longer apply to the new list, so the mark is cleared; updateNowPlaying must
     * run again to restore it.
     */
    override fun onItemsChanged() {
        selectedPosition = -1
        currentLocation = getLocation.execute()
    }

    private fun playItemAt(position: Int) {
        val item = getItem(position) as Playable2? ?: return
        listener?.onPlayItem(item)
        // The payload rebind makes the row read its favorite state and selection again after the
        // listener is told.
        notifyItemChanged(position, true)
    }

    private fun selectItemAt(position: Int) {
        val item = getItem(position) as Playable2? ?: return
        listener?.onSelectItem(item)
    }

    private fun onMoreClicked() {
        listener?.onMoreAction()
    }

    /**
     * Grid card holder. It keeps the adapter only weakly, so a holder does not keep the adapter
     * alive.
     */
    class ContentViewHolder(val binding: ItemContentBinding, private val adapter: WeakReference<TabItemAdapter>) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener {
                // -1 is RecyclerView.NO_POSITION. The long click is always consumed, even when the
                // adapter is gone or the position is invalid.
                if (bindingAdapterPosition != -1) {
                    adapter.get()?.onMoreClicked()
                }
                return@setOnLongClickListener true
            }
        }

        fun bind(item: Playable2, placeholder: Drawable, isSelected: Boolean) {
            val picasso = Picasso.get()
            // Cancels any request still pending for this recycled view, so an earlier item's image
            // cannot land on it.
            picasso.cancelRequest(binding.image)

            val resources = binding.root.context.resources

            binding.root.apply {
                this.isSelected = isSelected
                // Uses dimen b for elevation when selected and dimen a otherwise.
                setCardElevation((if (isSelected) resources.getDimensionPixelSize(R.dimen.b) else resources.getDimensionPixelSize(R.dimen.a)).toFloat())
            }
            binding.title.text = item.title
            binding.image.setImageDrawable(placeholder)
            val imageURL = item.imageURL
            // With a null or empty URL the placeholder set just above stays in place.
            if (!imageURL.isNullOrEmpty()) {
                picasso
                        .load(imageURL)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(binding.image)
            }
        }

        override fun onClick(v: View) {
            adapter.get()?.let {
                val position = bindingAdapterPosition
                if (position != -1)
                    it.selectItemAt(position)
            }
        }
    }

    /**
     * List row holder. Clicking the image button plays the item, and clicking anywhere else on the
     * row selects it.
     */
    class AdViewHolder(val binding: RadioCardBinding, private val adapter: WeakReference<TabItemAdapter>) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            binding.imageButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener {
                if (bindingAdapterPosition != -1) {
                    adapter.get()?.onMoreClicked()
                }
                return@setOnLongClickListener true
            }
        }

        fun bind(item: Playable2, placeholder: Drawable, isSelected: Boolean) {
            val title = item.title
            // If the adapter has already been collected, the subtitle is computed with a null
            // location.
            val subtitle = item.getSubTitle(adapter.get()?.currentLocation)

            val resources = binding.root.context.resources

            binding.root.apply {
                this.isSelected = isSelected
                setCardElevation((if (isSelected) resources.getDimensionPixelSize(R.dimen.b) else resources.getDimensionPixelSize(R.dimen.a)).toFloat())
            }
            binding.secondaryText.text = title
            binding.primaryText.text = subtitle

            loadImage(item.imageURL, placeholder)

            // The favorite state is read from the database on the main bind path for every row
            // bound.
            val isFavorite = UserDataDao.isSelected(AppApplication.getInstance().getDatabase(), item)
            setFavorite(isFavorite)
        }

        /**
         * Shows drawable f when the item is a favorite and e otherwise, and always makes the
         * button visible.
         */
        fun setFavorite(isFavorite: Boolean) {
            val buttonRes = if (isFavorite) {
                R.drawable.f
            } else {
                R.drawable.e
            }
            binding.imageButton.apply {
                setImageResource(buttonRes)
                visibility = View.VISIBLE
            }
        }

        fun loadImage(imageUrl: String?, placeholder: Drawable) {
            val picasso = Picasso.get()
            picasso.cancelRequest(binding.imageView)
            binding.imageView.setImageDrawable(placeholder)

            if (!imageUrl.isNullOrEmpty()) {
                picasso
                        .load(imageUrl)
                        .tag(itemView.context)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(binding.imageView)
            }
        }

        override fun onClick(view: View?) {
            adapter.get()?.let {
                val position = bindingAdapterPosition
                if (position != -1) {
                    // Both the button and the row use this listener, so the clicked view's id
                    // decides between play and select.
                    when (view!!.id) {
                        binding.imageButton.id -> it.playItemAt(position)
                        itemView.id -> it.selectItemAt(position)
                    }
                }
            }
        }
    }

    /**
     * Items reach the listener typed as Any, but in practice they are the Playable2 taken from the
     * list.
     */
    interface Listener {
        fun onPlayItem(item: Any)
        fun onSelectItem(item: Any)
        fun onMoreAction()
    }

    companion object {
        // View types: grid cards and list rows
        private const val VIEW_TYPE_RADIO = 1
        private const val VIEW_TYPE_RADIO_LIST = 2

        /**
         * Each ad slot gets its own NativeAdView2 inflating layout h0.
         */
        private fun createAdPlaceholder(context: Context): NativeAdView2 {
            return NativeAdView2(context).apply {
                layoutResource = R.layout.h0
            }
        }
    }
}
