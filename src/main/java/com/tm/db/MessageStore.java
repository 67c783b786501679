/*
 * Keeps ConnectionInfo objects in a map keyed by their version name. The first object added for a
 * name is kept and later ones are ignored. Lookups by name return the stored object's device id or
 * details.
 */
package com.tm.db;

import com.tm.config.ConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageStore {

	private Map<String, ConnectionInfo> messages;

	public MessageStore() {
		messages = new HashMap<String, ConnectionInfo>();
	}

	public final String getHeader(String messageTag) {
		return messages.containsKey(messageTag) ? messages.get(messageTag).getDeviceId() : "";
	}

	public synchronized final List<ConnectionInfo> getAllMessages() {
		return new ArrayList<ConnectionInfo>(messages.values());
	}

	public synchronized final void addMessage(ConnectionInfo message) {
		// Throws NullPointerException when the object, its version name or its device id is null,
		// so every stored entry has both.
		if (message == null || message.getVersionName() == null || message.getDeviceId() == null) {
			throw new NullPointerException("Supplied message must be non-null and provide non-null tag and header!");
		}
		String tag = message.getVersionName();
		if (!messages.containsKey(tag)) {
			messages.put(tag, message);
		}
	}

	public final ConnectionInfo.Details getMessageInfo(String messageTag) {
		return messages.containsKey(messageTag) ? messages.get(messageTag).getDetails() : null;
	}
}
