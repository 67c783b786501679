/*
 * Reads the DNS server addresses of a connected network and writes them into a report field,
 * separated by "#".
 */
package com.tm.db;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.tm.config.CoreMediator;
import com.tm.message.ReportBuilder;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.ConnectivityProxy;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DnsUtil {

	public static List<InetAddress> getDnsServers() {
		if (Build.VERSION.SDK_INT < 21) {
			return Collections.emptyList();
		}
		try {
			ConnectivityProxy connectivityManager = PlatformRegistry.connectivity();
			Network[] networks = connectivityManager.getNetworks();
			// Returns the DNS list of the first network, in the proxy's order, that is connected
			// and has link properties. If no network qualifies, or a call throws (the exception is
			// reported), the list is empty.
			for (Network network : networks) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
				if (networkInfo != null && networkInfo.isConnected()) {
					LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
					if (linkProperties != null) {
						return linkProperties.getDnsServers();
					}
				}
			}
			return Collections.emptyList();
		} catch (Exception ex) {
			CoreMediator.reportException(ex);
		}
		return Collections.emptyList();
	}

	public static void appendDnsServers(StringBuilder data, Collection<InetAddress> dnsServers) {
		if (dnsServers == null || dnsServers.isEmpty()) {
			return;
		}
		StringBuilder dnsAsString = new StringBuilder(dnsServers.size() * 16);
		Iterator<InetAddress> serverIterator = dnsServers.iterator();
		if (serverIterator.hasNext()) {
			dnsAsString.append(ReportBuilder.escapeSpecialChars(serverIterator.next()
					.getHostAddress()));
			while (serverIterator.hasNext()) {
				dnsAsString.append("#");
				dnsAsString.append(ReportBuilder.escapeSpecialChars(serverIterator.next()
						.getHostAddress()));
			}
		}
		data.append("dnsIP{");
		data.append(dnsAsString.toString());
		data.append("}");
	}

}
