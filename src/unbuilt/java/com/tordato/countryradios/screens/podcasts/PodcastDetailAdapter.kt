/*
 * Lists podcast episodes through a base adapter that mixes native ad entries with content items in
 * itemsUnion, and highlights the episode currently playing. updateSelected finds the matching
 * item's position in that mixed list, stores it and refreshes the old and new rows, and binding
 * turns the stored position into the row's selected state. A content change resets the position.
 * Each row shows a title, a subtitle and an image loaded with Picasso. Row taps reach the listener
 * through a weak reference from the holder back to the adapter.
 */
package com.tordato.countryradios.screens.podcasts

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
import com.garlano.android.weak
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnList
import com.tordato.radios.gb.R
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class PodcastDetailAdapter(context: Context) : ContentNativeAdsAdapter<PodcastEpisode>() {
	
	interface OnItemActionListener {
		fun onItemClicked(item: PodcastEpisode)
	}
	
	/**
	 * Loaded once and reused for every row: it is shown before loading, for missing URLs and on
	 * load errors; `!!` throws if the drawable resolves to null.
	 */
	private val itemPlaceholder: Drawable = context.getDrawable(R.drawable.mytuner_vec_placeholder_stations)!!
	
	var onItemActionListener: OnItemActionListener? = null
	
	/**
	 * Position within itemsUnion, so ad entries count toward it.
	 */
	private var currentlyPlayingIndex = RecyclerView.NO_POSITION
	
	fun updateSelected(isPlaying: Boolean, mediaId: MediaServiceMediaId?) {
		val lastItem = currentlyPlayingIndex
		// A match is possible only while playing with a non-null id and a non-empty list.
		// Otherwise the highlight is cleared. Example: an ad at index 0 and the playing episode at
		// index 3 give 3.
		currentlyPlayingIndex = if (mediaId != null && itemsUnion.isNotEmpty() && isPlaying) {
			itemsUnion.indexOfFirst {
				(it is ItemNativeAdUnion.Item) && mediaId.equalsMediaId(it.value.mediaID)
			}.let { if (it == -1) RecyclerView.NO_POSITION else it }
		} else {
			RecyclerView.NO_POSITION
		}
		// Both the previous and new rows are refreshed so the old highlight is removed and the new
		// one is drawn.
		if (lastItem != RecyclerView.NO_POSITION)
			notifyItemChanged(lastItem)
		if (currentlyPlayingIndex != RecyclerView.NO_POSITION)
			notifyItemChanged(currentlyPlayingIndex, true)
	}
	
	//region overridden methods
	
	override val contentViewType: Int
		get() = 1
	
	override fun onContentItemsChanged() {
		// The stored position points into the old list, so it is dropped; no rows are refreshed
		// here.
		currentlyPlayingIndex = RecyclerView.NO_POSITION
	}
	
	override fun getAdSpanSize(resources: Resources): Int = resources.getInteger(R.integer.v_best_span_ad_list)
	
	override fun getContentSpanSize(resources: Resources): Int = resources.getInteger(R.integer.v_best_span_item_list)
	
	override fun injectNativeAds(context: Context, list: List<PodcastEpisode>) = injectAdsOnList(context, list)
	
	override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		
		// Only type 1, matching contentViewType, is built; any other type throws.
		return when (viewType) {
			1 -> {
				val view = LayoutInflater.from(parent.context)
					.inflate(R.layout.cr_podcast_episode, parent, false)
				ListViewHolder(view, this.weak())
			}
			else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
		}
	}
	
	override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		getContentItem(position)?.let { station ->
			holder.processItem(station, position)
		}
		val itemView = holder.itemView
		if (itemView is SquareRelativeLayout) {
			// The ratio is one over the span count, so a span of 2 gives 0.5.
			itemView.setRatio(1f / itemView.resources.getInteger(R.integer.v_best_span_item_list))
		}
		// Set on every bind so recycled views never keep a stale highlight; this runs even when no
		// content item was found.
		itemView.isSelected = position == currentlyPlayingIndex
	}
	
	override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) : Boolean {
		return false
	}

	private fun RecyclerView.ViewHolder.processItem(item: PodcastEpisode, position: Int) {
		// Holders of other types are left unbound.
		val viewHolder = this as? ListViewHolder ?: return
		
		val placeHolder = itemPlaceholder
		
		val headerName = item.getTitle(viewHolder.itemView.context)
		val location = item.getSubTitle(viewHolder.itemView.context)

		viewHolder.tvTitle.text = headerName
		viewHolder.tvSubtitle.text = location
		
		val imageUrl = item.getImageURL(true)
		val imageView = viewHolder.ivIcon
		if (imageView != null) {
			val picasso = Picasso.get()
			// Cancelling first keeps a slow request for the view's previous item from landing on
			// this row.
			picasso.cancelRequest(imageView)
			imageView.setImageDrawable(placeHolder)
			if (!imageUrl.isNullOrEmpty()) {
				picasso
					.load(imageUrl)
					.tag(viewHolder.itemView.context)
					.placeholder(placeHolder)
					.error(placeHolder)
					.into(imageView)
			}
		}
	}
	
	//endregion
	
	//region view holders
	
	class ListViewHolder(itemView: View, private val adapter: WeakReference<PodcastDetailAdapter>)
		: RecyclerView.ViewHolder(itemView), View.OnClickListener {
		
		val ivIcon: ImageView?
		val tvTitle: TextView
		val tvSubtitle: TextView
		
		init {
			// The favorite button gets this listener too, but onClick acts only when the clicked
			// view's id equals the row's id.
			val ivFavoriteIcon : ImageButton? = itemView.findViewById(R.id.ib_icon_fav)
			ivIcon = itemView.findViewById(R.id.iv_icon)
			tvTitle = itemView.findViewById(R.id.tv_title)
			tvSubtitle = itemView.findViewById(R.id.tv_subtitle)
			ivFavoriteIcon?.setOnClickListener(this)
			itemView.setOnClickListener(this)
		}
		
		override fun onClick(v: View) {
			val adapter = adapter.get() ?: return
			val pos = adapterPosition
			if (pos == RecyclerView.NO_POSITION)
				return
			if (v.id == itemView.id) {
				val item = adapter.getContentItem(pos) ?: return
				adapter.onItemActionListener?.onItemClicked(item)
			}
		}
		
	}
	
	//endregion
	
}
