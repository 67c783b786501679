package com.tordato.countryradios.screens.world

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.AppApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.commontoolbars.bindMainHeader
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import com.tordato.countryradios.screens.main.MainViewModel

/**
 * The World tab's first screen (the worldFragment graph's start): CategoryAdapter's two
 * categories, each opening its list through WorldNavActions. Written from its callers:
 * CategoryAdapter's click callback and WorldNavActions' two actions, which the graph holds.
 */
class WorldFragment : Fragment() {

    private var binding: CrFragmentListWithStationsCountBinding by viewBinding()

    private val mainViewModel by activityViewModels<MainViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleView.text = getString(R.string.tab_world)
        // The tab's root screen has nothing to go back to; the list has no loading or error.
        binding.button.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        binding.footerView.visibility = View.GONE

        val app = AppApplication.currentInstance()
        binding.dynamicHeader.bindMainHeader(
            application = requireActivity().application,
            showListingType = false,
            navController = findNavController(),
            gamesRepository = app.gamesRepository,
            analyticsManager = app.analyticsManager,
            activityViewModel = mainViewModel
        )

        binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = CategoryAdapter { category ->
            when (category) {
                WorldCategory.TOP_BY_GENRE -> findNavController().navigate(WorldNavActions.openGenres())
                WorldCategory.TOP_BY_COUNTRY -> findNavController().navigate(WorldNavActions.openCountries())
                WorldCategory.UNDEFINED -> {}
            }
        }
    }
}
