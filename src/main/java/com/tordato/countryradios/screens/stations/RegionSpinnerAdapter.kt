package com.tordato.countryradios.screens.stations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.garlano.ituner.repositories.model.RegionData
import com.tordato.radios.gb.R

import timber.log.Timber

// Just like an ArrayAdapter, except that the `id` is the region's id, and is displayed filled with actual text
class RegionSpinnerAdapter(context: Context): ArrayAdapter<RegionData>(context, R.layout.v_best_spinner_item) {
    private val resource: Int = R.layout.v_best_spinner // the layout displayed when NOT dropped down
    private val itemResource: Int = R.layout.v_best_spinner_item // the layout actually displayed in dropdown (so basically it's one for each item)
    private val textViewId: Int = R.id.tv_text // id of each layout element that's a TextView

    init {
        setDropDownViewResource(itemResource)
    }

    /**
     * Dropdown rows are inflated from itemResource. The collapsed spinner uses resource through
     * getView.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(itemResource, parent, false)
        val textView = view.findViewById(textViewId) as TextView
        // The `!!` throws if position is outside 0 until count.
        textView.text = getItem(position)!!.name
        return view
    }

    /**
     * Item ids are region ids rather than positions. For an out-of-range position this logs and
     * returns -1 instead of throwing.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.id ?: let {
            Timber.d("calling ${::getItemId.name}() with invalid position=$position (size=$count)")
            -1L
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val textView = view.findViewById(textViewId) as TextView
        textView.text = getItem(position)!!.name
        return view
    }
}
