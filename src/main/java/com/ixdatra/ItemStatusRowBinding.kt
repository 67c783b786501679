package com.ixdatra

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixdatra.core.R

/** Holds the views of the ixdatra_item_status_row layout. */
class ItemStatusRowBinding private constructor(
    private val rootView: LinearLayout,
    val name: TextView,
    val version: TextView,
    val status: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ItemStatusRowBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemStatusRowBinding {
            val root = inflater.inflate(R.layout.ixdatra_item_status_row, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: LinearLayout): ItemStatusRowBinding =
            ItemStatusRowBinding(
                root,
                name = root.findViewById(R.id.name),
                version = root.findViewById(R.id.version),
                status = root.findViewById(R.id.status),
            )
    }
}
