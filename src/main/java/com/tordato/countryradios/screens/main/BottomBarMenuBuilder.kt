package com.tordato.countryradios.screens.main

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.tordato.countryradios.R
import com.tordato.countryradios.remoteconfig.design.AbTestMainActivityColors
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Rebuilds a BottomNavigationView's menu from a chosen tab set, with colors that depend on the
 * checked state. bind clears the menu and applies the background color. It then resolves six
 * colors, each from the A/B color provider or a resource fallback, and turns them into
 * checked/unchecked ColorStateLists. Finally it adds one menu item per tab returned by
 * filterItems, each with a LayerDrawable icon built by createIconDrawable. The placeholder
 * drawable is loaded once and copied for each item.
 */
object BottomBarMenuBuilder {
    /**
     * Selects the tab set and decides which optional tabs survive filtering.
     */
    data class BottomBarMenuConfig(
        val useNewsVariant: Boolean,
        val includePodcasts: Boolean,
        val includeWorld: Boolean
    )

    @JvmStatic
    fun bind(bottomBar: BottomNavigationView, config: BottomBarMenuConfig, colors: AbTestMainActivityColors) {
        val context = bottomBar.context
        bottomBar.menu.clear()
        // The icons carry their own state tints: the view's default icon tint (or clearing it once
        // the items are in) would replace them, so it is taken off before the items are added.
        bottomBar.itemIconTintList = null

        /**
         * The bar background changes only when the provider returns a color; null leaves the
         * current background in place.
         */
        colors.bottomMenuBackgroundColor(context)?.let(bottomBar::setBackgroundColor)

        /**
         * A missing placeholder throws IllegalArgumentException after the menu was cleared,
         * leaving the bar with no items.
         */
        val placeholderDrawable = ContextCompat.getDrawable(context, MainTabs.placeholderIconRes)
            ?: throw IllegalArgumentException("Missing drawable for icon background (res ${MainTabs.placeholderIconRes})")
        val bottomBarColors = resolveColors(context, colors)
        val tintBackground = createColorStateList(
            bottomBarColors.activeBackground,
            bottomBarColors.normalBackground
        )
        val tintForeground = createColorStateList(
            bottomBarColors.activeForeground,
            bottomBarColors.normalForeground
        )
        val tintText = createColorStateList(
            bottomBarColors.activeText,
            bottomBarColors.normalText
        )

        filterItems(config).forEachIndexed { index, tab ->
            val iconDrawable = createIconDrawable(context, placeholderDrawable, tab.iconRes, tintBackground, tintForeground)
            // The loop index becomes the item's order, so items appear in the order of the
            // filtered list.
            bottomBar.menu.add(Menu.NONE, tab.id, index, context.getString(tab.titleRes))
                .setIcon(iconDrawable)
        }
        bottomBar.itemTextColor = tintText
    }

    fun filterItems(config: BottomBarMenuConfig): List<BottomBarItem> {
        return (when {
            config.useNewsVariant -> MainTabs.secondaryTabs
            "uk".equals("radiofm", ignoreCase = true) -> MainTabs.compactTabs
            else -> MainTabs.primaryTabs
        }).filter { tab ->
            when (tab.id) {
                R.id.L3 -> config.includePodcasts
                R.id.P3 -> config.includeWorld
                else -> true
            }
        }
    }

    // Layers a tinted copy of the placeholder behind the tinted icon
    fun createIconDrawable(
        context: Context,
        placeholder: Drawable,
        icon: Int,
        tintBgColors: ColorStateList,
        tintFgColors: ColorStateList,
    ): Drawable {
        // newDrawable().mutate() gives each item its own copy, so tinting one item's background
        // does not tint the shared placeholder or the other items.
        val bgDrawable = placeholder.constantState?.newDrawable()?.mutate()
            ?: throw IllegalArgumentException("Could not create background drawable from template")
        // The icon is mutated too, so setting its tint does not change other users of the same
        // resource; a missing resource throws.
        val tintedDrawable = ContextCompat.getDrawable(context, icon)
            ?.mutate()
            ?: throw IllegalArgumentException("Missing drawable for icon foreground (res $icon)")

        DrawableCompat.setTintList(bgDrawable, tintBgColors)
        DrawableCompat.setTintList(tintedDrawable, tintFgColors)
        return LayerDrawable(arrayOf(bgDrawable, tintedDrawable))
    }

    internal fun resolveColors(
        context: Context,
        colors: AbTestMainActivityColors,
    ): BottomBarColors {
        // Each color falls back to a resource when the provider returns null; normal foreground
        // and normal text share R.color.g, and active background and active text share R.color.h.
        return BottomBarColors(
            normalBackground = colors.bottomMenuItemNormalBackgroundColor(context)
                ?: ContextCompat.getColor(context, R.color.e),
            activeBackground = colors.bottomMenuItemActiveBackgroundColor(context)
                ?: ContextCompat.getColor(context, R.color.h),
            normalForeground = colors.bottomMenuItemNormalForegroundColor(context)
                ?: ContextCompat.getColor(context, R.color.g),
            activeForeground = colors.bottomMenuItemActiveForegroundColor(context)
                ?: ContextCompat.getColor(context, R.color.d),
            normalText = colors.bottomMenuItemNormalTextColor(context)
                ?: ContextCompat.getColor(context, R.color.g),
            activeText = colors.bottomMenuItemActiveTextColor(context)
                ?: ContextCompat.getColor(context, R.color.h)
        )
    }

    internal fun createColorStateList(
        checkedColor: Int,
        uncheckedColor: Int,
    ): ColorStateList {
        // Order matters because ColorStateList uses the first matching state set: checked items
        // get checkedColor, and all others match -state_checked and get uncheckedColor.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(
            checkedColor,
            uncheckedColor
        )
        return ColorStateList(states, colors)
    }
}
