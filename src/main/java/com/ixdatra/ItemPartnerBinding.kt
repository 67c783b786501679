package com.ixdatra

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixdatra.core.R

/** Holds the views of the ixdatra_item_partner layout. */
class ItemPartnerBinding private constructor(
    private val rootView: LinearLayout,
    val id: TextView,
    val extras: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ItemPartnerBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemPartnerBinding {
            val root = inflater.inflate(R.layout.ixdatra_item_partner, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: LinearLayout): ItemPartnerBinding =
            ItemPartnerBinding(
                root,
                id = root.findViewById(R.id.id),
                extras = root.findViewById(R.id.extras),
            )
    }
}
