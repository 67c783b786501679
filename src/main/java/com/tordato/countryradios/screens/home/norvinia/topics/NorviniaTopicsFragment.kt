/*
 * Shows the user's preferences in a vertical list and switches a progress bar, an error text and
 * the list according to the state of viewModel.userPreferences. The view is inflated and bound by
 * hand in onCreateView. onViewCreated then wires a NorviniaPreferencesAdapter whose key toggles go
 * to viewModel.preferenceKeyChanged. Changes are flushed by saveChanges only when the fragment
 * itself is destroyed, not when its view is.
 */
package com.tordato.countryradios.screens.home.norvinia.topics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.garlano.android.fragment.observeOnDestroyView
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.VBestGridItemBinding
import com.tordato.radios.gb.R

class NorviniaTopicsFragment : Fragment() {

    val viewModel: NorviniaTopicsViewModel by viewModels()
    /**
     * It is nullable so the observeOnDestroyView callback can drop it. The Success branch skips
     * the update while it is null.
     */
    var adapter: NorviniaPreferencesAdapter? = null
    /**
     * It is assigned in onCreateView, and any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VBestGridItemBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cr_fragment_norvinia_topics, container, false)
        // This is the same lookup chain as in the preference rows: pb_loading, then rv_list, then
        // tv_error, with missingId naming the first one absent.
        var missingId = R.id.pb_loading
        val loading = ViewBindings.findChildViewById<ProgressBar>(view, R.id.pb_loading)
        if (loading != null) {
            missingId = R.id.rv_list
            val list = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_list)
            if (list != null) {
                missingId = R.id.tv_error
                val error = ViewBindings.findChildViewById<TextView>(view, R.id.tv_error)
                if (error != null) {
                    val root = view as RelativeLayout
                    binding = VBestGridItemBinding(root, loading, list, error)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * This runs when the fragment is destroyed, after any number of view recreations, so toggles
     * gathered in the view model are saved once at the end.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.saveChanges()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = NorviniaPreferencesAdapter().also { adapter ->
            observeOnDestroyView {
                // Inside also, the parameter adapter shadows the property, so this.adapter is
                // needed to clear the fragment's field.
                this.adapter = null
            }
            adapter.onPreferenceChanged = { item, key ->
                viewModel.preferenceKeyChanged(item, key)
            }
        }
        (binding.view as RecyclerView).layoutManager = LinearLayoutManager(context)
        (binding.view as RecyclerView).adapter = adapter

        // The observer is tied to viewLifecycleOwner, so updates stop with the view and each
        // recreated view registers a fresh observer.
        viewModel.userPreferences.observe(viewLifecycleOwner) { request ->
            when (request) {
                is AppAsyncRequest.Failed -> {
                    (binding.ivIcon as ProgressBar).visibility = View.GONE
                    // A failure shows only the error text and hides both the progress bar and the
                    // list.
                    binding.tvTitle.visibility = View.VISIBLE
                    (binding.view as RecyclerView).visibility = View.GONE
                }

                AppAsyncRequest.Loading -> {
                    (binding.ivIcon as ProgressBar).visibility = View.VISIBLE
                    // While loading, only the progress bar is visible.
                    binding.tvTitle.visibility = View.GONE
                    (binding.view as RecyclerView).visibility = View.GONE
                }

                is AppAsyncRequest.Success -> {
                    (binding.ivIcon as ProgressBar).visibility = View.GONE
                    // An empty result reuses the error text view as the empty message while the
                    // list itself stays visible.
                    binding.tvTitle.visibility =
                            if (request.data.preferences.isEmpty()) View.VISIBLE else View.GONE
                    (binding.view as RecyclerView).visibility = View.VISIBLE
                    // Items are replaced wholesale and redrawn with notifyDataSetChanged. Nothing
                    // happens if the adapter was already cleared.
                    adapter?.let {
                        it.items = request.data.preferences
                        it.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
