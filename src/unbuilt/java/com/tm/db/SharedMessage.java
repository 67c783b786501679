/*
 * A key-value entry that store() adds to the shared SharePointStore held by CoreMediator.instance,
 * creating that store on first use. store marks the entry persistent and does nothing when the
 * store is disabled. It throws when the capacity check fails.
 */
package com.tm.db;

import android.util.Base64;

import com.tm.config.CoreMediator;

public final class SharedMessage {

	public enum SendMode {
		ONLY_ONCE, TO_EACH_MESSAGE
	}

	public enum Persistence {
		NON_PERSISTENT, PERSISTENT
	}

	public String key = "";
	public String value = "";
	public SendMode sendMode = SendMode.ONLY_ONCE;
	public Persistence persistence = Persistence.NON_PERSISTENT;

	public final void store() throws Exception {
		persistence = Persistence.PERSISTENT;
		CoreMediator instance = CoreMediator.instance;
		if (instance.metadataWriter == null) {
			instance.metadataWriter = new SharePointStore();
		}
		SharePointStore store = instance.metadataWriter;
		if (store == null || !store.enabled) {
			return;
		}
		synchronized (SharePointStore.LOCK) {
			SharedMessage current = store.findByTag(key);
			if (current != null) {
				// Replace the existing entry with the same key.
				int newSpace = Math.max(size() - current.size(), 0);
				// Only growth is checked. An old size of 30 and a new size of 25 give 0, so the
				// replacement passes unless the store is already over its limit.
				if (store.checkCapacity(newSpace)) {
					synchronized (SharePointStore.LOCK) {
						synchronized (SharePointStore.LOCK) {
							SharedMessage tag2 = store.findByTag(current.key);
							if (tag2 != null) {
								store.entries.remove(tag2);
								store.totalSize -= tag2.size();
							}
						}
						store.addEntry(this);
						store.saveAll();
					}
				}
			} else if (store.checkCapacity(size())) {
				store.addEntry(this);
				if (persistence == Persistence.PERSISTENT) {
					SharePointStore.persistEntry(this);
				}
			}
		}
	}

	public final int size() {
		// Counts characters, not encoded bytes.
		return key.length() + value.length();
	}

	public final String serialize() {
		// The key is written as is; only the value is Base64 encoded.
		return key + "{" + Base64.encodeToString(value.getBytes(), Base64.NO_WRAP) + "}";
	}
}
