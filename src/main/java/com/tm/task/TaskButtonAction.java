/*
 * Holds a button action as a type plus a string argument, built either from a JSON object with the
 * keys "type" and "action" or rebuilt from a Parcel. writeToParcel and the Parcel constructor
 * handle the two fields in the same order, type first, so a round trip restores them.
 * ActionType.fromName matches the JSON text against each constant's value without regard to case,
 * so "URL" gives OPEN_URL, while null or unknown text gives NONE.
 */
package com.tm.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.tm.config.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskButtonAction implements Parcelable {
    public ActionType type = ActionType.NONE;
    public String action = "";

	TaskButtonAction(Parcel in) {
		type = (ActionType) in.readValue(ActionType.class.getClassLoader());
		action = in.readString();
	}

    TaskButtonAction(JSONObject o) {
        // A null object leaves the defaults in place: NONE and an empty action.
        if (o == null) {
            return;
        }
        try {
            type = o.has("type") ? ActionType.fromName(o.getString("type")) : ActionType.NONE;
            action = o.has("action") ? o.getString("action") : "";
        } catch (JSONException e) {
            // If a read throws, the exception is reported and any field not yet assigned keeps its
            // default.
            CoreMediator.reportException(e);
        }
    }

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TaskButtonAction> CREATOR = new Parcelable.Creator<TaskButtonAction>() {

		@Override
		public TaskButtonAction createFromParcel(Parcel source) {
			return new TaskButtonAction(source);
		}

		@Override
		public TaskButtonAction[] newArray(int size) {
			return new TaskButtonAction[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(type);
		dest.writeString(action);
	}

	public enum ActionType {

        OPEN_URL("url"),
        OPEN_APP("app"),
        SEND_MAIL("mail"),
        NONE("");

        private String value;

        ActionType(String value) {
            this.value = value;
        }

        public static ActionType fromName(String type) {
            if (type != null) {
                for (ActionType a : ActionType.values()) {
                    if (type.equalsIgnoreCase(a.value)) {
                        return a;
                    }
                }
            }
            return NONE;
        }

    }

}
