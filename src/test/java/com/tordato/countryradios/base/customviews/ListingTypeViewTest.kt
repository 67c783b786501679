/*
 * Checks that the listing-type toggle reacts differently to a tap and to a programmatic restore. A
 * tap on the grid button turns on useGrid, calls the registered listener once with true, and swaps
 * which button is visible. A later setListingType call goes back to list mode without calling the
 * listener again.
 */
package com.tordato.countryradios.base.customviews

import android.view.View
import com.tordato.countryradios.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListingTypeViewTest {

    @Test
    fun tappingGridSwitchesToGridAndNotifiesWhileRestoreDoesNot() {
        val view = ListingTypeView(RuntimeEnvironment.getApplication())
        val selected = mutableListOf<Boolean>()
        view.setOnListTypeSelected(object : ListingTypeView.OnListTypeSelectedListener {
            override fun onListTypeSelected(isGrid: Boolean) { selected += isGrid }
        })
        val grid = view.findViewById<View>(R.id.btn_grid)
        val list = view.findViewById<View>(R.id.btn_list)

        // The click runs the view's own handler, so the listener, the useGrid flag and both
        // buttons' visibility all change in this one step.
        grid.performClick()

        assertTrue(view.useGrid)
        assertEquals(listOf(true), selected)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.INVISIBLE, grid.visibility)

        // With false as the second argument, setListingType only changes the mode. The selected
        // list still holding only the tap's true value is what shows that no callback fired.
        view.setListingType(false, false)

        assertFalse(view.useGrid)
        assertEquals(listOf(true), selected)
        assertEquals(View.VISIBLE, grid.visibility)
    }
}
