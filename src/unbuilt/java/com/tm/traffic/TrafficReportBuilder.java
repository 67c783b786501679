/*
 * Writes one ConnectionAnalyzer's results into a StringBuilder as a pipe-separated e{} record.
 * Tagged blocks follow for signal age, cell info, Wi-Fi scan and state, network type, screen
 * state, score, and whether a busiest UID was found. It only reads the analyzer's fields, except
 * that writing the bitrates empties the analyzer's bitrate set.
 */
package com.tm.traffic;

import com.tm.db.AppProcessInfo;
import com.tm.db.DateUtil;
import com.tm.db.TrafficNames;
import com.tm.message.ReportBuilder;
import com.tm.device2.PlatformRegistry;
import com.tm.wifi.WifiTracker;

final class TrafficReportBuilder {
	private ConnectionAnalyzer analyzer;
	String tag;

	TrafficReportBuilder(ConnectionAnalyzer analyzer, String tag) {
		this.tag = tag;
		this.analyzer = analyzer;
	}

	final void appendTo(StringBuilder builder) {
		// Nothing is written before run() has set the first and last samples.
		if (analyzer.firstSample == null || analyzer.lastSample == null)
			return;

		builder.append("e{");
		builder.append(DateUtil.formatTimestamp(analyzer.firstSample.timestamp));
		builder.append("|");
		builder.append(analyzer.lastSample.timestamp - analyzer.firstSample.timestamp);
		builder.append("|");
		builder.append(String.valueOf(analyzer.rxKb));
		builder.append("|");
		builder.append(String.valueOf(analyzer.txKb));
		builder.append("|");
		builder.append(String.valueOf(analyzer.rxRate));
		builder.append("|");
		builder.append(String.valueOf(analyzer.txRate));
		builder.append("|");
		builder.append(analyzer.firstSample.connection);
		builder.append("|");
		builder.append(analyzer.firstSample.operator);
		builder.append("|");
		if (analyzer.firstSample.dataEnabled)
			builder.append("1");
		else
			builder.append("0");
		builder.append("|");
		builder.append(analyzer.firstSample.signal);
		builder.append("|");
		builder.append(analyzer.firstSample.roaming ? "1" : "0");

		// Without a busiest UID the same six fields are filled with Unknown, -1 and zeros, so the
		// record keeps a fixed field count.
		if (analyzer.hasBestUid()) {
			int uid = analyzer.bestUid.uid;
			builder.append("|");
			// The UID is resolved to a package name and then to a traffic name, which is escaped
			// for the report format.
			builder.append(ReportBuilder.escapeSpecialChars(TrafficNames.getTrafficName(PlatformRegistry.packages().getNameForUid(uid), uid)));
			builder.append("|");
			builder.append(AppProcessInfo.mapImportance(analyzer.bestUid.importance));
			builder.append("|");
			builder.append(analyzer.appRxKb);
			builder.append("|");
			builder.append(analyzer.appTxKb);
			builder.append("|");
			builder.append(analyzer.appRxRate);
			builder.append("|");
			builder.append(analyzer.appTxRate);
		} else {
			builder.append("|");
			builder.append("Unknown");
			builder.append("|");
			builder.append(-1);
			builder.append("|");
			builder.append(0);
			builder.append("|");
			builder.append(0);
			builder.append("|");
			builder.append(0);
			builder.append("|");
			builder.append(0);
		}
		Integer item;
		// pollLast yields rates from highest to lowest and removes them, so a second appendTo call
		// writes no rates. Rates of 0 or below are skipped.
		while (analyzer.bitrates != null && !analyzer.bitrates.isEmpty()) {
			item = analyzer.bitrates.pollLast();
			if (item == null)
				break;
			if (item > 0) {
				builder.append("|");
				builder.append(item);
			}
		}

		builder.append("}");

		if (analyzer.firstSample.cellInfo != null) {
			// Signal age is the sample timestamp minus the signal's timestamp, divided by 1000.
			// Example: 50000 - 47000 gives sigt{3}. Samples from BackgroundTrafficMonitor carry an
			// empty cellInfo and extra 0 when no signal was seen, so this block still runs then.
			long delta = analyzer.firstSample.timestamp - analyzer.firstSample.extra;

			if (delta != 0) {
				builder.append("sigt{");
				builder.append(delta / 1000L);
				builder.append("}");
			}

			builder.append(analyzer.firstSample.cellInfo);
		}

		WifiTracker wt = WifiTracker.getInstance();

		// Wi-Fi details are added only when a WifiTracker instance exists.
		if (wt != null) {
			builder.append(wt.buildScanDump());
			builder.append("ws{");
			builder.append(wt.getWifiState());
			builder.append("}");
		}

		builder.append("aud{");
		builder.append(analyzer.networkType);
		builder.append("}");

		builder.append("dis{");
		builder.append(analyzer.screenState);
		builder.append("}");

		builder.append("state{");
		builder.append(analyzer.score);
		builder.append("}");

		builder.append("hsa{");
		builder.append(analyzer.hasBestUid() ? "1" : "0");
		builder.append("}");
	}
}
