/*
 * Shows a dialog with a title, a subtitle, an action button and a grid of up to six image tiles,
 * and reports what the user did through a fragment result when it closes. The companion show packs
 * every input into the arguments bundle, and the fragment reads everything back from there, so it
 * can be recreated without other state. onCreateView inflates the binding, and onViewCreated fills
 * the texts and builds tiles from three parallel lists. Every click handler stores a PopupAction
 * in the shared field action and then dismisses. onDismiss turns that field into the result
 * bundle.
 */
package com.tordato.countryradios.screens.marketing

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CardListBinding
import com.tordato.countryradios.databinding.ShapeImageBinding
import com.tordato.countryradios.remoteconfig.marketing.PromotedFunction
import com.squareup.picasso.Picasso

class MarketingPopupDialogFragment : DialogFragment() {

    /**
     * Records which control closed the dialog; onDismiss maps it to the action string and the item
     * id of the result.
     */
    sealed interface PopupAction {
        data class ItemClicked(val itemId: Long) : PopupAction
        data object ActionButton : PopupAction
        data object Close : PopupAction
    }

    private var binding: CardListBinding? = null
    /**
     * Starts as Close, so a back press or an outside touch, which never assign it, is reported as
     * "x_close".
     */
    private var action: PopupAction = PopupAction.Close

    /**
     * Read lazily on first use; requireArguments throws if no arguments were set, and show always
     * sets them.
     */
    private val popupId: String by lazy { requireArguments().getString(ARG_POPUP_ID).orEmpty() }
    /**
     * Stored as the enum name; valueOf throws on a missing or unknown name, and runCatching turns
     * that into UNKNOWN.
     */
    private val promotedFunction: PromotedFunction by lazy { loadPromotedFunction() }

    /**
     * The three lists are parallel by index, and onViewCreated trims them to the shortest; a
     * missing entry gives an empty list, so no tiles rather than a crash.
     */
    private val itemIds: List<Long> by lazy { loadItemIds() }
    private val itemTitles: List<String> by lazy { loadItemTitles() }
    private val itemImages: List<String> by lazy { loadItemImages() }

    private fun loadPromotedFunction() =
        runCatching { PromotedFunction.valueOf(requireArguments().getString(ARG_PROMOTED_FUNCTION).orEmpty()) }
            .getOrDefault(PromotedFunction.UNKNOWN)

    private fun loadItemIds() = (requireArguments().getLongArray(ARG_ITEM_IDS) ?: longArrayOf()).toList()

    private fun loadItemTitles() =
        requireArguments().getStringArrayList(ARG_ITEM_TITLES) ?: emptyList()

    private fun loadItemImages() =
        requireArguments().getStringArrayList(ARG_ITEM_IMAGES) ?: emptyList()

    data class TileUi(
        val itemId: Long,
        val title: String,
        val imageUrl: String,
    )

