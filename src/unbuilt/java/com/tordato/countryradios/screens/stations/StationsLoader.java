package com.tordato.countryradios.screens.stations;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.RadioList;

import java.util.List;

/**
 * Loads the radios of one region list. A null list means no id, and the result is null.
 */
public final class StationsLoader extends AsyncTaskLoader {
	private Long mRadioListId;
	private List<NavigationEntityItem> mLastResult;

	public StationsLoader(Context context, RadioList radioList) {
		super(context);
		// Only the id is kept, and it is read when the loader is constructed.
		if (radioList != null) {
			mRadioListId = radioList.getId();
		}
	}

	@Override
	public Object loadInBackground() {
		mLastResult = mRadioListId != null ? (List<NavigationEntityItem>) (List)
				Radio.getAllForRadioList(MyApplication.getInstance().getDaoSession(), mRadioListId) : null;
		return mLastResult;
	}

	@Override
	public void onStartLoading() {
		// A null result is never cached, so each start queries again.
		if (mLastResult != null) {
			deliverResult(mLastResult);
		} else {
			forceLoad();
		}
	}
}
