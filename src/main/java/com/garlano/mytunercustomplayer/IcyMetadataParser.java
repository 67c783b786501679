package com.garlano.mytunercustomplayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to parse ICY metadata to a basic string format.
 */

public final class IcyMetadataParser {

    private IcyMetadataParser() {
    }

    /**
     * When ICY metadata comes in byte array form, it sometimes has extra "junk" characters.
     *
     * @param in Received ICY byte array, decoded to string.
     * @return Parsed ICY song Name - Title (without the junk)
     */
    public static String parseMetadata(String in) {
        String songName = "";
        // Non-greedy match up to the first "';". For example, "StreamTitle='A - B';StreamUrl='';"
        // gives "A - B". With no match the result is an empty string.
        Pattern p = Pattern.compile("StreamTitle='(.*?)';", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(in);

        if (m.find() && m.groupCount() > 0 ) {
            songName = m.group(1);
        }

        return songName.trim();
    }
}
