package com.ixvoza.netperform.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.flags.FeatureFlags;
import com.tm.task.TaskButtonAction;

import org.json.JSONObject;

/**
 * Carries either notification texts or a questionnaire payload. The notification getters return
 * "", null or false unless the type is NOTIFICATION, so stored values show through only for that
 * type.
 */
public class NetPerformEvent implements Parcelable
{
	/**
	 * True only when the string parses as a JSON object with a top-level "qnn" key. Any exception
	 * while parsing yields false instead of propagating.
	 */
	private static boolean isQuestionnaireJson(String questionnaire)
	{
		try
		{
			JSONObject questionnaireJson = new JSONObject(questionnaire);

			// return true if it contains a defining "qnn" node
			return questionnaireJson.has("qnn");

		} catch (Exception e)
		{
			// obviously not valid json
		}

		return false;
	}

	public enum Type
	{
		NOTIFICATION, QUESTIONNAIRE
	}

	private String notificationTickerText;
	private String notificationTitle;
	private String notificationSummary;
	private String eventContent;
	private Type type;
	private boolean notificationToneEnabled;
	private TaskButtonAction notificationActionDescription;

	public static final Parcelable.Creator<NetPerformEvent> CREATOR = new Parcelable.Creator<NetPerformEvent>()
	{
		@Override
		public NetPerformEvent createFromParcel(Parcel source)
		{
			return new NetPerformEvent(source);
		}

		@Override
		public NetPerformEvent[] newArray(int size)
		{
			return new NetPerformEvent[size];
		}

	};

	public NetPerformEvent()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side alone shifts
	 * and misreads every later field.
	 */
	public NetPerformEvent(Parcel in)
	{
		this.notificationTickerText = in.readString();
		this.notificationTitle = in.readString();
		this.notificationSummary = in.readString();
		this.eventContent = in.readString();
		// writeValue also carries a null type, so an event without a type survives a round trip as
		// null.
		this.type = (Type) in.readValue(Type.class.getClassLoader());
		// The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
		// as true.
		this.notificationToneEnabled = (in.readByte() != 0);
		this.notificationActionDescription = in.readParcelable(TaskButtonAction.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Once the event has been retrieved call this function in order to pass the attribute content back to NetPerform.
	 */
	public void sendEventToServer()
	{
		// handle only QUESTIONNAIREs with valid json inside
		if (!FeatureFlags.isExtData() || getType() != Type.QUESTIONNAIRE || !isQuestionnaireJson(this.eventContent))
		{
			// This is a silent no-op when the flag is off, the type is not QUESTIONNAIRE, or the
			// content has no "qnn" node. The caller gets no signal either way.
			return;
		}

		// forward questionnaire back as Base64
		StringBuilder b64Questionnaire = new StringBuilder().append("QuestionaireTickets{")
				.append(new String(Base64.encode(this.eventContent.getBytes(), Base64.NO_WRAP))).append("}");
		// The content bytes in the platform default charset are Base64-encoded without line breaks
		// and wrapped in "QuestionaireTickets{...}". For example, the bytes of "{}" encode to
		// "e30=", giving "QuestionaireTickets{e30=}".
		CoreMediator.instance.sendReport(b64Questionnaire);
	}

	/**
	 * Returns the event content of a Notification event
	 */
	public String getEventContent()
	{
		// Questionnaire content is never exposed here. A notification whose content was never set
		// still returns null.
		return this.type == Type.NOTIFICATION ? this.eventContent : "";
	}

	/**
	 * Returns the NotificationActionButton or null if no button has been defined. The provided NotificationActionButton is used by Notifications only.
	 * 
	 * @return NotificationActionButton or null if none
	 */
	public TaskButtonAction getNotificationActionDescription()
	{
		return this.type == Type.NOTIFICATION ? this.notificationActionDescription : null;
	}

	/**
	 * Returns the notification summary of a Notification event
	 */
	public String getNotificationSummary()
	{
		return this.type == Type.NOTIFICATION ? this.notificationSummary : "";
	}

	/**
	 * Returns the notification tickertext of a Notification event
	 */
	public String getNotificationTickerText()
	{
		return this.type == Type.NOTIFICATION ? this.notificationTickerText : "";
	}

	/**
	 * Returns the notification title of a Notification event
	 */
	public String getNotificationTitle()
	{
		return this.type == Type.NOTIFICATION ? this.notificationTitle : "";
	}

	/**
	 * Returns the type of event
	 */
	public Type getType()
	{
		// May be null when neither setType nor the parcel supplied one. Every type-gated getter
		// then returns its default.
		return this.type;
	}

	/**
	 * Checks if the notification tone is enabled
	 */
	public boolean isNotificationToneEnabled()
	{
		return this.type == Type.NOTIFICATION ? this.notificationToneEnabled : false;
	}

	/**
	 * Stores the event content. The event can be a Notification or Questionnaire.
	 * 
	 * @param value the event content
	 */
	public void setEventContent(String value)
	{
		this.eventContent = value;
	}

	/**
	 * Stores the NotificationActionButton
	 * 
	 * @param value the action description
	 */
	public void setNotificationActionDescription(TaskButtonAction value)
	{
		this.notificationActionDescription = value;
	}

	/**
	 * Stores the notification summary text
	 * 
	 * @param value the summary text
	 */
	public void setNotificationSummary(String value)
	{
		this.notificationSummary = value;
	}

	/**
	 * Stores the notification ticker text
	 * 
	 * @param value the ticker text
	 */
	public void setNotificationTickerText(String value)
	{
		this.notificationTickerText = value;
	}

	/**
	 * Stores the notification title
	 * 
	 * @param value the title
	 */
	public void setNotificationTitle(String value)
	{
		this.notificationTitle = value;
	}

	/**
	 * Stores the notification tone control
	 * 
	 * @param value whether the tone is enabled
	 */
	public void setNotificationToneEnabled(boolean value)
	{
		this.notificationToneEnabled = value;
	}

	/**
	 * Stores the type of event
	 * 
	 * @param value the event type
	 */
	public void setType(Type value)
	{
		this.type = value;
	}

	/**
	 * Field order must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.notificationTickerText);
		dest.writeString(this.notificationTitle);
		dest.writeString(this.notificationSummary);
		dest.writeString(this.eventContent);
		dest.writeValue(this.type);
		dest.writeByte((byte) (this.notificationToneEnabled ? 1 : 0));
		dest.writeParcelable(this.notificationActionDescription, flags);
	}

}
