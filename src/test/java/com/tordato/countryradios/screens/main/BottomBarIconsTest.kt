/*
 * Draws the bottom bar into a bitmap and reads the pixel at the centre of each visible icon.
 * Native graphics mode makes draw produce real pixels, which the colour comparison needs.
 */
package com.tordato.countryradios.screens.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.garlano.testing.views
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The main screen's bottom bar draws every tab's icon: the checked one (Home) in the active
 * colour, the others in the normal colour.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BottomBarIconsTest {

    @Test
    fun everyTabShowsItsIconInTheColourOfItsState() {
        com.tordato.countryradios.start.StartProgram.bindProgramServices()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = views(main.window.decorView).filterIsInstance<BottomNavigationView>().single()
        val bitmap = Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888)
        bar.draw(Canvas(bitmap))

        val icons = views(bar).filterIsInstance<ImageView>().filter { it.drawable != null && it.isShown }
        val centres = icons.map { icon ->
            val at = IntArray(2).also { icon.getLocationInWindow(it) }
            val from = IntArray(2).also { bar.getLocationInWindow(it) }
            // An icon's spot in the bitmap is its window position minus the bar's: an icon 24 by
            // 24 at (300, 1900) in a bar at (0, 1880) is sampled at (312, 32).
            bitmap.getPixel(at[0] - from[0] + icon.width / 2, at[1] - from[1] + icon.height / 2)
        }
        val active = ContextCompat.getColor(main, R.color.d)
        val normal = ContextCompat.getColor(main, R.color.g)
        // Icons are compared in view traversal order, so the first must carry R.color.d and the
        // remaining four R.color.g.
        assertEquals(listOf(active, normal, normal, normal, normal), centres)
    }
}
