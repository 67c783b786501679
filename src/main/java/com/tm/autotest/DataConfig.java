/*
 * Holds the settings of an automatic data-transfer test as keyed values in the inherited property
 * bag. applyJson copies the recognised keys from a JSON object into the bag. toJson and appendTo
 * read them back out, so what applyJson writes is what the task later reads through getInt,
 * getTransferDelay and getRatSubtypes. The RAT exclusion list is stored as a string array, but in
 * JSON and in the appended text it travels as one pipe-joined string, which exclusionString builds
 * and applyJson splits.
 */
package com.tm.autotest;

import com.tm.config.CoreMediator;
import com.tm.db.PropertyBag;

import org.json.JSONObject;

public final class DataConfig extends PropertyBag
{
	private final static String[] emptyRatList = new String[0];
	private final static int defaultConnType = ConnectionType.ALL.code;

	/**
	 * Each code equals its constant's ordinal, so connectionType can index values() with the
	 * stored number and applyJson can store ordinal() in place of code.
	 */
	public enum ConnectionType
	{
		MOBILE(0),

		WIFI(1),

		ALL(2);

		final int code;

		ConnectionType(int code)
		{
			this.code = code;
		}
	}

	DataConfig()
	{
		super();
	}

	private ConnectionType connectionType()
	{
		// An unset key gives index 2, which is ALL.
		return ConnectionType.values()[getInt("core.auto.data.conn.type",defaultConnType)];
	}

	private String exclusionString()
	{
		String exclValue = "";
		// Joins the subtypes with '|': [3, 13] gives "3|13", and an empty list gives an empty
		// string.
		int[] rats = getRatSubtypes();

		if(rats.length > 0)
		{
			for(int i = 0; i < rats.length; i++)
			{
				if(i == 0)
				{
					exclValue += String.valueOf(rats[i]);
				}
				else
				{
					exclValue += "|" + String.valueOf(rats[i]);
				}
			}
		}

		return exclValue;
	}

	/**
	 * With nothing set this writes dataCfg{ct{2}cto{-1}sub{-1}fam{-1}del{-1}bl{-1}excl{}}, where
	 * -1 marks an unset number.
	 */
	public final void appendTo(final StringBuilder sb)
	{
		sb.append("dataCfg{ct{");
		sb.append(connectionType().code);
		sb.append("}");
		sb.append("cto{");
		sb.append(getInt("core.auto.data.timeout",-1));
		sb.append("}");
		sb.append("sub{");
		sb.append(getInt("core.auto.data.conn.rat.subtype",-1));
		sb.append("}");
		sb.append("fam{");
		sb.append(getInt("core.auto.data.conn.rat.familiy",-1));
		sb.append("}");
		sb.append("del{");
		sb.append(getTransferDelay());
		sb.append("}");
		sb.append("bl{");
		sb.append(getInt("core.data.battlimit",-1));
		sb.append("}");
		sb.append("excl{");
		sb.append(exclusionString());
		sb.append("}");
		sb.append("}");
	}

	public final void applyJson(final JSONObject src)
	{
		try
		{
			// Only keys present in src overwrite stored values; absent keys keep their previous
			// settings.
			if((src != null) && (src.length() > 0))
			{
				if(src.has("core.auto.data.conn.type"))
				{
					// Indexing values() rejects a number outside 0..2 by throwing. The catch below
					// reports it and skips the remaining keys, while the values already put stay.
					putValue("core.auto.data.conn.type",ConnectionType.values()[src.optInt("core.auto.data.conn.type",defaultConnType)].ordinal());
				}
				if(src.has("core.auto.data.timeout"))
				{
					putValue("core.auto.data.timeout",src.optInt("core.auto.data.timeout",-1));
				}
				if(src.has("core.auto.data.conn.rat.subtype"))
				{
					putValue("core.auto.data.conn.rat.subtype",src.optInt("core.auto.data.conn.rat.subtype",-1));
				}
				if(src.has("core.auto.data.conn.rat.familiy"))
				{
					putValue("core.auto.data.conn.rat.familiy",src.optInt("core.auto.data.conn.rat.familiy",-1));
				}
				if(src.has("core.auto.data.conn.trans.delay"))
				{
					putValue("core.auto.data.conn.trans.delay",src.optLong("core.auto.data.conn.trans.delay",-1));
				}
				if(src.has("core.data.battlimit"))
				{
					putValue("core.data.battlimit",src.optInt("core.data.battlimit",-1));
				}
				if(src.has("core.auto.data.rat.excl"))
				{
					String excl = src.optString("core.auto.data.rat.excl");

					if(excl.length() > 0)
					{
						// Splits on a regex-escaped pipe, so "3|13" gives "3" and "13". All tokens
						// are parsed to int before anything is stored, so one non-numeric token
						// leaves the old list in place.
						String[] ratTokens = excl.split("\\|");
						if(ratTokens.length > 0)
						{
							int[] rats = new int[ratTokens.length];

							for(int i = 0; i < ratTokens.length; i++)
							{
								rats[i] = Integer.valueOf(ratTokens[i]);
							}

							String[] arr = new String[rats.length];

							for(int i = 0; i<= arr.length-1; i++)
							{
								arr[i] = String.valueOf(rats[i]);
							}

							putValue("core.auto.data.rat.excl",arr);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			CoreMediator.reportException(ex);
		}
	}

	public final long getTransferDelay()
	{
		return getLong("core.auto.data.conn.trans.delay",-1);
	}

	public final int[] getRatSubtypes()
	{
		String[] array = getStringArray("core.auto.data.rat.excl",emptyRatList);
		int[] arr = new int[array.length];

		if(array.length > 0)
		{
			for(int i = 0; i<= arr.length-1; i++)
			{
				arr[i] = Integer.valueOf(array[i]);
			}
		}

		return arr;
	}

	final JSONObject toJson()
	{
		final JSONObject tjo = new JSONObject();

		try
		{
			tjo.put("core.auto.data.conn.type",connectionType().code);
			tjo.put("core.auto.data.timeout",getInt("core.auto.data.timeout",-1));
			tjo.put("core.auto.data.conn.rat.subtype",getInt("core.auto.data.conn.rat.subtype",-1));
			tjo.put("core.auto.data.conn.rat.familiy",getInt("core.auto.data.conn.rat.familiy",-1));
			tjo.put("core.auto.data.conn.trans.delay",getTransferDelay());
			tjo.put("core.data.battlimit",getInt("core.data.battlimit",-1));
			tjo.put("core.auto.data.rat.excl",exclusionString());
		}
		catch(Exception ex)
		{
			CoreMediator.reportException(ex);
		}

		return tjo;
	}
}
