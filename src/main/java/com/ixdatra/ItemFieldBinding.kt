package com.ixdatra

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixdatra.core.R

/** Holds the views of the ixdatra_item_field layout. */
class ItemFieldBinding private constructor(
    private val rootView: LinearLayout,
    val label: TextView,
    val value: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ItemFieldBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemFieldBinding {
            val root = inflater.inflate(R.layout.ixdatra_item_field, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: LinearLayout): ItemFieldBinding =
            ItemFieldBinding(
                root,
                label = root.findViewById(R.id.label),
                value = root.findViewById(R.id.value),
            )
    }
}
