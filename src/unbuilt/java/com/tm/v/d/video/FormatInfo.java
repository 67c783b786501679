/*
 * Describes a video format by width, height (-1 when unknown), container and codec names, and
 * writes them to JSON under the keys w, h, con, vc and ac.
 */
package com.tm.v.d.video;

import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;

public class FormatInfo implements JsonWritable {
    public int width = -1;
    public int height = -1;
    String container = "";
    String audioCodec = "";
    String videoCodec = "";

    /**
     * Leaves the -1 sizes and empty names as the unknown format.
     */
    FormatInfo() {
    }

    FormatInfo(int width, int height, String container, String audioCodec, String videoCodec) {
        this.width = width;
        this.height = height;
        this.container = container;
        this.audioCodec = audioCodec;
        this.videoCodec = videoCodec;
    }

    @Override
    public void writeTo(JsonObject2 json) {
        JsonObject2 resolution = json.put("w", this.width).put("h", this.height);
        resolution.add("con", this.container);
        resolution.add("vc", this.videoCodec);
        resolution.add("ac", this.audioCodec);
    }
}
