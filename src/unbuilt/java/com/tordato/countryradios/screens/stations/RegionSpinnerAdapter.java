/*
 * Shows RadioList entries in a spinner, inflating both the closed view and each drop-down row from
 * the single layout resource given to the constructor. The closed view shows the indicator arrow
 * and drops its start padding, while drop-down rows hide the arrow. Item ids are the RadioList
 * ids, so callers can look up and persist a selection by id.
 */
package com.tordato.countryradios.screens.stations;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlano.mytuner.dataprovider.db.objects.RadioList;
import com.tordato.countryradios.R;

public class RegionSpinnerAdapter extends ArrayAdapter<RadioList> {

	private final int mLayoutResource;

	public RegionSpinnerAdapter(Context context, int list) {
		super(context, list);
		mLayoutResource = list;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);

		// hide arrow
		final View indicator = view.findViewById(R.id.iv_indicator);
		indicator.setVisibility(View.GONE);

		// get entity item
		final RadioList item = getItem(position);

		// update text
		final TextView textView = (TextView) view.findViewById(R.id.tv_text);
		textView.setText(item.getName());

		return view;
	}

	@Override
	public long getItemId(int position) {
		// Checks the position against the count so that an empty adapter (position 0, count 0)
		// returns -1 instead of reading a missing item.
		if (position < getCount()) {
			final RadioList item = getItem(position);
			return item.getId();
		}

		Log.d(RegionSpinnerAdapter.class.toString(), "calling getItemId() with an empty adapter");
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);

		// show arrow indicating spinner
		final View indicator = view.findViewById(R.id.iv_indicator);
		indicator.setVisibility(View.VISIBLE);

		// get entity item
		final RadioList item = getItem(position);

		// update text
		final TextView textView = (TextView) view.findViewById(R.id.tv_text);
		textView.setText(item.getName());

		final int paddingEnd = view.getPaddingEnd();
		// Zeroes only the start padding and keeps the inflated top, end and bottom padding.
		view.setPaddingRelative(0, view.getPaddingTop(), paddingEnd, view.getPaddingBottom());

		return view;
	}
}
