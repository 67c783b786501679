/*
 * Shows the main header on a DynamicHeaderBinding layout. onCreateView inflates the binding, then
 * onViewCreated binds the header with the nav controller, games repository, analytics manager and
 * an activity-scoped MainViewModel shared with the host activity.
 */
package com.tordato.countryradios.screens.home.nearme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.garlano.ituner.AppApplication
import com.tordato.countryradios.base.customviews.commontoolbars.bindMainHeader
import com.tordato.countryradios.databinding.DynamicHeaderBinding
import com.tordato.countryradios.screens.main.MainViewModel

class NearMeWithSearchFragment : Fragment() {

    /**
     * Set in onCreateView; bindHeader's non-null assertion relies on that having run first.
     */
    private var binding: DynamicHeaderBinding? = null
    private val analytics by lazy { AppApplication.getInstance().analyticsManager }
    private val gamesRepository by lazy { AppApplication.getInstance().gamesRepository }
    private val viewModel by activityViewModels<MainViewModel>()

    private fun bindHeader() {
        // findNavController throws if no NavController can be found for this fragment.
        val navController = findNavController()
        binding!!.header.bindMainHeader(
            requireActivity().application,
            showListingType = true,
            navController = navController,
            gamesRepository = gamesRepository,
            analyticsManager = analytics,
            activityViewModel = viewModel
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DynamicHeaderBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindHeader()
    }
}
