/*
 * Builds a stream description from one raw encoded text of key=value pairs. Quality, itag, type,
 * url and fallback_host are each cut out and URL-decoded, and a non-negative itag swaps in the
 * matching ItagFormat. Serialization adds these fields after the ones StreamSource writes.
 */
package com.tm.v.d.video;

import com.tm.config.CoreMediator;
import com.tm.json.JsonObject2;
import com.tm.speedtest.SpeedTestRunner;

import java.net.URLDecoder;

public final class StreamEntry extends StreamSource {
    public String quality = "";
    private String fallbackHost = "";
    String type = "";
    int itag = -1;

    public static StreamEntry parse(String rawStream, String title) {
        StreamEntry entry = new StreamEntry();
        entry.title = title;
        // A missing parameter gives null, not the empty initial value.
        entry.quality = extractParam("quality", rawStream);

        try {
            entry.itag = Integer.valueOf(extractParam("itag", rawStream));
        } catch (NumberFormatException e) {
            // itag stays -1 when missing or not numeric
        }

        entry.type = extractParam("type", rawStream);
        entry.url = extractParam("url", rawStream);
        entry.fallbackHost = extractParam("fallback_host", rawStream);
        if (entry.itag >= 0) {
            entry.resolution = ItagFormat.forItag(entry.itag);
        }

        return entry;
    }

    /**
     * Returns the decoded text between 'param=' and the nearest following '&' or ','; the escaped
     * forms '\&' and '\"' can end it earlier. With neither separator present, the value runs to
     * the end of the text. Returns null when the token is absent or the value is empty. For
     * example, in 'itag=22&quality=hd', itag gives '22' and quality gives 'hd'.
     */
    private static String extractParam(String param, String stream) {
        String token = param + "=";
        int startIndex = stream.indexOf(token);
        int endTokenIndex = stream.indexOf("&", startIndex);
        int escapedEndTokenIndex = stream.indexOf("\\&", startIndex);
        if (escapedEndTokenIndex != -1 && escapedEndTokenIndex < endTokenIndex) {
            endTokenIndex = escapedEndTokenIndex;
        }

        int endTokenIndex2 = stream.indexOf(",", startIndex);
        int escapedEndTokenIndex2 = stream.indexOf("\\\"", startIndex);
        if (escapedEndTokenIndex2 != -1 && escapedEndTokenIndex2 < endTokenIndex2) {
            endTokenIndex2 = escapedEndTokenIndex2;
        }

        int endIndex;
        if (endTokenIndex != -1 || endTokenIndex2 != -1) {
            if (endTokenIndex < endTokenIndex2 && endTokenIndex != -1 || endTokenIndex2 == -1) {
                endIndex = endTokenIndex;
            } else {
                endIndex = endTokenIndex2;
            }
        } else {
            endIndex = stream.length();
        }

        if (startIndex >= 0 && endIndex >= 0 && param.length() + 1 + startIndex < endIndex) {
            String rawValue = stream.substring(startIndex + token.length(), endIndex);
            return urlDecode(rawValue);
        } else {
            return null;
        }
    }

    /**
     * Decodes percent escapes, and '+' as a space, using UTF-8. On failure the error is reported
     * and the input is returned unchanged; null passes through.
     */
    static String urlDecode(String s) {
        if (s != null) {
            try {
                s = URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        return s;
    }

    @Override
    public final void writeTo(JsonObject2 json) {
        super.writeTo(json);
        JsonObject2 streamSources = json.put("itag", this.itag);
        streamSources.add("qal", this.quality);
        streamSources.add("fb", this.fallbackHost);
        streamSources.add("ty", this.type);
    }

    /**
     * Expects resolution to be an ItagFormat, which parse sets only when itag is non-negative.
     */
    final SpeedTestRunner.VideoResolution getQualityLevel() {
        return ((ItagFormat)this.resolution).quality;
    }
}
