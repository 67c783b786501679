/*
 * Shows the first rater question, asking whether the user enjoys the app. The hosting activity
 * must implement EnjoyListener. The fragment holds it from onAttach to onDetach, and each button
 * forwards its answer to it as true or false.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.garlano.android.fragment.viewBinding
import com.tordato.countryradios.databinding.FragmentRaterEnjoyBinding

class EnjoyFragment : Fragment() {
    private var listener: EnjoyListener? = null
    private var binding: FragmentRaterEnjoyBinding by viewBinding()

    /**
     * The listener is null outside the attach–detach window, so a click that arrives then does
     * nothing.
     */
    fun onEnjoyYesClicked() = listener?.onEnjoyAnswer(true)
    fun onEnjoyNoClicked() = listener?.onEnjoyAnswer(false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement EnjoyListener throws at once, rather than
        // failing later on the first click.
        listener = context as? EnjoyListener ?: throw RuntimeException("Context must be of type EnjoyListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRaterEnjoyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // Releasing the listener means the fragment does not keep a finished activity reachable.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvRaterYes.setOnClickListener { onEnjoyYesClicked() }
        binding.tvRaterNo.setOnClickListener { onEnjoyNoClicked() }
    }

    interface EnjoyListener {
        fun onEnjoyAnswer(enjoyed: Boolean)
    }
}
