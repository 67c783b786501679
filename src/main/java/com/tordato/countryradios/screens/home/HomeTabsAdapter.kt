/*
 * Supplies a ViewPager2 with one fragment per home tab, picking the fragment class from the tab's
 * type string. The tab list sits in a nullable field and is replaced all at once through setTabs,
 * which refreshes every page. Page ids come from the hash of each tab's type, so getItemId and
 * containsItem must use the same formula for the pager to keep or discard saved fragment state
 * correctly. The lookup helpers scan the list in order and return the first matching index, or -1.
 */
package com.tordato.countryradios.screens.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.tordato.countryradios.screens.favoritesrecents.FavoritesRecentsFragment
import com.tordato.countryradios.screens.home.nearme.NearMeFragment
import com.tordato.countryradios.screens.home.norvinia.NorviniaFragment
import com.tordato.countryradios.screens.favoritesrecents.RecentsFragment
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment

class HomeTabsAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    @JvmField
    var tabs: List<HomeTab>? = null

    /**
     * Skips the favorites and recents tabs, so for [FAVORITES, NEAR_ME] this returns 1; it returns
     * -1 when only those two types exist or tabs is null.
     */
    fun indexOfFirstRegularTab(): Int {
        return indexOfFirstMatch { tab ->
            tab.type !in arrayOf<String?>("FAVORITES", "RECENTS")
        }
    }

    /**
     * The return inside the inline forEachIndexed leaves this function on the first match; a null
     * list or no match falls through to -1.
     */
    fun indexOfFirstMatch(predicate: (HomeTab) -> Boolean): Int {
        tabs?.forEachIndexed { index, tab ->
            if (predicate(tab)) return index
        }
        return -1
    }

    fun indexOfTabType(tabType: String): Int {
        return indexOfFirstMatch { tab ->
            tab.type == tabType
        }
    }

    /**
     * Uses the same type-hash id as getItemId; if the two disagreed, the pager would treat live
     * pages as removed and recreate their fragments.
     */
    override fun containsItem(itemId: Long): Boolean {
        return tabs?.toList()?.any { it.type.hashCode().toLong() == itemId } ?: false
    }

    /**
     * A null list yields an empty string, but a position outside the list throws.
     */
    fun getTabTitle(position: Int): CharSequence = tabs?.get(position)?.name ?: ""
    fun getTabType(position: Int): String = tabs?.get(position)?.type ?: ""

    override fun getItemCount() = tabs?.size ?: 0

    /**
     * The id depends only on the type, so a tab keeps its id and its fragment when it moves to
     * another position; this throws if tabs was never set.
     */
    override fun getItemId(position: Int): Long {
        return requireNotNull(tabs)[position].type.hashCode().toLong()
    }

    fun setTabs(newTabsData: List<HomeTab>) {
        tabs = newTabsData
        // Rebinds all pages, and getItemId and containsItem then decide which existing fragments
        // survive.
        notifyDataSetChanged()
    }

    /**
     * Any type without its own case gets a generic fragment built from that type string.
     */
    override fun createFragment(position: Int): Fragment {
        val tabType = tabs!![position].type
        return when (tabType) {
            "RECENTS" -> RecentsFragment()
            "FAVORITES" -> FavoritesRecentsFragment.newInstance(false)
            "NEAR_ME" -> NearMeFragment()
            "NORVINIA" -> NorviniaFragment()
            else -> HomeTabItemFragment.newInstance(tabType)
        }
    }
}
