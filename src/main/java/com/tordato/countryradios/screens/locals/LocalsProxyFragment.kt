/*
 * Shows a layout while waiting for the locals check, then navigates according to its outcome. The
 * view model is scoped to the R.id.r0 navigation graph and is built by a factory holding a new
 * CountryContentRepository. onAttach observes the view model's result and passes each Boolean to
 * navigateToDestination, which picks trueAction or falseAction.
 */
package com.tordato.countryradios.screens.locals

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.ituner.repositories.CountryContentRepository
import com.tordato.countryradios.R

class LocalsProxyFragment : Fragment() {

    private val viewModel: LocalsViewModel by navGraphViewModels(
        R.id.r0,
        factoryProducer = { createViewModelFactory() }
    )

    private fun createViewModelFactory(): LocalsViewModel.LocalsViewModelFactory {
        val repository = CountryContentRepository()
        return LocalsViewModel.LocalsViewModelFactory(repository)
    }

    private fun navigateToDestination(controller: NavController, hasLocals: Boolean) {
        val direction = if (hasLocals) {
            LocalsFragmentDirections.trueAction()
        } else {
            LocalsFragmentDirections.falseAction()
        }
        controller.navigate(direction)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Looked up once in onAttach and captured by the observer, so every later result navigates
        // with this same controller.
        val navController = findNavController()

        // The fragment itself is the lifecycle owner; LiveData delivers the latest value once the
        // owner is active, so a result posted earlier still triggers navigation.
        viewModel.result.observe(this) { hasLocals ->
            navigateToDestination(navController, hasLocals)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.W, container, false)
    }
}
