package com.ixdatra

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.viewbinding.ViewBinding
import com.ixdatra.core.R

/** Holds the views of the ixdatra_activity_diagnostics layout. */
class ActivityDiagnosticsBinding private constructor(
    private val rootView: ScrollView,
    val container: LinearLayout,
) : ViewBinding {
    override fun getRoot(): ScrollView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDiagnosticsBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityDiagnosticsBinding {
            val root = inflater.inflate(R.layout.ixdatra_activity_diagnostics, parent, false) as ScrollView
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: ScrollView): ActivityDiagnosticsBinding =
            ActivityDiagnosticsBinding(
                root,
                container = root.findViewById(R.id.container),
            )
    }
}
