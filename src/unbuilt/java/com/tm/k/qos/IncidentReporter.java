/*
 * Keeps incident tickets in a static list backed by TrafficDatabase, and sends each one once the
 * device is back near the place where it was recorded. The constructor replaces the list with the
 * tickets loaded from the store. checkIncidents prunes tickets older than one day. For each
 * remaining ticket it then compares the best current location with the ticket's position, and a
 * matching ticket goes to sendIncident, which saves the list and posts the cell trace followed by
 * a ticket block over HTTP.
 */
package com.tm.k.qos;

import android.location.Location;

import com.tm.config.CoreMediator;
import com.tm.config.ListenerRegistry;
import com.tm.config.TraceManager;
import com.tm.db.TrafficDatabase;
import com.tm.device.LocationUtil;
import com.tm.device.SystemInfo;
import com.tm.message.HttpSender;
import com.tm.message.RequestConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IncidentReporter {
	public static List<DeviceSnapshot> pendingIncidents;
	public TrafficDatabase store;

	public IncidentReporter(TrafficDatabase database) {
		store = database;
		// The list is static, so building a second reporter discards the tickets the first one
		// held in memory.
		IncidentReporter.pendingIncidents = new ArrayList<>();
		store.loadFeedbackTickets(IncidentReporter.pendingIncidents);
	}

	private void sendIncident(DeviceSnapshot wrap) {
		// Saving first stores the reported flag that checkIncidents set just before the call, so
		// the ticket is not sent again after a reload.
		store.replaceFeedbackTickets(pendingIncidents);
		final StringBuilder ticket = new StringBuilder();
		ticket.append("IncidentTicket{");
		ticket.append("ticket_id{").append(wrap.snapshotId).append("}");
		ticket.append("resolved{").append(SystemInfo.getPrimaryCounter()).append("}");
		ticket.append("}");
		StringBuilder trace = new StringBuilder(50000);
		TraceManager worker = CoreMediator.getWorker();
		if (worker != null) {
			worker.appendCellTrace(trace);
		}
		// The ticket block follows the cell trace, for example
		// IncidentTicket{ticket_id{abc#123}resolved{456}}.
		trace.append(ticket);
		RequestConfig request = new RequestConfig().incidents();
		request.description = trace.toString();
		request.subCode = 1;
		HttpSender.send(request);
		ticket.setLength(0);
	}

	/**
	 * Drops tickets older than a day and reports the pending ones with the given
	 * request id once the device is within 1 km of their position.
	 */
	public final void checkIncidents(int requestId) {
		long cutoff;
		Iterator iterator;
		try {
			// 86400000 ms is one day, and tickets with a timestamp at or after the cutoff are
			// kept.
			cutoff = SystemInfo.getPrimaryCounter() - 86400000L;
			ArrayList dropIncidents = new ArrayList();
			int i = IncidentReporter.pendingIncidents.size();
			iterator = IncidentReporter.pendingIncidents.iterator();
			while (true) {
				DeviceSnapshot innerSnapshot;
				if (!iterator.hasNext()) {
					break;
				}

				if ((innerSnapshot = (DeviceSnapshot) iterator.next()).timestamp >= cutoff) {
					dropIncidents.add(innerSnapshot);
				}
			}

			// The list is replaced and saved only when something was removed: 5 tickets with 2
			// stale leave 3 stored, and with none stale nothing is written.
			if (i > ((List) dropIncidents).size()) {
				IncidentReporter.pendingIncidents = dropIncidents;
				store.replaceFeedbackTickets(IncidentReporter.pendingIncidents);
			}

			iterator = IncidentReporter.pendingIncidents.iterator();
			while (iterator.hasNext()) {
				DeviceSnapshot innerSnapshot = (DeviceSnapshot) iterator.next();
				boolean nearby;
				Location currentLocation = LocationUtil.getBestLocation();
				if (currentLocation == null) {
					nearby = false;
				} else {
					double snapshotLon;
					double currentLat;
					double snapshotLat;
					int currentLonMicro;
					double currentLon;
					int currentLatMicro;
					currentLat = currentLocation.getLatitude();
					currentLon = currentLocation.getLongitude();
					// Coordinates are truncated to whole micro-degrees, so 52.1234567 becomes
					// 52123456 and then 52.123456.
					currentLatMicro = (int) (currentLat * 1000000);
					currentLonMicro = (int) (currentLon * 1000000);
					snapshotLat = innerSnapshot.latitude;
					snapshotLon = innerSnapshot.longitude;
					int snapshotLatMicro = (int) (snapshotLat * 1000000);
					int snapshotLonMicro = (int) (snapshotLon * 1000000);
					float[] distance = new float[3];
					currentLat = (double) currentLatMicro;
					Double.isNaN(currentLat);
					currentLat /= 1000000;
					currentLon = (double) currentLonMicro;
					Double.isNaN(currentLon);
					currentLon /= 1000000;
					snapshotLat = (double) snapshotLatMicro;
					Double.isNaN(snapshotLat);
					snapshotLat /= 1000000;
					snapshotLon = (double) snapshotLonMicro;
					Double.isNaN(snapshotLon);
					Location.distanceBetween(currentLat, currentLon, snapshotLat, snapshotLon / 1000000, distance);
					// distanceBetween puts the distance in metres into element 0, and anything
					// under 1000 counts as nearby.
					nearby = (int) distance[0] < 1000 ? true : false;
				}

				// A ticket is sent only when it has the given request id, has not been reported
				// yet and is nearby.
				if ((innerSnapshot.requestId == requestId) && (innerSnapshot.reported == 0) && (nearby)) {
					innerSnapshot.reported = 1;
					this.sendIncident(innerSnapshot);
					ListenerRegistry.flushBacklog();
				}
			}
		} catch (Exception e) {
			// Any exception stops processing of the remaining tickets and is only reported.
			CoreMediator.reportException(e);
		}
	}
}
