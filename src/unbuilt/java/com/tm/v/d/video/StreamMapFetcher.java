/*
 * Downloads a page and picks one video stream from the stream map found in it, then posts the
 * choice to a Handler as message 706. run() fetches the URL with GET and reads the body into a
 * string. Its finally block passes that string to sendResult. sendResult parses JSON objects from
 * matching lines and searches them recursively for "fmt_stream_map" (array) or
 * "url_encoded_fmt_stream_map" (string), building StreamEntry lists. It then prefers the
 * configured resolution, falling back to the highest-quality entry with a URI. cancel() closes the
 * stream and disconnects.
 */
package com.tm.v.d.video;

import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.settings.SpeedTestConfig;
import com.tm.network.probe.NetworkTask;
import com.tm.speedtest.SpeedTestRunner.VideoResolution;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Downloads a page and picks a video stream from the stream map found in it. */
public final class StreamMapFetcher extends NetworkTask {

  /**
   * Matches, within one line, a span from {" to the last } that contains at least two colons; the
   * greedy .* runs to the last closing brace on the line.
   */
  private static Pattern streamPattern = Pattern.compile("\\{\\\".*\\:.*\\:.*\\}");
  private final Handler handler;
  private boolean running;
  private HttpURLConnection connection;
  private InputStream inputStream;
  private URL url;

  private String response;

  /**
   * A 128-byte buffer is reused for every chunk read.
   */
  private final byte[] buffer;
  private SpeedTestConfig config;

  /**
   * Create a fetcher for the stream map page
   *
   * @param handler - notification handler
   * @param url - url to download
   * @param config - provides the video title and the preferred resolution
   */
  public StreamMapFetcher(final Handler handler, final String url, final SpeedTestConfig config) {
    super();

    this.running = true;
    this.connection = null;
    this.inputStream = null;
    this.url = null;
    this.response = "";

    this.handler = handler;
    this.buffer = new byte[128];
    this.config = config;

    try {
      this.url = new URL(url);
    } catch (MalformedURLException e) {
      // A malformed URL leaves running false, so run returns at once without posting a result.
      this.running = false;
    }
  }

  /**
   * Depth-first search. If the key is on this object, its value is read as the requested type
   * (String or JSONArray; any other type yields null). Otherwise each nested JSONObject value is
   * searched in key order until one returns non-null. Arrays are not searched, and a type mismatch
   * throws JSONException, which yields null.
   */
  private Object findValue(JSONObject obj, String key, Class<?> type) {
    boolean found = obj.has(key);
    Object ret = null;
    String tk = null;
    try {
      if (!found) {
        Iterator<?> it = obj.keys();
        while (it.hasNext() && !found) {
          tk = (String) it.next();
          Object inner = obj.get(tk);
          if (inner instanceof JSONObject) {
            ret = findValue(obj.getJSONObject(tk), key, type);
            if (ret != null) found = true;
            else found = false;
          }
        }
      } else {
        if (type == String.class) ret = obj.getString(key);
        else if (type == JSONArray.class) ret = obj.getJSONArray(key);
        else ret = null;
      }
    } catch (JSONException e) {
      /* we found it but its not the right type, do nothing */
    }
    return ret;
  }

  private List<StreamEntry> parseStreams(String streams) {
    Iterable<JSONObject> streamObjects = extractJsonObjects(streams);
    JSONArray streamArr = null;
    String streamString = null;
    List<StreamEntry> ret = null;
    // The first object holding either key wins; within one object the array form is preferred over
    // the encoded string.
    for (JSONObject o : streamObjects) {
      try {
        streamArr = (JSONArray) findValue(o, "fmt_stream_map", JSONArray.class);
        streamString = (String) findValue(o, "url_encoded_fmt_stream_map", String.class);
        if (streamArr != null) {
          ret = parseStreamArray(streamArr);
          break;
        } else if (streamString != null) {
          ret = encodedStringToStreamEntryList(streamString);
          break;
        }
      } catch (Exception ex) {
        CoreMediator.reportException(ex);
      }
    }
    // Never returns null, so callers get an empty list when nothing matched.
    if (ret == null) {
      ret = new ArrayList<StreamEntry>();
    }
    return ret;
  }