    /**
     * Renders a fixed list of tiles; a click passes the whole tile back, and the fragment uses
     * only its itemId.
     */
    class TileAdapter(
        private val items: List<TileUi>,
        private val onClicked: (TileUi) -> Unit,
    ) : RecyclerView.Adapter<TileAdapter.TileViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
            val binding = ShapeImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TileViewHolder(binding, onClicked)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
            holder.bind(items[position])
        }

        class TileViewHolder(
            private val binding: ShapeImageBinding,
            private val onClicked: (TileUi) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {

            /**
             * Holders are recycled, so the listener, the description and the image are reset on
             * every bind.
             */
            fun bind(item: TileUi) {
                binding.root.setOnClickListener { onClicked(item) }
                binding.imageView.contentDescription = item.title
                val placeholderRes = R.drawable.marketing_tile_placeholder
                val picasso = Picasso.get()
                // Cancels a load still pending for the item that used this view before, so a late
                // response cannot paint the wrong image.
                picasso.cancelRequest(binding.imageView)
                // A blank URL shows the placeholder directly and starts no request.
                if (item.imageUrl.isBlank()) {
                    binding.imageView.setImageResource(placeholderRes)
                    return
                }
                // The placeholder also covers the load and any failed download.
                picasso.load(item.imageUrl)
                    .placeholder(placeholderRes)
                    .error(placeholderRes)
                    .into(binding.imageView)
            }
        }
    }

    companion object {
        /**
         * Callers must listen on the same FragmentManager given to show, under this key, because
         * onDismiss posts to parentFragmentManager.
         */
        private const val RESULT_KEY = "MarketingPopupDialogFragment.RESULT"
        private const val RESULT_POPUP_ID = "RESULT_POPUP_ID"
        private const val RESULT_PROMOTED_FUNCTION = "RESULT_PROMOTED_FUNCTION"
        private const val RESULT_ACTION = "RESULT_ACTION"
        private const val RESULT_ITEM_ID = "RESULT_ITEM_ID"

        private const val ARG_POPUP_ID = "ARG_POPUP_ID"
        private const val ARG_PROMOTED_FUNCTION = "ARG_PROMOTED_FUNCTION"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_SUBTITLE = "ARG_SUBTITLE"
        private const val ARG_ACTION_BUTTON_TEXT = "ARG_ACTION_BUTTON_TEXT"
        private const val ARG_ITEM_IDS = "ARG_ITEM_IDS"
        private const val ARG_ITEM_TITLES = "ARG_ITEM_TITLES"
        private const val ARG_ITEM_IMAGES = "ARG_ITEM_IMAGES"
        /**
         * Also serves as the lookup key that keeps a second copy from being added.
         */
        private const val TAG = "MarketingPopupDialogFragment"

        /**
         * Returns true only when a dialog was actually added, so the caller knows whether it
         * appeared.
         */
        fun show(
            fragmentManager: FragmentManager,
            popupId: String,
            promotedFunction: PromotedFunction,
            title: String,
            subtitle: String,
            actionButtonText: String,
            itemIds: List<Long>,
            itemTitles: List<String>,
            itemImages: List<String>,
        ): Boolean {
            // Committing a fragment after state is saved throws, so it reports false instead.
            if (fragmentManager.isStateSaved) return false
            // Allows only one popup at a time; a call while one is showing is refused.
            if (fragmentManager.findFragmentByTag(TAG) != null) return false

            MarketingPopupDialogFragment().apply {
                arguments = bundleOf(
                    ARG_POPUP_ID to popupId,
                    ARG_PROMOTED_FUNCTION to promotedFunction.name,
                    ARG_TITLE to title,
                    ARG_SUBTITLE to subtitle,
                    ARG_ACTION_BUTTON_TEXT to actionButtonText,
                    ARG_ITEM_IDS to itemIds.toLongArray(),
                    ARG_ITEM_TITLES to ArrayList(itemTitles),
                    ARG_ITEM_IMAGES to ArrayList(itemImages),
                )
            }.show(fragmentManager, TAG)
            return true
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog; its content comes from onCreateView, and tapping outside or pressing
        // back cancels it.
        val dialog = Dialog(requireContext())
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val b = CardListBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        // Detaches the adapter before dropping the binding, so nothing keeps the old view tree
        // after onDestroyView.
        binding?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Runs on every way of closing, whether by tile, button, close icon, back or outside touch, so
     * exactly one result is posted per dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        parentFragmentManager.setFragmentResult(
            RESULT_KEY,
            bundleOf(
                RESULT_POPUP_ID to popupId,
                RESULT_PROMOTED_FUNCTION to promotedFunction.name,
                RESULT_ACTION to describeAction(action),
                RESULT_ITEM_ID to itemIdOf(action),
            )
        )
        super.onDismiss(dialog)
    }

    private fun describeAction(action: PopupAction): String = when (action) {
        is PopupAction.ItemClicked -> "item"
        PopupAction.ActionButton -> "action_button"
        PopupAction.Close -> "x_close"
    }

    /**
     * Gives -1 when the dialog closed without a tile click.
     */
    private fun itemIdOf(action: PopupAction): Long = when (action) {
        is PopupAction.ItemClicked -> action.itemId
        else -> -1L
    }

    /**
     * The window exists only once the dialog is built, so sizing happens here. For example, at
     * density 2 and 1440 px wide, the cap is 720 px and 90% is 1296 px, so the width is 720. At
     * density 2.75 and 1080 px wide, the cap is 990 and 90% is 972, so the width is 972.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        // Clears the default dialog background, so only the layout's own background is drawn.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val metrics = resources.displayMetrics
        val maxWidthPx = (360 * metrics.density).toInt()
        val desired = (metrics.widthPixels * 0.90f).toInt()
        val width = minOf(desired, maxWidthPx)
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return

        val title = requireArguments().getString(ARG_TITLE).orEmpty()
        val subtitle = requireArguments().getString(ARG_SUBTITLE).orEmpty()
        val actionText = requireArguments().getString(ARG_ACTION_BUTTON_TEXT).orEmpty()

        b.subtitleView.text = title
        b.titleView.text = subtitle
        b.button.text = actionText

        // At most six tiles are shown.
        val count = minOf(itemIds.size, itemTitles.size, itemImages.size, 6)
        // The shortest list decides the count. For example, 8 ids, 5 titles and 7 images give 5
        // tiles, and index i takes the i-th entry of each list.
        val tiles = (0 until count).map { i ->
            TileUi(
                itemId = itemIds[i],
                title = itemTitles[i],
                imageUrl = itemImages[i],
            )
        }

        // Three columns, so the six tiles at most fill two rows.
        b.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        // Each handler sets action before dismissing, because onDismiss reads it to build the
        // result. dismissAllowingStateLoss does not throw if state was already saved.
        b.recyclerView.adapter = TileAdapter(
            items = tiles,
            onClicked = { tile ->
                action = PopupAction.ItemClicked(tile.itemId)
                dismissAllowingStateLoss()
            }
        )

        b.imageButton.setOnClickListener {
            action = PopupAction.Close
            dismissAllowingStateLoss()
        }

        b.button.setOnClickListener {
            action = PopupAction.ActionButton
            dismissAllowingStateLoss()
        }
    }
}
