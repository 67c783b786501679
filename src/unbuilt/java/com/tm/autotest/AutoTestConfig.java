/*
 * Holds one automatic-test schedule: its id, start time, duration in minutes, optional bounding
 * area, sequence flags and ordered list of AutoTask entries. A config is filled either from a JSON
 * object through parse or from a Base64 string through parseEncoded. encode writes it back to
 * Base64 JSON with the same keys, and describe gives a compact key{value} summary. The
 * constructors must create boundingArea before parse runs, because parse writes into that Box.
 */
package com.tm.autotest;

import android.text.TextUtils;
import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;
import com.tm.location.Box;
import com.tm.db.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutoTestConfig
{
	/**
	 * True when the tasks run as a sequence. The no-arg builder turns it on, while a plain
	 * constructor leaves it false until parse reads it.
	 */
	public boolean			queued					= false;
	boolean					wakeLockForSequence		= false;
	public List<AutoTask>	tasks					= new ArrayList<>();
	public boolean			autoStart;
	boolean					loggingEnabled			= false;
	public long				configId				= -1;
	public long				startTime				= 0;
	public long				duration				= 0;
	public Box				boundingArea			= null;
	private final int		configVersion			= 4;
	/**
	 * Set from SystemInfo.getPrimaryCounter at construction. parse replaces it only with a
	 * positive stored value.
	 */
	private long			initTimestamp			= 0;

	public static final class AutoTestConfigBuilder
	{

		public AutoTestConfig	config;

		/**
		 * Unlike new AutoTestConfig(), this starts with queued and wakeLockForSequence both true.
		 */
		public AutoTestConfigBuilder()
		{
			this.config = new AutoTestConfig();
			this.config.queued = true;
			this.config.wakeLockForSequence = true;
		}

		public AutoTestConfigBuilder(JSONObject jo)
		{
			this.config = new AutoTestConfig(jo);
		}
	}

	private void addTask(AutoTask task)
	{
		// reset keeps the list, but the null check keeps this working if the field was set to null
		// from outside.
		if (this.tasks == null)
		{
			this.tasks = new ArrayList<>();
		}
		tasks.add(task);
	}

	/**
	 * Clears only the tasks, the id and the queued flag. Times, bounding area, autoStart and the
	 * other flags keep their values.
	 */
	public final void reset()
	{
		if (!(tasks == null || tasks.isEmpty()))
		{
			tasks.clear();
		}
		configId = -1;
		queued = false;
	}

	private void parse(JSONObject jo) throws JSONException
	{
		// A missing id reads as 0 here, not as the -1 used by reset.
		configId = jo.optLong("core.auto.cfg.id");
		// A missing start or duration is stored as -1.
		startTime = jo.optLong("core.auto.cfg.start", -1);
		duration = jo.optLong("core.auto.cfg.dur", -1);
		// Any positive value enables autoStart. 0, a negative value or a missing key leaves it
		// off.
		autoStart = (jo.optInt("core.auto.cfg.autostart", 0) > 0);
		{
			long iits = jo.optLong("core.auto.cfg.intitts", -1);
			if (iits > 0)
			{
				this.initTimestamp = jo.optLong("core.auto.cfg.intitts", -1);
			}
		}
		Box selfBound = this.boundingArea;
		// The center and radius keys are stored in the minLat, minLon, maxLat and maxLon fields of
		// the Box. encode writes them back under the same keys, so the mapping round-trips.
		selfBound.minLat = jo.optDouble("core.auto.cfg.bound.latcenter", -1);
		selfBound.minLon = jo.optDouble("core.auto.cfg.bound.loncenter", -1);
		selfBound.maxLat = jo.optDouble("core.auto.cfg.bound.latradius", -1);
		selfBound.maxLon = jo.optDouble("core.auto.cfg.bound.lonradius", -1);
		// Only the exact value 1 turns these flags on. encode writes them as strings, and
		// org.json's optInt converts numeric strings, so they still read back as 1.
		this.queued = (jo.optInt("core.auto.cfg.seq.queued", 0) == 1);
		this.wakeLockForSequence = (jo.optInt("core.auto.cfg.seq.wl", 0) == 1);
		this.loggingEnabled = (jo.optInt("core.auto.cfg.log", 0) == 1);
		// Each global section is null when absent. Every task receives all three, whether present
		// or not.
		JSONObject speedTestGlobalConfig = jo.optJSONObject("core.auto.cfg.global.st");
		JSONObject callGlobalConfig = jo.optJSONObject("core.auto.cfg.global.call");
		JSONObject dataTransGlobalConfig = jo.optJSONObject("core.auto.cfg.global.data");
		jo.optJSONObject("core.auto.cfg.global.st");
		if (jo.has("core.auto.cfg.seq.tasks"))
		{
			// getJSONArray throws if the key holds something other than an array. Tasks already
			// added stay in the list when a later entry fails.
			JSONArray tasks = jo.getJSONArray("core.auto.cfg.seq.tasks");
			int i = 0;
			for (int len = tasks.length(); i < len; ++i)
			{
				AutoTask at = new AutoTask(tasks.getJSONObject(i), speedTestGlobalConfig,
					callGlobalConfig,
					dataTransGlobalConfig);
				addTask(at);
			}
		}
	}

	/**
	 * Base64 flag 2 is NO_WRAP. A bad Base64 or JSON input is reported and gives false, but fields
	 * parsed before the failure stay set.
	 */
	final boolean parseEncoded(String encodedConfigString)
	{
		boolean success;
		try
		{
			String confStr = new String(Base64.decode(encodedConfigString, 2));
			parse(new JSONObject(confStr));
			success = true;
		}
		catch (Exception e)
		{
			CoreMediator.reportException(e);
			success = false;
		}
		return success;
	}

	public AutoTestConfig()
	{
		initTimestamp = SystemInfo.getPrimaryCounter();
		boundingArea = new Box();
	}

	/**
	 * A JSONException is only reported. The config keeps the constructor defaults plus whatever
	 * was parsed before the error.
	 */
	public AutoTestConfig(JSONObject jo)
	{
		this();
		try
		{
			parse(jo);
		}
		catch (JSONException e)
		{
			CoreMediator.reportException(e);
		}
	}

	final boolean hasBoundingArea()
	{
		Box bound = this.boundingArea;
		return bound != null && bound.isComplete();
	}

	/**
	 * Builds one string of key{value} tokens: config fields first, then the area if complete, then
	 * one t<i>{...} block per task with its type code, ids, timing and any per-type settings. The
	 * version is written as the literal 4, matching configVersion.
	 */
	final String describe()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("v{");
		sb.append(4); // configVersion
		sb.append("}");
		sb.append("cits{");
		sb.append(DateUtil.formatDate(new Date(this.initTimestamp)));
		sb.append("}");
		sb.append("qe{");
		sb.append(this.queued ? "1" : "0");
		sb.append("}");
		sb.append("wl{");
		sb.append(this.wakeLockForSequence ? "1" : "0");
		sb.append("}");
		sb.append("log{");
		sb.append(this.loggingEnabled ? "1" : "0");
		sb.append("}");
		sb.append("id{");
		sb.append(this.configId);
		sb.append("}");
		sb.append("sts{");
		sb.append(DateUtil.formatDate(new Date(this.startTime)));
		sb.append("}");
		sb.append("dur{");
		sb.append(this.duration);
		sb.append("}");
		sb.append("as{");
		sb.append(this.autoStart ? "1" : "0");
		sb.append("}");
		if (this.hasBoundingArea())
		{
			Box ba = this.boundingArea;
			sb.append("ba{clat{" + ba.minLat + "}" +
				"clon{" + ba.minLon + "}" +
				"rlat{" + ba.maxLat + "}" +
				"rlon{" + ba.maxLon + "}" +
				"}");
		}
		if (!(this.tasks == null || this.tasks.isEmpty()))
		{
			for (int i = 0; i < this.tasks.size(); i++)
			{
				sb.append("t");
				sb.append(i);
				sb.append("{");
				AutoTask t = this.tasks.get(i);
				sb.append("tt{");
				sb.append(t.type.typeCode);
				sb.append("}");
				sb.append("ti{");
				sb.append(t.taskId);
				sb.append("}");
				sb.append("rnd{");
				sb.append(t.randomValue);
				sb.append("}");
				sb.append("ex{");
				sb.append(t.execPeriod);
				sb.append("}");
				sb.append("to{");
				sb.append(t.timeoutSeconds);
				sb.append("}");
				sb.append("wl{");
				sb.append(t.waitLimit ? "1" : "0");
				sb.append("}");
				if (t.speedTestConfig != null)
				{
					AutomaticBatteryConfig conf = t.speedTestConfig;
					sb.append("stCfg{");
					sb.append("bl{");
					sb.append(conf.getInt("core.st.auto.battlimit", -1));
					sb.append("}");
					sb.append("vUrl{");
					sb.append(conf.getVideoUrl());
					sb.append("}");
					sb.append("ulMin{");
					sb.append(conf.getUlEval());
					sb.append("}");
					sb.append("pingMin{");
					sb.append(conf.getPingEval());
					sb.append("}");
					sb.append("webMin{");
					sb.append(conf.getWebEval());
					sb.append("}");
					sb.append("videoMin{");
					sb.append(conf.getVideoEval());
					sb.append("}");
					sb.append("}");
				}
				if (t.callConfig != null)
				{
					CallConfig conf = t.callConfig;
					sb.append("callCfg{");
					sb.append("ct{");
					sb.append(conf.getCallType().ordinal());
					sb.append("}");
					sb.append("mute{");
					sb.append(conf.getBoolean("core.call.mute", false) ? 1 : 0);
					sb.append("}");
					sb.append("bl{");
					sb.append(conf.getInt("core.call.battlimit", -1));
					sb.append("}");
					// MO calls show one number with the MO duration. Every other call type shows
					// the MT numbers joined with '|' and the MT duration.
					if (conf.getCallType() == CallConfig.CallType.MO_CALL)
					{
						sb.append("dur{");
						sb.append(conf.getLong("core.call.mo.dur", 0L));
						sb.append("}");
						sb.append("msisdn{");
						sb.append(conf.getMoNumber());
						sb.append("}");
					}
					else
					{
						String mts = TextUtils.join("|", conf.getMtNumbers());
						sb.append("dur{");
						sb.append(conf.getLong("core.call.mt.dur", 0L));
						sb.append("}");
						sb.append("msisdn{");
						sb.append(mts);
						sb.append("}");
					}
					sb.append("}");
				}
				if (t.dataConfig != null)
					t.dataConfig.appendTo(sb);
				sb.append("}");
			}
		}
		return sb.toString();
	}

	/**
	 * duration is in minutes. For example, start 1000 and duration 2 give 1000 + 2 * 60000 =
	 * 121000. With the parsed default of -1, the result falls 60000 before startTime.
	 */
	final long getEndTimestamp()
	{
		return startTime + duration * 60000;
	}

	/**
	 * Returns the Base64 (NO_WRAP) of the JSON form, or "" if anything throws. The area is written
	 * only when complete. Tasks whose toJson returns null are dropped from the array.
	 */
	final String encode()
	{
		String result = "";
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("core.auto.cfg.id", configId);
			obj.put("core.auto.cfg.start", startTime);
			obj.put("core.auto.cfg.dur", duration);
			obj.put("core.auto.cfg.autostart", autoStart ? 1 : 0);
			obj.put("core.auto.cfg.intitts", initTimestamp);
			if (boundingArea != null && boundingArea.isComplete())
			{
				obj.put("core.auto.cfg.bound.latcenter", boundingArea.minLat);
				obj.put("core.auto.cfg.bound.loncenter", boundingArea.minLon);
				obj.put("core.auto.cfg.bound.latradius", boundingArea.maxLat);
				obj.put("core.auto.cfg.bound.lonradius", boundingArea.maxLon);
			}
			obj.put("core.auto.cfg.seq.queued", queued ? "1" : "0");
			obj.put("core.auto.cfg.seq.wl", wakeLockForSequence ? "1" : "0");
			obj.put("core.auto.cfg.log", loggingEnabled ? "1" : "0");
			if (!(tasks == null || tasks.isEmpty()))
			{
				JSONArray ja = new JSONArray();
				for (AutoTask task : tasks)
				{
					JSONObject tj = task.toJson();
					if (tj != null)
						ja.put(tj);
				}
				obj.put("core.auto.cfg.seq.tasks", ja);
			}
			result = Base64.encodeToString(obj.toString().getBytes(), 2);
		}
		catch (Exception e)
		{
			CoreMediator.reportException(e);
		}
		return result;
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("AutoTestConfig{");
		sb.append("queuedTaskExecution=");
		sb.append(queued);
		sb.append(", acquireFullWakelockForSequence=");
		sb.append(wakeLockForSequence);
		sb.append(", tasks=");
		sb.append(tasks);
		sb.append(", loggingEnabled=");
		sb.append(loggingEnabled);
		sb.append(", configId='");
		sb.append(configId);
		sb.append('\'');
		sb.append(", startTimestamp=");
		sb.append(startTime);
		sb.append(", duration=");
		sb.append(duration);
		sb.append(", autoStartTasks=");
		sb.append(autoStart);
		sb.append(", boundingArea=");
		sb.append(boundingArea);
		sb.append(", configVersion=");
		sb.append(configVersion);
		sb.append(", configId=");
		sb.append(configId);
		sb.append(", configInitTs=");
		sb.append(initTimestamp);
		sb.append('}');
		return sb.toString();
	}
}
