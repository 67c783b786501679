/*
 * Sends one test message over a plain socket with SMTP commands and times it. Ping runs from just
 * after connecting to the first line the server sends after HELO. Total time runs from the same
 * start until a reply line containing "Ok" or the end of the stream. Commands are written back to
 * back without reading each reply. The thread calls task.emailThreadComplete at most once: with
 * error 0 on success or a code from 1 to 4 on failure, and not at all if cancelled is set when it
 * checks.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.emailtest;

import android.util.Base64;

import com.bralatro.mcc.api.scriptprocessor.parser.EmailTest;
import com.bralatro.mcc.api.tools.BralatroTools;
import com.bralatro.timesyncapi.SyncedTime;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;

public class EmailThread extends Thread {

	public EmailTestTask task;
	public Socket socket = null;
	public DataOutputStream output;
	public DataInputStream input;
	
	public boolean cancelled = false;

	/**
	 * Read by EmailTestTask.taskTimedOut on the main thread while this thread may still be
	 * running.
	 */
	public long pingTime = 0;
	public long totalTime = 0;
	/**
	 * Constructor.
	 * @param task
	 */
	public EmailThread(EmailTestTask task) {
		this.task = task;
	}

	public void cancel() {
		cancelled = true;
	}
	
	public long getPingTime() {
		return pingTime;
	}

	@Override
	public void run() {
		
		boolean fail = false;
		int errorCode = 0;

		String hostName = ((EmailTest)task.getTest()).getHostName();
		int port = ((EmailTest)task.getTest()).getPort();
		int size = ((EmailTest)task.getTest()).getEmailSize();
		String emailAddressFrom = ((EmailTest)task.getTest()).getEmailAddressFrom();
		String emailAddressTo = ((EmailTest)task.getTest()).getEmailAddressTo();
		boolean secure = ((EmailTest)task.getTest()).isSecure();

		try {

			cancelled = false;
			pingTime = -1;

			// One random 1024-byte block is reused for every chunk of the message body.
			byte[] bytes = new byte[1024];
			Random random = new Random();
			random.nextBytes(bytes);

			socket = new Socket(hostName, port);

			// The Socket constructor has already connected, so ping and total time leave out
			// connection setup.
			long startTime = SyncedTime.getTime();

			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());

			if (socket != null && socket.isConnected()) {

				output.writeBytes("HELO " + hostName +"\r\n");
				output.flush();

				long receiveTime = 0;

				//wait for reply
				BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
				if(reader.readLine() != null) {
					receiveTime = SyncedTime.getTime();
				}

				// readLine() returned null because the stream ended, so ping becomes the time
				// until that end.
				if (receiveTime == 0) {
					receiveTime = SyncedTime.getTime();
				}

				pingTime = receiveTime - startTime;
				BralatroTools.log(this.getClass().getName(),"Email ping time "+pingTime+"ms");

				// secure only adds AUTH LOGIN and its credential lines on this same socket.
				if(secure){
					output.writeBytes("AUTH LOGIN" + "\r\n");
					String username = ((EmailTest)task.getTest()).getUsername();
					output.writeBytes(BralatroTools.stringToBase64(username)+ "\r\n");
					String password = ((EmailTest)task.getTest()).getPassword();
					output.writeBytes(password+ "\r\n");  
				}

				//Send email
				output.writeBytes("MAIL FROM:<"+emailAddressFrom+">\r\n");
				output.writeBytes("RCPT TO:<"+emailAddressTo+">\r\n");
				output.writeBytes("DATA\r\n");
				output.writeBytes("From: Sender <"+emailAddressFrom+">\r\n");
				output.writeBytes("To:  Receiver <"+emailAddressTo+">\r\n");
				// One Base64 chunk per 1024 requested bytes, rounded up: size 3000 sends chunks at
				// i = 0, 1024 and 2048, and size 0 sends none. cancel() stops any further chunks.
				for(int i = 0; i < size && !cancelled; i+=1024){                 
					output.writeBytes("\r\n"+Base64.encodeToString(bytes,Base64.CRLF));
				} 
				// Under SMTP, a line holding only a dot ends the DATA section.
				output.writeBytes("\r\n.\r\n");
				output.writeBytes("QUIT\r\n");
				output.flush();
				//wait for reply
				reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
				String line = null;
				// The match is case-sensitive; without a line containing "Ok", the loop runs until
				// the server closes the stream.
				while ((line=reader.readLine()) != null && line.indexOf("Ok") == -1) {
				}

				totalTime = SyncedTime.getTime() - startTime;

				// A cancelled run has already been reported as timed out or abandoned by the task,
				// so no result is sent.
				if (!cancelled) {
					EmailTestResult emailTestResult = new EmailTestResult();
					emailTestResult.setHostName(hostName);
					emailTestResult.setPort(port);
					emailTestResult.setEmailSize(size);
					emailTestResult.setIsSecure(secure);
					emailTestResult.setEmailAddressFrom(emailAddressFrom);
					emailTestResult.setEmailAddressTo(emailAddressTo);
					emailTestResult.setPingTime(pingTime);
					emailTestResult.setTotalTime(totalTime);
					emailTestResult.setErrorCode(0);

					task.emailThreadComplete(this, emailTestResult);
				}
			} else {
				// socket not connected
				fail = true;
				errorCode = 4;
			}

		} catch (UnknownHostException uhe) {
			// UnknownHostException extends IOException, so it must be caught first to keep code 1
			// apart from code 2.
			BralatroTools.logException(this.getClass().getName(), uhe);
			fail = true;
			errorCode = 1;
		} catch (IOException e) {
			BralatroTools.logException(this.getClass().getName(), e);
			fail = true;
			errorCode = 2;
		} catch (Exception d) {
			BralatroTools.logException(this.getClass().getName(), d);
			fail = true;
			errorCode = 3;
		} finally {
			// Each close has its own try, so one failure does not skip the rest.
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {}
			try {
				if (input != null) {
					input.close();
				}
			} catch (Throwable e) {
			}

			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
			}
		}

		// Failures are reported only after cleanup; ping is -1 when the failure came before the
		// first reply.
		if(fail && !cancelled){

			EmailTestResult emailTestResult = new EmailTestResult();
			emailTestResult.setHostName(hostName);
			emailTestResult.setPort(port);
			emailTestResult.setEmailSize(size);
			emailTestResult.setIsSecure(secure);
			emailTestResult.setEmailAddressFrom(emailAddressFrom);
			emailTestResult.setEmailAddressTo(emailAddressTo);
			emailTestResult.setPingTime(pingTime);
			emailTestResult.setTotalTime(totalTime);
			emailTestResult.setErrorCode(errorCode);

			task.emailThreadComplete(this, emailTestResult);

		}
	}

}
