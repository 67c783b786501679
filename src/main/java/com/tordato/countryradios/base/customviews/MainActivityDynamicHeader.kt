/*
 * Inflates its header layout into itself and exposes the children, keeping the search view private
 * behind a click-listener setter.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.garlano.android.getInflater
import com.tordato.countryradios.R

/**
 * The main screens' header: search field, listing-type toggle, favorites and settings buttons.
 */
class MainActivityDynamicHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kotlin runs init blocks and property initializers in source order, so this must stay above
     * the properties or their findViewById lookups find nothing.
     */
    init {
        context.getInflater().inflate(R.layout.view_main_dynamic_header, this)
    }

    /**
     * Nullable, so the layout may lack this id.
     */
    val btnFavorites: View? = findViewById(R.id.header_btn_favorites)
    val btnSettings: View = findViewById(R.id.header_btn_settings)
    val listingType: ListingTypeView = findViewById(R.id.header_listing_type)
    private val search: View = findViewById(R.id.header_search)

    fun setOnSearchClickListener(listener: View.OnClickListener?) {
        search.setOnClickListener(listener)
    }
}
