/*
 * Shows a podcast's episodes in a RecyclerView list with native ads mixed in, and highlights the
 * episode that matches the current playback media id. Content rows are EpisodeViewHolder instances
 * that keep only a weak reference back to the adapter. They use it to read the cached location for
 * subtitles and to route clicks to listener. updatePlaybackState finds the playing episode in the
 * wrapped item list and refreshes both the old and the new row. onItemsChanged clears that
 * selection and reloads the location, so a new list starts with no highlighted row.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.weak
import com.garlano.android.view.inflater
import com.garlano.ituner.ad.natives.NativeAdView2
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.insertNativeAdsFromStart
import com.tordato.countryradios.databinding.EpisodeItemBinding
import java.lang.ref.WeakReference

/**
 * The location use case runs once at construction and again on each onItemsChanged; its result
 * feeds every episode subtitle bound after that.
 */
class EpisodeAdapter(
    private val getLocation: GetLocationUseCase = GetLocationUseCase.DEFAULT
) : ContentNativeAdsAdapter() {

    interface OnEpisodeClickListener {
        fun onEpisodeClick(episode: PodcastEpisode)
    }

    var listener: OnEpisodeClickListener? = null

    /**
     * An index into the wrapped list with ads included, not into the raw episode list; NO_POSITION
     * means no row is highlighted.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var isPlaying = false
    private var location: Coordinates? = getLocation.execute()

    override fun getAdSpanSize(resources: Resources): Int = resources.getInteger(R.integer.e)
    override fun getContentSpanSize(resources: Resources): Int = resources.getInteger(R.integer.g)

    /**
     * The selection is cleared because the old index may point at a different row once the list
     * changes; it comes back on the next updatePlaybackState call.
     */
    override fun onItemsChanged() {
        selectedPosition = RecyclerView.NO_POSITION
        location = getLocation.execute()
    }

    override fun getContentViewType(position: Int): Int = ITEM_VIEW_TYPE_CONTENT

    /**
     * Ads are built lazily, one per slot, through createAdView; the ad span size and another
     * integer resource go to the shared insertion helper.
     */
    override fun wrapItems(
        context: Context,
        items: List<Any?>
    ): List<ItemNativeAdUnion> {
        return insertNativeAdsFromStart(
            { createAdView(context) },
            items,
            getAdSpanSize(context.resources),
            context.resources.getInteger(R.integer.d)
        )
    }

    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_CONTENT -> {
                val binding = EpisodeItemBinding.inflate(parent.inflater(), parent, false)
                EpisodeViewHolder(binding, this.weak())
            }
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    override fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions that hold no PodcastEpisode are left unbound.
        val episode = getItem(position) as PodcastEpisode? ?: return
        val isSelected = position == selectedPosition
        if (holder is EpisodeViewHolder) {
            holder.bind(episode, isSelected, isPlaying)
        }
    }

    override fun bindPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        return false
    }

    private fun dispatchItemClick(position: Int) {
        val episode = getItem(position) as PodcastEpisode? ?: return
        listener?.onEpisodeClick(episode)
    }

    /**
     * Example: if row 3 was playing and mediaId now matches row 5, rows 3 and 5 are both
     * refreshed. When mediaId is null or matches nothing, the index is -1, which equals
     * NO_POSITION, so only the old row is refreshed.
     */
    fun updatePlaybackState(isPlaying: Boolean, mediaId: MediaId?) {
        val prevPlayingIndex = selectedPosition
        this.isPlaying = isPlaying
        selectedPosition = if (mediaId == null) {
            RecyclerView.NO_POSITION
        } else {
            // Ad entries are skipped, and each Item entry is cast to PodcastEpisode to read its
            // media id.
            getItems().indexOfFirst { item ->
                item is ItemNativeAdUnion.Item && mediaId.matches((item.value as PodcastEpisode).mediaID)
            }
        }
        if (prevPlayingIndex != RecyclerView.NO_POSITION) {
            notifyItemChanged(prevPlayingIndex)
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition, true)
        }
    }

    private fun createAdView(context: Context): NativeAdView2 =
        NativeAdView2(context).apply {
            layoutResource = R.layout.h0
        }

    /**
     * Because the holder keeps the adapter only weakly, a holder that outlives its adapter ignores
     * clicks and binds subtitles without a location.
     */
    class EpisodeViewHolder(
        val binding: EpisodeItemBinding,
        private val adapterRef: WeakReference<EpisodeAdapter>
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val adapter = adapterRef.get() ?: return
            val pos = bindingAdapterPosition
            // NO_POSITION here means the holder has no current adapter position, for example while
            // it is being removed, so the click is dropped.
            if (pos == RecyclerView.NO_POSITION) return
            when (v!!.id) {
                itemView.id -> adapter.dispatchItemClick(pos)
            }
        }

        fun bind(episode: PodcastEpisode, isSelected: Boolean, isPlaying: Boolean) {
            val title = episode.title
            // The location passed is null when the adapter is gone or no location was obtained.
            val subTitle = episode.getSubTitle(adapterRef.get()?.location)
            binding.titleView.text = title
            binding.subtitleView.text = subTitle
            val durationText = episode.durationText
            if (durationText != null) {
                binding.durationView.text = "· $durationText"
                binding.durationView.visibility = View.VISIBLE
            } else {
                binding.durationView.visibility = View.GONE
            }
            val mediaUrl = episode.mediaUrl
            // A blank URL hides the view rather than showing empty text.
            if (mediaUrl.isNullOrBlank()) {
                binding.mediaUrlView.visibility = View.GONE
            } else {
                binding.mediaUrlView.text = mediaUrl
                binding.mediaUrlView.visibility = View.VISIBLE
            }

            val context = binding.root.context
            binding.root.isSelected = isSelected
            // Selected rows take their elevation from dimension b and all other rows from a; both
            // values are read again on every bind.
            binding.root.cardElevation = if (isSelected) {
                context.resources.getDimensionPixelSize(R.dimen.b).toFloat()
            } else {
                context.resources.getDimensionPixelSize(R.dimen.a).toFloat()
            }
        }
    }

    companion object {
        const val ITEM_VIEW_TYPE_CONTENT = 1
    }
}
