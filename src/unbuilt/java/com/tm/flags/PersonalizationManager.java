/*
 * Keeps the list of personalization states, stores it in the app preferences as a ciphered,
 * Base64-encoded JSON array, and reports each change to the server. addState and setState change a
 * state and call submitMeasurement, which sends a request whose type follows the state's toggle
 * and whose description carries the cell trace text. When the server answers, a disabled state is
 * removed, the list is saved again, and the listener is told whether personalization stopped,
 * started or was updated. The list starts empty, so loadStates must run before it reflects what
 * was saved.
 */
package com.tm.flags;

import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.db.ByteCodec;
import com.tm.db.LogUtil;
import com.tm.db.SdkLog.DebugLog;
import com.tm.message.HttpSender;
import com.tm.message.MessageListener;
import com.tm.message.MessageResult;
import com.tm.message.RequestConfig;
import com.tm.prefs.AppPrefs;
import com.ixvoza.netperform.NetPerformStateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizationManager {

	/**
	 * Turning personalization off maps to an ANONYMISATION_ON request, turning it on maps to
	 * ANONYMISATION_OFF, and UPDATED maps to the update request type.
	 */
	private static RequestConfig.RequestType toAnonymisationMode(PersonalizationState.ToggleState state) {
		RequestConfig.RequestType mode;
		switch (state) {

			case OFF_MANUAL:
			case OFF_REMOTE:
				mode = RequestConfig.RequestType.ANONYMISATION_ON;
				break;
			case ON:
				mode = RequestConfig.RequestType.ANONYMISATION_OFF;
				break;
			case UPDATED:
				mode = RequestConfig.RequestType.ANONYMISATION_UPDATE;
				break;
			default:
				mode = RequestConfig.RequestType.ANONYMISATION_OFF;
				break;
		}

		return mode;
	}

	public static boolean isTestTimestamp(long stateTimestamp) {
		return stateTimestamp == 1992022801L || stateTimestamp == 1992022802L;
	}

	/**
	 * Serialises every state to JSON, ciphers the bytes in place, and stores them as Base64
	 * without line breaks; loadStates applies the same cipher call with the same key to read them
	 * back.
	 */
	private void persist() {
		try {
			JSONArray aP = new JSONArray();
			for (PersonalizationState aState : states) {
				aP.put(aState.toJson());
			}
			byte[] raw = aP.toString().getBytes();
			ByteCodec.cipherRange(raw, 0, raw.length, -8526607216885045059L);
			AppPrefs.setAnonModes(Base64.encodeToString(raw, Base64.NO_WRAP));
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * Removes every state of the given type, not only the first.
	 */
	private void removeState(PersonalizationState.StateType pty) {
		Iterator<PersonalizationState> iter = states.iterator();
		while (iter.hasNext()) {
			PersonalizationState state = iter.next();
			if (state.type == pty) {
				iter.remove();
			}
		}
	}

	public final List<PersonalizationState> states = new ArrayList<PersonalizationState>();

	/**
	 * Returns the first state of the type, or null when none is held.
	 */
	public final PersonalizationState findState(PersonalizationState.StateType type) {
		PersonalizationState result = null;
		for (PersonalizationState state : states) {
			if (state.type == type) {
				result = state;
				break;
			}
		}
		return result;
	}

	public final void loadStates() {
		// An absent or empty stored value leaves the list as it is; otherwise the list is cleared
		// and refilled, skipping entries StateFactory cannot build.
		try {
			String encodedModes = AppPrefs.getAnonModes();
			final boolean encodedExists = encodedModes != null && encodedModes.length() != 0;

			if (!encodedExists) {
				return;
			}

			byte[] by = Base64.decode(encodedModes.getBytes(), Base64.NO_WRAP);
			ByteCodec.cipherRange(by, 0, by.length, -8526607216885045059L);
			String blob = new String(by);
			JSONArray blobA = new JSONArray(blob);
			// A failure before this clear leaves the list unchanged; a failure while reading items
			// leaves it holding the items read so far.
			states.clear();
			if (blobA.length() > 0) {
				for (int i = 0; i < blobA.length(); i++) {
					final JSONObject anItem = blobA.getJSONObject(i);
					PersonalizationState aState = StateFactory.createFromJson(anItem);
					if (aState != null) {
						states.add(aState);
					}
				}

			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}

	}

	public final void setState(PersonalizationState.StateType type, PersonalizationState.ToggleState cmd, boolean res, NetPerformStateListener netPerformStateListener) {
		// Does nothing when no state of the type exists. Otherwise the state is changed only in
		// memory and submitted, and the list is saved only once the server answers.
		PersonalizationState state = findState(type);
		if (state != null) {
			state.state = cmd;
			state.resEnabled = res;
			submitMeasurement(state, netPerformStateListener);
		}

	}

	public final void addState(PersonalizationState state, NetPerformStateListener netPerformStateListener) {
		// Ignored when a state of the same type is already held; a new state is saved before it is
		// sent.
		if (!hasState(state.type)) {
			removeState(state.type);
			states.add(state);
			persist();
			submitMeasurement(state, netPerformStateListener);
		}
	}

	public final void appendDetails(StringBuilder stringBuilder) {
		// With no states it writes the OFF_MANUAL ordinal as the state, giving dAM{state{0}};
		// otherwise each state's description follows "e" and its index.
		stringBuilder.append("dAM{");
		if (!states.isEmpty()) {
			for (int i = 0; i < states.size(); i++) {
				stringBuilder.append("e");
				stringBuilder.append(i);
				stringBuilder.append(states.get(i).describe());
			}
		} else {
			stringBuilder.append("state{");
			stringBuilder.append(PersonalizationState.ToggleState.OFF_MANUAL.ordinal());
			stringBuilder.append("}");
		}
		stringBuilder.append("}");
	}

	public final boolean hasState(PersonalizationState.StateType type) {
		return findState(type) != null;
	}

	public final void submitMeasurement(final PersonalizationState state, final NetPerformStateListener netPerformStateListener) {
		MessageListener listener = new MessageListener() {

			@Override
			public void onSent(long sessionId) {
				LogUtil.getTag(PersonalizationManager.class);
			}

			@Override
			public void onRetry(long sessionId) {
				LogUtil.getTag(PersonalizationManager.class);
			}

			@Override
			public void onReceived(MessageResult messageResult) {
				LogUtil.getTag(PersonalizationManager.class);

				// The session id is cleared once the server has answered.
				if (state.sessionId != null && state.sessionId.length() > 0) {
					state.sessionId = "";
				}

				// a disabled state is dropped once the server confirmed it
				if ((state.state == PersonalizationState.ToggleState.OFF_REMOTE) || (state.state == PersonalizationState.ToggleState.OFF_MANUAL)) {
					// When the res flag was set, the stored random ids are cleared as well.
					if (state.resEnabled) {
						AppPrefs.clearRandomIds();
					}

					removeState(state.type);
				}
				persist();
				if (netPerformStateListener != null) {
					switch (state.state) {
						case OFF_MANUAL:
						case OFF_REMOTE:
							DebugLog.log(DebugLog.LogCategory.LIFECYCLE, "Personalization disabled");
							netPerformStateListener.onPersonalizedStopped();
							break;
						case ON:
							DebugLog.log(DebugLog.LogCategory.LIFECYCLE, "Personalization enabled");
							netPerformStateListener.onPersonalizedStarted();
							break;
						case UPDATED:
							DebugLog.log(DebugLog.LogCategory.LIFECYCLE, "Personalization updated");
							netPerformStateListener.onPersonalizationUpdated();
							break;
					}

				}
			}

			@Override
			public void onError(MessageResult messageResult) {
				LogUtil.getTag(PersonalizationManager.class);
			}

			@Override
			public void onComplete(MessageResult messageResult) {
				LogUtil.getTag(PersonalizationManager.class);
			}
		};

		// The request description is the worker's cell trace text, or empty when there is no
		// worker.
		StringBuilder sb = new StringBuilder(50000);
		final TraceManager worker = CoreMediator.getWorker();
		if (worker != null) {
			worker.appendCellTrace(sb);
		}

		RequestConfig req = new RequestConfig(listener);

		req.type = toAnonymisationMode(state.state);
		req.description = sb.toString();
		req.active = true;
		req.requestCode = 102;
		HttpSender.send(req);
	}
}
