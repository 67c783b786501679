/*
 * Shows the second rater question, asking whether the user wants to rate the app. It mirrors
 * EnjoyFragment. The host must implement RateListener, is held only between onAttach and onDetach,
 * and gets true from the yes button and false from the no button.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.garlano.android.fragment.viewBinding
import com.tordato.countryradios.databinding.FragmentRaterRateBinding

class RateFragment : Fragment() {

    private var listener: RateListener? = null
    private var binding: FragmentRaterRateBinding by viewBinding()

    fun onRateYesClicked() = listener?.onRateAnswer(true)
    fun onRateNoClicked() = listener?.onRateAnswer(false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast falls through to the throw if the host does not implement RateListener, so
        // a host that cannot receive answers fails during attach.
        listener = context as? RateListener ?: throw RuntimeException("Context must be of type RateListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRaterRateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listeners are set after the view exists because the binding is only valid once
        // onCreateView has inflated it.
        binding.tvRaterYes.setOnClickListener { onRateYesClicked() }
        binding.tvRaterNo.setOnClickListener { onRateNoClicked() }
    }

    interface RateListener {
        fun onRateAnswer(wantsToRate: Boolean)
    }
}
