package com.ixdatra

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ixdatra.core.R

/** Holds the views of the ixdatra_item_section layout. */
class ItemSectionBinding private constructor(
    private val rootView: LinearLayout,
    val title: TextView,
    val containerRows: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ItemSectionBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemSectionBinding {
            val root = inflater.inflate(R.layout.ixdatra_item_section, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: LinearLayout): ItemSectionBinding =
            ItemSectionBinding(
                root,
                title = root.findViewById(R.id.title),
                containerRows = root.findViewById(R.id.containerRows),
            )
    }
}
