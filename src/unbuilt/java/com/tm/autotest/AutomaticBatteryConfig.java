/*
 * Extends the speed-test configuration with one battery-limit setting under
 * core.st.auto.battlimit, which fromJson reads and toJson writes on top of what the parent
 * handles.
 */
package com.tm.autotest;

import com.tm.config.CoreMediator;
import com.tm.settings.SpeedTestConfig;

import org.json.JSONObject;

public final class AutomaticBatteryConfig extends SpeedTestConfig
{
	public AutomaticBatteryConfig()
	{
		super();
	}

	public AutomaticBatteryConfig(JSONObject src)
	{
		super();
		// fromJson is overridden below, so this constructor also loads the battery limit.
		fromJson(src);
	}

	private void setBatteryLimit(final int value)
	{
		putValue("core.st.auto.battlimit",value);
	}

	@Override
	public final String getTypeName()
	{
		return "automatic";
	}

	@Override
	public final void fromJson(final JSONObject jo)
	{
		super.fromJson(jo);

		final String battlimit = "core.st.auto.battlimit";

		if(jo.has(battlimit))
		{
			setBatteryLimit(jo.optInt(battlimit,-1));
		}

	}

	@Override
	public final JSONObject toJson()
	{
		final JSONObject tjo = super.toJson();

		if(tjo != null)
		{
			try
			{
				// Written as -1 when no limit was set.
				tjo.put("core.st.auto.battlimit",getInt("core.st.auto.battlimit",-1));
			}
			catch(Exception ex)
			{
				CoreMediator.reportException(ex);
			}
		}

		return tjo;
	}
}
