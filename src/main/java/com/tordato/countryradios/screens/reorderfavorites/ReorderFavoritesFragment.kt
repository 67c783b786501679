/*
 * Loads the favourites through the view model into the adapter. The user reorders rows by dragging
 * their handle and can delete rows. Deletions are collected on the fragment, and save passes them
 * to the view model with the adapter's current order. The screen pops itself only when the view
 * model emits CloseScreen.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.CrFragmentReorderFavoritesBinding

/**
 * The reorder-favourites screen (the favourites screen's edit button): favourites dragged by their
 * handle into a new order or deleted, kept only on save; cancel closes without changes.
 */
internal class ReorderFavoritesFragment : Fragment(), ReorderFavoritesAdapter.Listener {

    private val viewModel: ReorderFavoritesViewModel by viewModels()
    /**
     * Set in onCreateView and cleared in onDestroyView, so views are not held past the view's
     * life; the !! in onViewCreated relies on that order.
     */
    private var binding: CrFragmentReorderFavoritesBinding? = null
    private lateinit var adapter: ReorderFavoritesAdapter
    /**
     * Items deleted on this screen, in the order they were tapped; they are sent with the
     * remaining items on save.
     */
    private val deleted = mutableListOf<UserDataItem>()

    /**
     * Up and down are the only drag directions, and the swipe flags are 0, so swiping never
     * dismisses a row.
     */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Returning true makes the helper treat each step of the drag as done, so positions
            // stay in step with the adapter.
            adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        // Drags start from the handle only (onItemTouched).
        override fun isLongPressDragEnabled() = false
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CrFragmentReorderFavoritesBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        adapter = ReorderFavoritesAdapter(requireContext(), this)
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.adapter = adapter
        touchHelper.attachToRecyclerView(binding.rvList)
        // The deleted list is copied when save is tapped, while adapter.getItems() is passed as
        // returned.
        binding.save.setOnClickListener { viewModel.saveChanges(deleted.toList(), adapter.getItems()) }
        binding.cancel.setOnClickListener { viewModel.close() }

        // Only ContentState fills the list; other states leave the adapter as it is.
        viewModel.loadState.observe(viewLifecycleOwner) { state ->
            if (state is ViewState.ContentState) adapter.setItems(state.data)
        }
        viewModel.saveState.observe(viewLifecycleOwner) { event ->
            if (event is ReorderFavoritesViewModel.ReorderFavoritesEvent.CloseScreen) findNavController().popBackStack()
        }
        // Each new view starts a fresh load into its new adapter.
        viewModel.loadFavorites()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Long-press drag is off, so this handle touch is the only way a drag starts.
     */
    override fun onItemTouched(holder: ReorderFavoritesAdapter.FavoriteViewHolder) = touchHelper.startDrag(holder)

    override fun onItemDeleteClicked(objectId: Long, position: Int) {
        // The item is read before removeItem, because afterwards the same position points at the
        // next row.
        deleted.add(adapter.getItems()[position])
        adapter.removeItem(position)
    }
}
