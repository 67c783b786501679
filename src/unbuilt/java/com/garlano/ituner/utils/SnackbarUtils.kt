/*
 * Shows a snackbar whose standard content is replaced by an inflated layout with a message, a
 * close button and a horizontal row of item icons. showListSnackbar builds the snackbar from the
 * given view and removes its default children and padding. It also registers a one-shot layout
 * listener that installs a swipe behavior which refuses to dismiss. ListSnackbarAdapter copies the
 * items, loads each icon with Picasso and reports taps. The wrapper listener passed to the adapter
 * dismisses the snackbar before calling the caller's listener. When view is null nothing is built
 * or shown.
 */
package com.garlano.ituner.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Objects
import okio._Platform

object SnackbarUtils {

    @JvmStatic
    fun showListSnackbar(
        context: Context,
        view: View?,
        text: String?,
        backgroundColor: Int,
        textColor: Int,
        items: List<NavigationEntityItem?>?,
        listener: ListSnackbarAdapter.OnItemClickListener
    ) {
        // Assigned only inside apply, so a null view skips every step below.
        var wrapper: Snackbar? = null
        view?.apply {
            // A null text becomes an empty string here, while the inflated TextView later receives
            // the text as given.
            wrapper = Snackbar.make(this, text.orEmpty())
            wrapper?.let { snackbar ->
                (snackbar.view as Snackbar.SnackbarLayout).also { snackbarLayout ->
                    snackbarLayout.setBackgroundColor(backgroundColor)
                    // Clearing the default children and padding lets the inflated layout fill the
                    // snackbar over the chosen background color.
                    snackbarLayout.removeAllViews()
                    snackbarLayout.setPadding(0,0,0,0)
                    // Waits for the first layout pass, when the layout params come from the
                    // attached parent. Only CoordinatorLayout params get the new behavior, and
                    // other parents are left as they are.
                    snackbarLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            snackbarLayout.layoutParams.also { layoutParams ->
                                if (layoutParams is CoordinatorLayout.LayoutParams) {
                                    layoutParams.also { params ->
                                        params.behavior = object: SwipeDismissBehavior<View>() {
                                            // Returning false for every child means swiping never
                                            // dismisses the snackbar. The close button and item
                                            // taps dismiss it through dispatchDismiss instead.
                                            override fun canSwipeDismissView(child: View): Boolean {
                                                return false
                                            }
                                        }
                                    }
                                    // Setting the params again makes the view request a new layout
                                    // with the changed behavior.
                                    snackbarLayout.layoutParams = layoutParams
                                }
                            }
                            // Removing itself here makes the listener run only once.
                            snackbarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                    // Inflated without attaching, so the message, close button and list can be
                    // configured before addView attaches the content as the only child.
                    val snackbarContent = LayoutInflater.from(this.context).inflate(R.layout.list_snackbar_layout, snackbarLayout, false).also { content ->
                        (content.findViewById<TextView>(R.id.tv_message)).also { textView ->
                            textView.setTextColor(textColor)
                            textView.text = text
                        }
                        (content.findViewById<ImageButton>(R.id.btn_close)).also { imageButton ->
                            imageButton.setColorFilter(textColor)
                            imageButton.setOnClickListener { snackbar.dispatchDismiss(3) }
                        }
                        (content.findViewById<RecyclerView>(R.id.rv_items)).also { recyclerView ->
                            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                            // The wrapper dismisses first and then forwards the item, so the
                            // caller's listener runs after the snackbar has been told to close.
                            recyclerView.adapter = ListSnackbarAdapter(context, items, object: ListSnackbarAdapter.OnItemClickListener {
                                override fun onItemClicked(item: NavigationEntityItem) {
                                    snackbar.dispatchDismiss(3)
                                    listener.onItemClicked(item)
                                }
                            })
                        }
                    }
                    snackbarLayout.addView(snackbarContent)
                    // Shown only after the custom content is in place.
                    snackbar.show()
                }
            }
        }
    }

    /**
     * Keeps its own copy of the item references and holds the context weakly. Inflation therefore
     * reads the context through mContext.get() each time a row is created.
     */
    class ListSnackbarAdapter(context: Context, items: List<NavigationEntityItem?>?, private val mOnItemClickListener: OnItemClickListener) : RecyclerView.Adapter<ListSnackbarAdapter.EntityItemViewHolder>() {

        private val mItems = ArrayList<NavigationEntityItem?>()
        private val mContext = WeakReference(context)
        /**
         * Used as both the loading and the error image for every icon.
         */
        private val mPlaceholder: Drawable? = _Platform.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)

        override fun onBindViewHolder(holder: EntityItemViewHolder, position: Int) {
            // Entries may be null. In that case the safe call passes null instead of a URL to
            // load.
            val item = mItems[position]
            Picasso.get()
                .load(item?.getImageURL(true))
                .placeholder(mPlaceholder)
                .error(mPlaceholder)
                .into(holder.mIvIcon)
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): EntityItemViewHolder {
            // Inflated without attaching, because RecyclerView adds the row itself.
            val view = LayoutInflater.from(mContext.get()).inflate(R.layout.list_snackbar_item_layout, group, false)
            return EntityItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mItems.size
        }

        inner class EntityItemViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

            val mIvIcon: ImageView?

            override fun onClick(view: View) {
                // adapterPosition is read at tap time. The entry there must be non-null, because
                // the !! throws for a null item.
                mOnItemClickListener.onItemClicked(mItems[adapterPosition]!!)
            }

            init {
                // The whole row is the tap target, and the holder itself acts as its listener.
                view.setOnClickListener(this)
                mIvIcon = view.findViewById(R.id.iv_icon)
            }
        }

        interface OnItemClickListener {

            fun onItemClicked(item: NavigationEntityItem)
        }

        /**
         * Runs after the property initializers above, so mItems and mPlaceholder already exist. A
         * null items list leaves the adapter empty.
         */
        init {
            if (items != null) {
                mItems.addAll(items)
            }
            // Construction throws if the placeholder drawable could not be loaded.
            Objects.requireNonNull(mPlaceholder)
        }
    }
}
