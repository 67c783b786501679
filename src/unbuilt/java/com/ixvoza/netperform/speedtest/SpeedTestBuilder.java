package com.ixvoza.netperform.speedtest;

import android.content.Context;

import com.tm.settings.SpeedTestConfig;

/**
 * A builder class for {@link SpeedTest} object.
 * Use {@code SpeedTestBuilder} to configure a speedtest measurement.
 */
public class SpeedTestBuilder
{

	/* Our configuration values used to construct the instance */

	private final Context context;
	private final SpeedTestListener listener;
	private final SpeedTestConfig config;
	
	/**
	 * Constructs a builder with the specified {@link android.content.Context} and
	 * the {@link SpeedTestListener}.
	 *
	 * @param context  the application context
	 * @param listener speedtest listener
	 * @throws IllegalArgumentException if <code>context</code> or <code>listener</code> is null.
	 */
	public SpeedTestBuilder(Context context, SpeedTestListener listener) throws IllegalArgumentException
	{
		// Checked here so bad arguments fail early. build() repeats the checks.
		if (context == null) {
			throw new IllegalArgumentException("Parameter context must not be null.");
		}
		if (listener == null) {
			throw new IllegalArgumentException("Parameter listener must not be null.");
		}
		this.context = context;
		this.listener = listener;
		
		/* Load defaults */
		this.config = PerformanceTest.getDefaultConfig();
		// Every builder turns the video flag off.
		this.config.setVideoFlag(false);
	}

	/**
	 * Creates a new SpeedTest instance using the specified parameters.
	 *
	 * @return the new speedtest instance
	 * @throws NullPointerException if <code>context</code>, <code>listener</code> or the configuration is undefined
	 */
	public SpeedTest build() throws NullPointerException
	{
		if (this.context == null) {
			throw new NullPointerException("Invalid null object: 'context'.");
		}
		if (this.listener == null) {
			throw new NullPointerException("Invalid null object: 'listener'.");
		}
		if (this.config == null) {
			throw new NullPointerException("Invalid null object: 'stConfig'.");
		}
		// SpeedTest reads the task flags only in its constructor, so setters called after build()
		// don't change which tasks that instance runs.
		return new SpeedTest(this.context, this.listener, this.config);
	}

	/*
	 * Getter/Setter Section
	 */
	public ThroughputCalculationMethod getSpeedTestThroughputCalculationMethod()
	{
		// Defaults to method 1 when the setting is absent.
		return ThroughputCalculationMethod.fromInteger(config.getInt("tm.core.st.tput.method", 1));
	}
	
	public boolean isDownloadEnabled()
	{
		return config.getBoolean("tm.core.st.flag.dl", false);
	}
	
	public boolean isPingHttpEnabled()
	{
		return this.config.getBoolean("tm.core.st.flag.httping", false);
	}
	
	public boolean isPingIcmpEnabled()
	{
		return this.config.getBoolean("tm.core.st.flag.ping", false);
	}
	
	public boolean isUploadEnabled()
	{
		return this.config.getBoolean("tm.core.st.flag.ul", false);
	}
	
	public boolean isWebPageTestEnabled()
	{
		return this.config.getBoolean("tm.core.st.flag.web", false);
	}
	
	public void setDownloadEnabled(boolean download)
	{
		this.config.setDlFlag(download);
	}
	
	public void setPingHttpEnabled(boolean ping)
	{
		this.config.setHttpingFlag(ping);
	}
	
	public void setPingIcmpEnabled(boolean ping)
	{
		this.config.setPingFlag(ping);
	}
	
	public void setSpeedTestThroughputCalculationMethod(ThroughputCalculationMethod method)
	{
		this.config.setTputMethod(method.toInteger());
	}
	
	public void setUploadEnabled(boolean upload)
	{
		this.config.setUlFlag(upload);
	}
	
	public void setWebPageTestEnabled(boolean web)
	{
		// Both the web flag and the forced web flag are set to the same value.
		this.config.setWebFlag(web);
		this.config.setForcedWebFlag(web);
	}
}
