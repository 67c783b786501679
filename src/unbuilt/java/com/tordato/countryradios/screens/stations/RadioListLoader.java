/*
 * Loads the radio lists returned by RadioList.getAllWithRadios from the app's DAO session on a
 * background thread. It keeps the last list it loaded so that a later start of the same instance
 * can hand it back without querying again.
 */
package com.tordato.countryradios.screens.stations;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.RadioList;

import java.util.List;

public final class RadioListLoader extends AsyncTaskLoader {
	private List<NavigationEntityItem> mLastResult;

	public RadioListLoader(Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		mLastResult = (List<NavigationEntityItem>) (List) RadioList.getAllWithRadios(MyApplication.getInstance().getDaoSession());
		return mLastResult;
	}

	@Override
	public void onStartLoading() {
		// A cached list is delivered as it is. Only an empty (null) cache forces a new database
		// query.
		if (mLastResult != null) {
			deliverResult(mLastResult);
		} else {
			forceLoad();
		}
	}
}
