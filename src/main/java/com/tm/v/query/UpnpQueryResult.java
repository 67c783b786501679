/*
 * Parses a UPnP reply by fixed text markers into a server header, a device model, an error code
 * and description, a WAN access type, two bitrates and a link status. Each value is the trimmed
 * text between a start marker and the first end marker after it. The result is true when any start
 * marker is found, even if its value is not extracted. Bitrates are stored as given, without the
 * factor of 1000 that the HTTP parser applies. A number that fails to parse makes the method
 * report the exception and return false, but fields set before the failure keep their new values.
 */
package com.tm.v.query;

import android.net.wifi.WifiInfo;

import com.tm.config.CoreMediator;

public final class UpnpQueryResult extends StiadQueryResult
{
	private String wanAccessType = "";
	private String physicalLinkStatus = "";
	private String serverHeader = "";

	private int errorCode = -1;
	private String errorDescription = "";
	/**
	 * The initializer is evaluated once with errorCode at -1, so the flag starts false; only
	 * parseResponse updates it.
	 */
	private boolean hasErrorCode = errorCode != -1;

	public UpnpQueryResult(final WifiInfo info)
	{
		super( info );
		queryType = QueryType.UPNP_QUERY;
	}

	@Override
	public final boolean parseResponse(final String response)
	{
		this.response = response;
		boolean result = false;
		if( this.response != null && !this.response.isEmpty() )
		{
			try
			{
				int    idxTemp   = 0;
				int    idxTmpEnd = 0;
				String txTemp    = "";

				// extract server header
				idxTemp = this.response.indexOf("SERVER:");
				// The header value ends where the text "CONNECTION" begins, not at a line break.
				idxTmpEnd = this.response.indexOf("CONNECTION", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					// 7 is the length of "SERVER:".
					txTemp = this.response.substring(idxTemp + 7, idxTmpEnd).trim();
					serverHeader = txTemp;
				}
				result |= (idxTemp >= 0);

				// extract device model
				idxTemp = this.response.indexOf("UPnP/1.0");
				idxTmpEnd = this.response.indexOf("CONNECTION", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					// 8 is the length of "UPnP/1.0", so the model is the text between that token
					// and the following "CONNECTION".
					txTemp = this.response.substring(idxTemp + 8, idxTmpEnd).trim();
					deviceModel = txTemp;
				}
				result |= (idxTemp >= 0);

				// extract errorCode
				idxTemp = this.response.indexOf("<errorCode>");
				idxTmpEnd = this.response.indexOf("</errorCode>", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					txTemp = this.response.substring(idxTemp + 11, idxTmpEnd).trim();
					errorCode = Integer.parseInt(txTemp);
					// A negative code that parses successfully still leaves the flag false.
					hasErrorCode = errorCode >= 0;
				}
				result |= (idxTemp >= 0);

				// extract errorDescription
				idxTemp = this.response.indexOf("<errorDescription>");
				idxTmpEnd = this.response.indexOf("</errorDescription>", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					txTemp = this.response.substring(idxTemp + 18, idxTmpEnd).trim();
					errorDescription = txTemp;
				}
				result |= (idxTemp >= 0);

				// extract wanAccessType
				idxTemp = this.response.indexOf("<NewWANAccessType>");
				idxTmpEnd = this.response.indexOf("</NewWANAccessType>", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					txTemp = this.response.substring(idxTemp + 18, idxTmpEnd).trim();
					wanAccessType = txTemp;
				}
				result |= (idxTemp >= 0);

				// extract uplinkBitrate
				idxTemp = this.response.indexOf("<NewLayer1UpstreamMaxBitRate>");
				idxTmpEnd = this.response.indexOf("</NewLayer1UpstreamMaxBitRate>", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					// 29 is the length of the opening tag, so a body of
					// "<NewLayer1UpstreamMaxBitRate>1024000</NewLayer1UpstreamMaxBitRate>" gives
					// 1024000.
					txTemp = this.response.substring(idxTemp + 29, idxTmpEnd).trim();
					uplinkBitrate = Long.parseLong(txTemp);
				}
				result |= (idxTemp >= 0);

				// extract downlinkBitrate
				idxTemp = this.response.indexOf("<NewLayer1DownstreamMaxBitRate>");
				idxTmpEnd = this.response.indexOf("</NewLayer1DownstreamMaxBitRate>", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					// 31 is the length of the opening tag.
					txTemp = this.response.substring(idxTemp + 31, idxTmpEnd).trim();
					downlinkBitrate = Long.parseLong(txTemp);
				}
				result |= (idxTemp >= 0);

				// extract physicalLinkStatus
				idxTemp = this.response.indexOf("<NewPhysicalLinkStatus>");
				idxTmpEnd = this.response.indexOf("</NewPhysicalLinkStatus>", idxTemp);
				if (idxTmpEnd > idxTemp && idxTemp >= 0)
				{
					// 23 is the length of the opening tag.
					txTemp = this.response.substring(idxTemp + 23, idxTmpEnd).trim();
					physicalLinkStatus = txTemp;
				}
				result |= (idxTemp >= 0);
			}
			catch (Exception ex)
			{
				// The exception may come from Integer.parseInt or Long.parseLong.
				CoreMediator.reportException(ex);
				return false;
			}
		}
		return result;
	}

}
