/*
 * Inflates its header layout into itself and exposes the children as public views.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.garlano.android.getInflater
import com.tordato.countryradios.R

/**
 * The search screens' header: back button, listing-type toggle and settings button.
 */
class SearchDynamicHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Must stay above the properties: initializers run in source order, and each non-null lookup
     * below fails if the layout is not yet inflated.
     */
    init {
        context.getInflater().inflate(R.layout.view_search_dynamic_header, this)
    }

    val backButton: View = findViewById(R.id.header_back_button)
    val btnSettings: View = findViewById(R.id.header_btn_settings)
    val listingType: ListingTypeView = findViewById(R.id.header_listing_type)
    val editText: EditText = findViewById(R.id.et_search)
}
