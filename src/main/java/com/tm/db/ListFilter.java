/*
 * Keeps the events whose type appears in types, in input order, and returns an empty list when
 * events is null.
 */
package com.tm.db;

import com.tm.facetime.AppEvent;

import java.util.ArrayList;
import java.util.List;

public final class ListFilter {

	public static List<AppEvent> filterByTypes(List<AppEvent> events, List<AppEvent.EventType> types) {
		List<AppEvent> filtered 	= new ArrayList<>();

		if (events == null) {
			return filtered;
		}
		for (AppEvent event : events) {
			if (types.contains(event.type)) {
				filtered.add(event);
			}
		}

		return filtered;
	}
}
