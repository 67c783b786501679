/*
 * Parses a router status page into the shared result fields. For each of three fixed labels it
 * finds the label, then the next "</p>" after it, and keeps the trimmed text in between: a model
 * string and two bitrates multiplied by 1000. The result is true when any label is present, even
 * if no value could be cut out. A parse error is reported and turns the result into false.
 */
package com.tm.v.query;

import android.net.wifi.WifiInfo;

import com.tm.config.CoreMediator;

public final class HttpQueryResult extends StiadQueryResult
{
	public HttpQueryResult(final WifiInfo wInfo)
	{
		super(wInfo);
		queryType = QueryType.HTTP_QUERY;
	}

	@Override
	public final boolean parseResponse(String response)
	{
		this.response = response;
		boolean result = false;
		if( response != null && response.length() > 0 )
		{
			try
			{
				int idxTemp = 0;
				// extract Model
				idxTemp = response.indexOf("IAD.1.EasyBox.1.HardwareVersion:");
				// When the label is missing, idxTemp is -1 and this search runs from the start of
				// the page, so the check below must also require idxTemp >= 0.
				int idxTempEnd = response.indexOf("</p>", idxTemp);
				if (idxTemp >= 0)
				{
					result = true;
				}
				if (idxTempEnd > idxTemp && idxTemp >= 0)
				{
					// 32 is the length of the label including its colon, so the value starts right
					// after it.
					String temp = response.substring(idxTemp + 32, idxTempEnd).trim();
					deviceModel = temp;
				}
				// extract Uplink Speed
				idxTemp = response.indexOf("IAD.1.DSLBandwidth.1.UpStream:");
				idxTempEnd = response.indexOf("</p>", idxTemp);
				if (idxTemp >= 0)
				{
					result = true;
				}
				if (idxTempEnd > idxTemp && idxTemp >= 0)
				{
					String temp = response.substring(idxTemp + 30, idxTempEnd).trim();
					// For example, "2048" is stored as 2048000, and text that is not a number
					// throws into the catch below.
					uplinkBitrate = Long.parseLong(temp) * 1000;
				}
				// extract Downlink Speed
				idxTemp = response.indexOf("IAD.1.DSLBandwidth.1.DownStream:");
				idxTempEnd = response.indexOf("</p>", idxTemp);
				if (idxTemp >= 0)
				{
					result = true;
				}
				if (idxTempEnd > idxTemp && idxTemp >= 0)
				{
					String temp = response.substring(idxTemp + 32, idxTempEnd).trim();
					downlinkBitrate = Long.parseLong(temp) * 1000;
				}
			}
			catch (Exception ex)
			{
				CoreMediator.reportException(ex);
				return false;
			}
		}
		return result;
	}

}
