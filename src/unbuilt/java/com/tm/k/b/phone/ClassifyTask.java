/*
 * Classifies the numbers of call log entries in the background and then stores a report of them.
 * doInBackground classifies each entry that is not yet classified through PhoneClassifier and
 * writes the resulting codes into the entry. onPostExecute passes the same map to the CallLogCache
 * given to the constructor and stores the text it produces as a tag.
 */
package com.tm.k.b.phone;

import android.os.AsyncTask;

import com.tm.config.CoreMediator;
import com.tm.calllog.CallLogCache;
import com.tm.calllog.CallLogEntry;

import java.util.HashMap;
import java.util.Iterator;

public final class ClassifyTask extends AsyncTask {

	private final String tag = "RO.PHONENUMBER.CLASSIFIER.AsyncTask";
	private final CallLogCache reporter;

	public ClassifyTask(CallLogCache rptr) {
		this.reporter = rptr;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfParams) {
		CallLogEntry cle;

		// Only the first element of the parameter array is read. A null array or a null first map
		// returns null, and onPostExecute ignores that.
		HashMap<Long, CallLogEntry>[] calls = (HashMap<Long, CallLogEntry>[]) paramArrayOfParams;
		if (calls != null && calls[0] != null) {
			for (Iterator itr = calls[0].values()
					.iterator(); itr.hasNext();) {
				cle = (CallLogEntry) itr.next();
				if (cle != null) {

					new StringBuilder("Is CLE classified? ").append(cle.hasCallInfo());

					// Entries that already have call info are left unchanged but stay in the
					// returned map. cle.simOperator, upper-cased, is what classifyNumber receives
					// as its region.
					if (!cle.hasCallInfo() && cle.fullNumber != null && cle.simOperator != null && cle.simCountry != null) {
						new PhoneClassifier();
						String fullN = cle.fullNumber;

						String fullR = cle.simOperator.toUpperCase();
						String normalizedNumber = PhoneClassifier.normalizeDigits(fullN);

						PhoneNumberInfo pniObj = null;
						// classifyNumber reads the first two characters without checks. Shorter
						// numbers get a default PhoneNumberInfo, which stores codes -1 and an
						// empty destination code.
						if (normalizedNumber != null && normalizedNumber.length() >= 2) {

							pniObj = PhoneClassifier.classifyNumber(normalizedNumber, fullR);
						} else {
							pniObj = new PhoneNumberInfo();
						}

						cle.callNumberIsNational = pniObj.formatType.code;
						cle.callNumberType = pniObj.lineType.code;
						cle.nationalDestinationCode = pniObj.formattedNumber;
					}
				}
			}
			return calls[0];
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object calls) {

		HashMap<Long, CallLogEntry> entries = (HashMap<Long, CallLogEntry>) calls;

		if (entries != null && !entries.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			reporter.appendTo(sb, entries);
			CoreMediator.tagStore.putTag("CaTv2", sb.toString());
		}
	}
}
