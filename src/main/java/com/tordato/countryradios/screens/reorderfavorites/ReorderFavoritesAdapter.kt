/*
 * Shows the favorites for reordering and deletion and keeps its own mutable copy of the items.
 * moveItem and removeItem edit that copy in place and notify the RecyclerView. Each row is bound
 * by FavoriteViewHolder, which reports delete taps and drag-handle presses through Listener, and
 * the screen reads the final order with getItems. The location is read at construction and again
 * on every setItems, then passed to each row for its subtitle.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CrItemReorderFavoritesBinding
import com.squareup.picasso.Picasso
import java.util.Collections

internal class ReorderFavoritesAdapter(
    context: Context,
    private val listener: Listener,
    private val getLocation: GetLocationUseCase = GetLocationUseCase
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * checkNotNull throws IllegalStateException at construction if the drawable cannot be
     * resolved, so binding always gets a non-null placeholder.
     */
    private val placeholder =
        checkNotNull(AppCompatResources.getDrawable(context, R.drawable.z))

    private var items: MutableList<UserDataItem> = mutableListOf()
    private var location: Coordinates? = getLocation.execute()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val binding = CrItemReorderFavoritesBinding.inflate(parent.inflater(), parent, false)
        return FavoriteViewHolder(binding, listener)
    }

    /**
     * The cast holds because onCreateViewHolder only creates FavoriteViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FavoriteViewHolder).bind(items[position], placeholder, location)
    }

    override fun getItemCount() = items.size

    fun setItems(value: List<UserDataItem>) {
        // Copied so that later moves and removals edit this list, not the caller's.
        items = value.toMutableList()
        location = getLocation.execute()
        notifyItemRangeChanged(0, value.size)
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        // Exchanges the two entries: for A,B,C, moving 0 to 1 gives B,A,C.
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun removeItem(position: Int) {
        // An out-of-range position makes removeAt throw IndexOutOfBoundsException.
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Returns a copy, so the caller's snapshot does not change with later edits.
     */
    fun getItems(): List<UserDataItem> = items.toList()

    class FavoriteViewHolder(
        private val binding: CrItemReorderFavoritesBinding,
        private val userActions: Listener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(favorite: UserDataItem, placeholder: Drawable, location: Coordinates?) {
            val playable = favorite.playable
            binding.run {
                title.text = playable.title
                subtitle.text = playable.getSubTitle(location)
                loadImage(playable, placeholder)
                delete.setOnClickListener {
                    onDeleteClick(playable)
                }
                dragHandle.setOnTouchListener { _, event ->
                    onDragTouch(event)
                }
            }
        }

        private fun onDeleteClick(playable: Playable2) {
            // A holder with no adapter position, for example one being removed, ignores the tap.
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                userActions.onItemDeleteClicked(playable.objectId, bindingAdapterPosition)
            }
        }

        private fun onDragTouch(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                userActions.onItemTouched(this)
            }
            // Returning false leaves the touch unconsumed, so the press is reported while the
            // view's normal touch handling still runs.
            return false
        }

        private fun loadImage(playable: Playable2, drawable: Drawable) {
            val picasso = Picasso.get()
            // Cancels any load still pending for this recycled view so that an earlier row's image
            // cannot arrive late. The placeholder shows until the new load finishes, and rows
            // without a URL keep it.
            picasso.cancelRequest(binding.icon)
            binding.icon.setImageDrawable(drawable)
            if (!playable.imageURL.isNullOrEmpty()) {
                picasso.load(playable.imageURL)
                    .placeholder(drawable)
                    .into(binding.icon)
            }
        }
    }

    interface Listener {

        fun onItemTouched(holder: FavoriteViewHolder)

        fun onItemDeleteClicked(objectId: Long, position: Int)
    }
}
