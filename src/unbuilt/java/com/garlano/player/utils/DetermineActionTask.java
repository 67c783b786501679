/*
 * Resolves a media URL on a background thread into a Playlist and hands it to the listener on the
 * UI thread. processUrl opens a transport chosen by the URL's protocol and follows redirects by
 * recursing. It then either parses the connection as a playlist or wraps the URL as a single-entry
 * playlist. mList carries the result from doInBackground to onPostExecute.
 */
package com.garlano.player.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.transport.AbsTransport;
import com.garlano.player.transport.TransportFactory;

import java.net.URL;

/**
 * File : DetermineActionTask.java
 */
public class DetermineActionTask extends AsyncTask<String, Void, Void> {

	public interface MusicRetrieverPreparedListener {
		public void onMusicRetrieverPrepared(Playlist list);
	}

	private static final int MAX_REDIRECTS = 5;

	private MusicRetrieverPreparedListener mListener;
	private Playlist mList;
	
	public DetermineActionTask(MusicRetrieverPreparedListener listener) {
		mListener = listener;
	}

	private void processUrl(String aUrl) {
		processUrl(aUrl, 0);
	}
	
	/**
	 * If any step fails, the current URL becomes a single entry. The transport is closed in
	 * finally, only after any nested redirect calls have returned. Example: starting at 0,
	 * redirects are followed at counts 0 to 4, and a sixth redirect at count 5 stores the URL that
	 * issued it.
	 */
	private void processUrl(String aUrl, int aRedirects) {
		String href;
		AbsTransport transport = null;
		try {
			URL url = new URL(aUrl);
			transport = TransportFactory.getTransport(url.getProtocol());
			transport.setURL(url);
			transport.connect();
			href = transport.getRedirectLocation();
			if (href != null && !href.isEmpty()) {
				if (aRedirects < MAX_REDIRECTS) {
					processUrl(href, ++aRedirects);
				}
				else {
					mList = MusicUtils.storeFile(aUrl);
				}
			} else {
				if (transport.isPotentialPlaylist()) {
					mList = MusicUtils.getFilesInPlaylist(aUrl, transport.getConnection());
				} else {
					mList = MusicUtils.storeFile(aUrl);					
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			mList = MusicUtils.storeFile(aUrl);
		} finally {
		    AbsTransport.safeClose(transport);
		    Log.e(getClass().getName(),"transport closed");
		}		
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// With no argument, mList is never set and the listener receives null.
		if (params.length > 0) {
			String url = params[0];
			processUrl(url);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		mListener.onMusicRetrieverPrepared(mList);
	}

}
