/*
 * Holds a stream's url, title and format, turns the url into a Uri, and writes the three to JSON
 * under the keys url, title and res.
 */
package com.tm.v.d.video;

import android.net.Uri;

import com.tm.config.CoreMediator;
import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;

public class StreamSource implements JsonWritable {
    public String url = "";
    public String title = "";
    public FormatInfo resolution;

    public StreamSource() {
        this.resolution = new FormatInfo();
    }

    /**
     * Returns null for a null or empty url, or when parsing throws, in which case the error is
     * reported.
     */
    public final Uri getUri() {
        Uri rs = null;
        try {
            if (this.url != null && this.url.length() > 0) {
                rs = Uri.parse(this.url);
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }

        return rs;
    }

    @Override
    public void writeTo(JsonObject2 json) {
        json.add("url", this.url);
        json.add("title", this.title);
        json.put("res", this.resolution);
    }
}
