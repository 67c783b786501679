package com.tm.network.probe;

import android.os.Handler;

import com.tm.db.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network task which connects to a UPNP router and retrieves the link
 * properties.
 * 
 */
public final class UpnpLinkPropertiesTask extends NetworkTask {
	
	private boolean running = true;
	private final Handler handler;
	private final String host;

	/**
	 * Creates a new UPNP traffic task
	 * 
	 * @param handler
	 *            the handler to be used as the callback
	 * 
	 * @param host
	 *            the UPNP host/IP to connect to
	 */
	public UpnpLinkPropertiesTask(Handler handler, String host) {
		this.handler = handler;
		this.host = host;
	}

	@Override
	public void cancel() {
		running = false;
	}

	@Override
	public void run() {
		final String prot = "POST /igdupnp/control/WANCommonIFC1 HTTP/1.1\r\n"
				+ "Host: "
				+ host
				+ ":49000\r\n"
				+ "Connection: close\r\n"
				+ "Content-Length: 250\r\n"
				+ "SOAPAction: urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1#GetCommonLinkProperties\r\n"
				+ "Content-Type: text/xml; charset=\"utf-8\"\r\n"
				+ "Accept: */*\r\n\r\n" + "<s:Envelope s:encodingStyle=\""
				+ "http://schemas.xmlsoap.org/soap/encoding/\" "
				+ "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<s:Body><u:GetCommonLinkProperties xmlns:u=\""
				+ "urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1\"/></s:Body></s:Envelope>\r\n";

		final ByteArrayOutputStream res = new ByteArrayOutputStream();
		// The loop runs at most once: success and IOException both clear running. A cancel()
		// before this point skips the request, and an empty string is still delivered.
		while (running) {
			Socket socket = new Socket();
			InputStream in = null;
			OutputStream out = null;
			try {
				// A read that waits more than 1000 ms throws an IOException, which ends the
				// attempt, so a silent peer cannot block this thread indefinitely.
				socket.setSoTimeout(1000);
				socket.connect(new InetSocketAddress(host, 49000), 1000);
				socket.setReceiveBufferSize(8192);
				socket.setKeepAlive(false);
				in = socket.getInputStream();
				out = socket.getOutputStream();
				out.write(prot.getBytes());
				out.flush();
				final byte[] buf = new byte[1024];
				// Because the request sends "Connection: close", the peer closes the stream when
				// done, and read then returns -1 to end the loop.
				for (int len = in.read(buf); len > 0; len = in.read(buf)) {
					res.write(buf, 0, len);
				}
				running = false;
			} catch (IOException e) {
				running = false;
			} finally {
				ByteCodec.closeQuietly(in);
				ByteCodec.closeQuietly(out);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		String lp = res.toString();
		ByteCodec.closeQuietly(res);

		// the raw SOAP response is handed to the callback
		handler.obtainMessage(99,
				lp).sendToTarget(); 
	}

}
