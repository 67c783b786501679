/*
 * Holds SharedMessage entries in memory, appends them to outgoing reports and keeps the persistent
 * ones in the app file "ro_extmeta.dat" as FileStorage records. The constructor starts a thread
 * that loads the saved entries. entries and totalSize are changed under the static LOCK, which
 * SharedMessage.store also takes. After each appendTo, entries whose send mode is not
 * TO_EACH_MESSAGE are dropped and the file is rewritten.
 */
package com.tm.db;

import android.content.Context;
import android.text.TextUtils;

import com.tm.config.CoreMediator;
import com.tm.flags.FeatureFlags;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SharePointStore {
	static final Object LOCK = new Object();
	List<SharedMessage> entries = new ArrayList<SharedMessage>();
	/**
	 * Holds the sum of size() over all entries, kept in step on every add and removal;
	 * checkCapacity compares against it.
	 */
	int totalSize = 0;
	boolean enabled = false;
	private Context context;

	public SharePointStore() {
		context = CoreMediator.instance.context;

		// Without capabilities the store stays disabled, and SharedMessage.store then adds
		// nothing.
		if (CoreMediator.getCapabilities() != null) {
			enabled = FeatureFlags.isExtData();
		}

		// Loads the persisted entries in the background.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				try {
					byte[] data = FileStorage.readAppFile("ro_extmeta.dat");

					if (data != null && data.length > 0) {
						HashMap<String, ByteArrayOutputStream> values = FileStorage.readEntries(data);

						if (values != null) {
							for (Map.Entry<String, ByteArrayOutputStream> entry : values.entrySet()) {
								try {
									SharedMessage message = new SharedMessage();
									message.persistence = SharedMessage.Persistence.PERSISTENT;
									message.key = entry.getKey();
									byte[] data2 = entry.getValue().toByteArray();
									// The first byte is the SendMode ordinal written by
									// persistEntry and the rest is the value. An empty record or
									// an unknown ordinal throws, and only that entry is skipped.
									byte b = data2[0];
									message.sendMode = SharedMessage.SendMode.values()[b];
									byte[] b2 = new byte[data2.length - 1];
									System.arraycopy(data2, 1, b2, 0, b2.length);
									message.value = new String(b2);
									synchronized (LOCK) {
										entries.add(message);
										totalSize += message.size();
									}
								} catch (Exception e) {
									CoreMediator.reportException(e);
								}
							}
						}
					}
				} catch (Exception e) {
					CoreMediator.reportException(e);
				}
			}
		}).start();
	}

	/**
	 * Called with LOCK held. Keeps only TO_EACH_MESSAGE entries, whatever their persistence, so
	 * ONLY_ONCE entries are sent once. The file is deleted and then rewritten from the kept
	 * persistent entries.
	 */
	private void clearNonPersistent() {
		if (entries.isEmpty()) {
			return;
		}
		List<SharedMessage> s = new ArrayList<SharedMessage>();
		int size = 0;
		for (SharedMessage message : entries) {
			if (message.sendMode == SharedMessage.SendMode.TO_EACH_MESSAGE) {
				s.add(message);
				size += message.size();
			}
		}
		deleteStoredFile();
		entries.clear();
		totalSize = 0;
		if (!s.isEmpty()) {
			entries = s;
			totalSize = size;
			saveAll();
		}
	}

	private void deleteStoredFile() {
		context.deleteFile("ro_extmeta.dat");
	}

	/**
	 * For example, one entry with key "k" and value "ab" gives MPSH{v{1}k{YWI=}}, and an empty
	 * list gives an empty string.
	 */
	private String serializeEntries() {
		if (!entries.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append("MPSH{");
			builder.append("v{1}");
			for (SharedMessage message : entries) {
				builder.append(message.serialize());
			}
			builder.append("}");
			return builder.toString();
		}
		return "";
	}

	final void addEntry(SharedMessage entry) {
		synchronized (LOCK) {
			entries.add(entry);
			totalSize += entry.size();
		}
	}

	final boolean checkCapacity(int size) throws Exception {
		// Totals up to 20,000 characters are allowed. With totalSize at 19,990, a size of 10
		// passes and a size of 11 throws.
		if (size + totalSize > 20000) {
			throw new Exception("Maximum sharepoint capacity reached.");
		}
		return true;
	}

	final void saveAll() {
		// Rewrites the whole file: it deletes the file, then appends one record per persistent
		// entry.
		deleteStoredFile();
		for (SharedMessage message : entries) {
			if (message.persistence == SharedMessage.Persistence.PERSISTENT) {
				persistEntry(message);
			}
		}
	}

	// The stored value starts with the send mode ordinal, followed by the value bytes.
	static void persistEntry(SharedMessage message) {
		byte[] tag = message.key.getBytes();
		byte[] value = message.value.getBytes();
		byte sendMode = (byte) message.sendMode.ordinal();
		byte[] d = new byte[1 + value.length];
		d[0] = sendMode;
		System.arraycopy(value, 0, d, 1, value.length);
		byte[] result = FileStorage.encodeEntry(tag, d);

		if (result != null) {
			FileStorage.writeAppFile(result, "ro_extmeta.dat");
		}
	}

	final SharedMessage findByTag(String tag) {
		synchronized (LOCK) {
			for (SharedMessage message : entries) {
				if (message.key.equals(tag)) {
					return message;
				}
			}
		}
		return null;
	}

	public final void appendTo(StringBuilder builder) {
		synchronized (LOCK) {
			if (builder == null) {
				return;
			}
			String serializedEntries = serializeEntries();
			if (!TextUtils.isEmpty(serializedEntries)) {
				builder.append(serializedEntries);
			}
			clearNonPersistent();
		}
	}
}
