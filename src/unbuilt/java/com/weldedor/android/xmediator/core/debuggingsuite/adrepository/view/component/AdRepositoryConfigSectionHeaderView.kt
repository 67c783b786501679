/*
 * Draws the header of one config section. It shows a title from AdFormats.describe, a cache-count
 * badge colored against the config's limits, a collapse arrow, and four buttons. bind sets each
 * button's listener to call a lambda supplied by the caller. Views are found by getters after init
 * inflates the layout. Because every bind replaces all listeners, a recycled header responds only
 * to its latest config.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.xmediator.core.internal.AdFormat3
import com.weldedor.android.xmediator.core.internal.AdFormats

/**
 * Suppresses the lint warning about building display text in code, as bind does for the arrow and
 * the count.
 */
@SuppressLint("SetTextI18n")
internal class AdRepositoryConfigSectionHeaderView(context: Context) : LinearLayout(context) {
    private val headerRow: LinearLayout get() = findViewById(R.id.headerRow)
    private val collapseIcon: TextView get() = findViewById(R.id.collapseIcon)
    private val titleText: TextView get() = findViewById(R.id.titleText)
    private val countBadge: TextView get() = findViewById(R.id.countBadge)
    private val infoButton: TextView get() = findViewById(R.id.infoButton)
    private val popButton: Button get() = findViewById(R.id.popButton)
    private val editButton: Button get() = findViewById(R.id.editButton)
    private val showButton: Button get() = findViewById(R.id.showButton)

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.com_weldedor_layout_ad_repository_config_section_header, this)
    }

    fun bind(
        config: ConfigInfo,
        isCollapsed: Boolean,
        onCollapseToggle: () -> Unit,
        onInfoClick: () -> Unit,
        onPopClick: () -> Unit,
        onEditClick: () -> Unit,
        onShowClick: () -> Unit,
    ) {
        titleText.text = AdFormats.describe(config.type)

        // Set badge color according to cache count
        if (config.cacheCount < config.minCache) {
            countBadge.setTextAppearance(R.style.DebuggingSuiteTheme_Text_Chip_Red)
            countBadge.setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_red)
        } else {
            // Reached only when cacheCount is at least minCache. With minCache 2 and maxCache 5, a
            // count of 1 is red, 3 is yellow, and 5 or more is green. The red check comes first,
            // so it wins if minCache exceeds maxCache.
            if (config.cacheCount >= config.maxCache) {
                countBadge.setTextAppearance(R.style.DebuggingSuiteTheme_Text_Chip_Green)
                countBadge.setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_green)
            } else {
                countBadge.setTextAppearance(R.style.DebuggingSuiteTheme_Text_Chip_Yellow)
                countBadge.setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_yellow)
            }
        }
        countBadge.text = config.cacheCount.toString()

        // A right-pointing arrow marks a collapsed section and a down arrow an expanded one.
        collapseIcon.text = if (isCollapsed) "▶" else "▼"

        // Click listeners
        headerRow.setOnClickListener { onCollapseToggle() }
        // setOnClickListener replaces any earlier listener, so rebinding a recycled view does not
        // stack handlers.
        infoButton.setOnClickListener { onInfoClick() }
        popButton.setOnClickListener { onPopClick() }
        editButton.setOnClickListener { onEditClick() }
        // The listener is attached for every format, but the button is enabled below only for
        // AdFormat3.Fullscreen. A disabled button delivers no clicks, so onShowClick fires only
        // for fullscreen configs.
        showButton.setOnClickListener { onShowClick() }

        // Enable or disable show button
        showButton.isEnabled = config.type is AdFormat3.Fullscreen
    }
}