  private List<StreamEntry> parseStreamArray(JSONArray streamArray) {
    List<StreamEntry> ret = new ArrayList<StreamEntry>();
    for (int i = 0; i < streamArray.length(); i++) {
      try {
        JSONObject streamObject = streamArray.getJSONObject(i);
        final String videoTitle = config.getVideoTitle();
        StreamEntry entry = new StreamEntry();
        entry.title = videoTitle;
        entry.quality = StreamEntry.urlDecode(streamObject.optString("quality"));
        entry.itag = streamObject.optInt("itag", -1);
        entry.type = StreamEntry.urlDecode(streamObject.optString("type"));
        entry.url = StreamEntry.urlDecode(streamObject.optString("url"));
        // A missing itag defaults to -1, which leaves resolution unset.
        if (entry.itag >= 0) {
          entry.resolution = ItagFormat.forItag(entry.itag);
        }
        ret.add(entry);

      } catch (JSONException e) {
        CoreMediator.reportException(e);
      }
    }

    return ret;
  }

  /**
   * Worked example: the configured value is 2 and entries have quality values 1, 3 and 2, with 3
   * lacking a URI. Entry 1 becomes selected, 3 is skipped, and 2 beats 1 and matches the
   * configuration, so it is returned. With the configured value 4, no entry matches and the
   * highest selected entry with a URI, 2, is returned.
   */
  private void sendResult(String streamMap) {
    /* pick the stream with the configured resolution, else the highest resolution with a URI */
    StreamEntry retEntry = null;
    List<StreamEntry> streamList = parseStreams(streamMap);
    StreamEntry selected = null;
    if (streamList != null && streamList.size() > 0) {
      int selectedRes = config.getVideoRes();
      for (StreamEntry current : streamList) {
        VideoResolution currentResolution =
            current != null ? current.getQualityLevel() : VideoResolution.UNKNOWN;
        VideoResolution selectedResolution =
            selected != null ? selected.getQualityLevel() : VideoResolution.UNKNOWN;
        if ((selected == null && current != null && current.getUri() != null)
            || (current != null
                && current.getUri() != null
                && currentResolution.value > selectedResolution.value)) {
          selected = current;
        }
        if (current.getQualityLevel().value == selectedRes && current.getUri() != null) {
          retEntry = current;
          break;
        }
      }
      if (null == retEntry) {
        retEntry = selected;
      }
    }

    // The entry is null when the list is empty or no entry has a URI.
    handler.obtainMessage(706, retEntry).sendToTarget();
  }

  private List<StreamEntry> encodedStringToStreamEntryList(String input) {
    List<StreamEntry> entries = new ArrayList<StreamEntry>();
    if (input != null && input.length() > 0) {
      // Each comma-separated part is decoded separately by StreamEntry.fromEncoded, with the
      // configured title.
      String[] streams = input.split(",");

      for (String streamInput : streams) {
        entries.add(StreamEntry.fromEncoded(streamInput, config.getVideoTitle()));
      }
    }
    return entries;
  }

  private static Iterable<JSONObject> extractJsonObjects(String data) {
    List<JSONObject> objects = new ArrayList<JSONObject>();
    // Each line is matched once, so at most one object is taken per line; matches that are not
    // valid JSON are skipped.
    String lines[] = data.split("\n");
    for (String line : lines) {
      Matcher matcher = streamPattern.matcher(line);
      try {
        if (matcher.find()) {
          String obj = matcher.group();
          objects.add(new JSONObject(obj));
        }
      } catch (JSONException e) {
        // This can happen if some non-JSON can intervene
      }
    }
    return objects;
  }

  /** Cancel any ongoing download */
  @Override
  public final void cancel() {
    running = false;
    // Closing the stream and disconnecting are meant to end a read in progress in run.
    ByteCodec.closeQuietly(inputStream);
    if (connection != null) {
      connection.disconnect();
    }
  }

  @Override
  public final void run() {
    // Returns without posting any message when interrupted or already stopped.
    if (Thread.currentThread().isInterrupted() || !running) return;
    try {
      connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
    } catch (Exception e) {
      running = false;
    }
    try {
      connection.setRequestMethod("GET");
    } catch (Exception e1) {
      running = false;
    }
    try {
      connection.connect();
    } catch (Exception e1) {
      running = false;
    }
    ByteArrayOutputStream baos = null;

    try {
      baos = new ByteArrayOutputStream();
      inputStream = connection.getInputStream();
      int read = inputStream.read(buffer);
      // The loop ends when read returns -1 at end of stream, and also on 0.
      while (read > 0) {
        baos.write(buffer, 0, read);
        read = inputStream.read(buffer);
      }
      baos.flush();
      // Decodes the bytes with the platform default charset.
      response = baos.toString();
    } catch (Exception ex) {
      CoreMediator.reportException(ex);
    } finally {
      // Runs even when the download failed, parsing whatever response holds (initially empty), so
      // the handler still gets a 706 message, with a null entry if nothing parsed.
      sendResult(response);
      ByteCodec.closeQuietly(baos);
      ByteCodec.closeQuietly(inputStream);
      if (connection != null) {
        connection.disconnect();
      }
      running = false;
    }
  }
}
