/*
 * Runs the system ping command against a host, collects its standard output and posts the parsed
 * result to a Handler. run starts the process, posts 302, waits for the process to exit, then
 * reads its whole output into a buffer. PingUtils.parsePingResult turns the text, host and any
 * error into a SpeedTestSample, which is tagged with the ping target and sent as message 304. stop
 * destroys the process and closes the streams.
 */
package com.tm.network.probe;

import android.os.Handler;

import com.tm.db.ByteCodec;
import com.tm.settings.SpeedTestConfig;
import com.tm.v.httpping.PingUtils;
import com.tm.v.query.SpeedTestSample;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Task for ICMP ping */
public final class PingTask extends ProbeTask {

	public enum PingTarget {
		ICMP_URL, ICMP_GATEWAY
	}

	private final String host;
	private final Handler handler;
	private boolean running = true;
	private Process process = null;
	private InputStream input = null;
	private ByteArrayOutputStream output = null;
	/**
	 * Replaced in the constructor by the configured ping parameters, which reach ping as one
	 * single argument.
	 */
	private String pingArgs = "-c 5"; // set default
	private PingTarget target;

	/**
	 * Constructor
	 *
	 * @param handler   upon completion the final result will be passed to this handler in a message
	 * @param host      web address to start pinging
	 * @param target    type of Ping target
	 * @param testParams object with test parameters
	 */
	public PingTask(Handler handler, String host, PingTarget target, SpeedTestConfig testParams) {
		this.handler = handler;
		this.host = host;
		this.target = target;
		this.pingArgs = testParams.getPingIcmpParams();
	}

	@Override
	public final void stop() {
		running = false;
		ByteCodec.closeQuietly(input);
		ByteCodec.closeQuietly(output);
		if (process != null) {
			process.destroy();
		}
	}

	@Override
	public final void run() {
		int errorCode = 0;
		String errorMessage = "";

		Thread currentThread = Thread.currentThread();

		while (!currentThread.isInterrupted() && running) {
			final Runtime runtime = Runtime.getRuntime();

			try {
				process = runtime.exec(new String[] {"ping", pingArgs, host});
			} catch (Exception e) {
				errorCode = 506;
				errorMessage = e.getMessage();
				running = false;
				break;
			}

			if (process != null) {

				try {
					handler.sendEmptyMessage(302);
					// Blocks until ping exits, so its output is read only after the run has
					// finished.
					process.waitFor();
				} catch (Exception e) {
					errorCode = 506;
					errorMessage = e.getMessage();
					running = false;
					break;
				}

				try {
					input = process.getInputStream();
				} catch (Exception e) {
					errorCode = 503;
					errorMessage = e.getMessage();
					running = false;
					break;
				}

				final byte[] readBuffer = new byte[1024];
				int bytesRead = 0;
				output = new ByteArrayOutputStream();

				// Reads until end of stream (-1). A read error leaves only this loop, and
				// running=false then ends the outer loop.
				while (bytesRead >= 0) {
					try {
						bytesRead = input.read(readBuffer);
						if (bytesRead > 0) {
							output.write(readBuffer, 0, bytesRead);
						}
					} catch (Exception e) {
						errorCode = 503;
						errorMessage = e.getMessage();
						running = false;
						break;
					}
				}
			} else {
				errorCode = 503;
				errorMessage = "Ping failed";
			}

			running = false;
		}
		String resultStr = null;
		if (output != null) {
			resultStr = output.toString();
		}
		// resultStr is null when exec failed before output was created; the error code and message
		// still go to the parser.
		final SpeedTestSample result = PingUtils.parsePingResult(resultStr, host, errorCode, errorMessage);

		if (result != null) {
			result.category = target;
		}
		// send result
		handler.obtainMessage(304, result).sendToTarget();
	}
}
