package com.tordato.countryradios.screens.search

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tordato.countryradios.R

/**
 * The search screen's pages: the results of every content type, each with its title.
 */
class TabsPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = 1

    override fun createFragment(position: Int): Fragment = SearchResultsFragment2()

    @StringRes
    fun getTabTitle(position: Int): Int = R.string.search_tab_all
}
