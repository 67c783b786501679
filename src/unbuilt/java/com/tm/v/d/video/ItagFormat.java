/*
 * Looks up a fixed table of video formats by numeric tag, each with size, container, codecs and a
 * quality level. The table is filled once when the class loads, and forItag hands out copies, so
 * callers never hold a table entry. An unknown tag gives a blank format with UNKNOWN quality.
 * Serialization adds the quality value to the fields written by FormatInfo.
 */
package com.tm.v.d.video;

import com.tm.json.JsonObject2;
import com.tm.speedtest.SpeedTestRunner.VideoResolution;

import java.util.HashMap;

final class ItagFormat extends FormatInfo {
    /**
     * Keyed by tag; no code here adds to it after the static block, so later use only reads it.
     */
    private static HashMap<Integer, ItagFormat> formatTable = new HashMap<>();
    /**
     * Set by every constructor, so it is never null for instances built here.
     */
    VideoResolution quality;

    /**
     * Used for unknown tags: sizes stay -1, names stay empty and quality is UNKNOWN.
     */
    private ItagFormat() {
        this.quality = VideoResolution.UNKNOWN;
    }

    private ItagFormat(int width, int height, String container, String audioCodec, String videoCodec, VideoResolution quality) {
        super(width, height, container, audioCodec, videoCodec);
        this.quality = quality;
    }

    /**
     * Copies every field, so a caller changing width or quality on its instance leaves the table
     * unchanged; the strings themselves are shared.
     */
    private ItagFormat(ItagFormat other) {
        this(other.width, other.height, other.container, other.audioCodec, other.videoCodec, other.quality);
    }

    /**
     * For example, tag 22 yields a 1280x720 MP4 copy at HD, and tag 999 yields the blank format.
     */
    static ItagFormat forItag(int itag) {
        return formatTable.containsKey(itag) ? new ItagFormat(formatTable.get(itag)) : new ItagFormat();
    }

    @Override
    public final void writeTo(JsonObject2 json) {
        super.writeTo(json);
        // Written after the base fields, under key rc, using the level's value field.
        json.put("rc", this.quality.value);
    }

    static {
        // Several tags share a size but differ in container; for example, 37 (MP4) and 46 (WebM)
        // are both 1920x1080 HD. The level is set per tag, not computed from the size, so
        // 2048x1080 is HD_2K while 1920x1080 is HD.
        formatTable.put(5, new ItagFormat(320, 240, "FLV", "MP3", "H.263", VideoResolution.LD));
        formatTable.put(13, new ItagFormat(176, 144, "3GPP", "AAC", "MPEG", VideoResolution.LD));
        formatTable.put(17, new ItagFormat(176, 144, "3GPP", "AAC", "MPEG", VideoResolution.LD));
        formatTable.put(18, new ItagFormat(480, 320, "MP4", "AAC", "H.264", VideoResolution.LD));
        formatTable.put(22, new ItagFormat(1280, 720, "MP4", "AAC", "H.264", VideoResolution.HD));
        formatTable.put(34, new ItagFormat(480, 360, "FLV", "AAC", "H.264", VideoResolution.LD));
        formatTable.put(35, new ItagFormat(640, 480, "FLV", "AAC", "H.264", VideoResolution.SD));
        formatTable.put(36, new ItagFormat(320, 240, "3GPP", "AAC", "MPEG-4", VideoResolution.LD));
        formatTable.put(37, new ItagFormat(1920, 1080, "MP4", "AAC", "H.264", VideoResolution.HD));
        formatTable.put(38, new ItagFormat(2048, 1080, "MP4", "AAC", "H.264", VideoResolution.HD_2K));
        formatTable.put(43, new ItagFormat(480, 360, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formatTable.put(44, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formatTable.put(45, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formatTable.put(46, new ItagFormat(1920, 1080, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formatTable.put(59, new ItagFormat(640, 480, "MP4", "AAC", "H.264", VideoResolution.SD));
        formatTable.put(78, new ItagFormat(640, 480, "MP4", "AAC", "H.264", VideoResolution.SD));
        formatTable.put(82, new ItagFormat(480, 360, "MP4", "AAC", "H.264", VideoResolution.LD));
        formatTable.put(83, new ItagFormat(640, 480, "MP4", "AAC", "H.264", VideoResolution.SD));
        formatTable.put(84, new ItagFormat(1280, 720, "MP4", "AAC", "H.264", VideoResolution.HD));
        formatTable.put(85, new ItagFormat(1920, 1080, "MP4", "AAC", "H.264", VideoResolution.HD));
        formatTable.put(100, new ItagFormat(480, 360, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formatTable.put(101, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formatTable.put(102, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        // From tag 133 on, some entries have the audio codec text 'No' and the video codec '-',
        // and writeTo emits these strings as they are.
        formatTable.put(133, new ItagFormat(320, 240, "MP4", "No", "-", VideoResolution.LD));
        formatTable.put(134, new ItagFormat(480, 360, "MP4", "No", "-", VideoResolution.LD));
        formatTable.put(135, new ItagFormat(640, 480, "MP4", "No", "-", VideoResolution.SD));
        formatTable.put(136, new ItagFormat(1280, 720, "MP4", "No", "-", VideoResolution.HD));
        formatTable.put(137, new ItagFormat(1920, 1080, "MP4", "No", "-", VideoResolution.HD));
        formatTable.put(160, new ItagFormat(256, 144, "MP4", "No", "-", VideoResolution.LD));
        formatTable.put(242, new ItagFormat(320, 240, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formatTable.put(243, new ItagFormat(480, 360, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formatTable.put(244, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formatTable.put(245, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formatTable.put(246, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", VideoResolution.SD));
        formatTable.put(247, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formatTable.put(248, new ItagFormat(1920, 1080, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        // Only tags 264, 266, 271, 272 and 313 carry QHD or UHD_4K, and only 38 carries HD_2K.
        formatTable.put(264, new ItagFormat(2560, 1440, "MP4", "No", "-", VideoResolution.QHD));
        formatTable.put(266, new ItagFormat(3840, 2160, "MP4", "No", "-", VideoResolution.UHD_4K));
        formatTable.put(271, new ItagFormat(2560, 1440, "WebM", "Vorbis", "VP8", VideoResolution.QHD));
        formatTable.put(272, new ItagFormat(3840, 2160, "WebM", "Vorbis", "VP8", VideoResolution.UHD_4K));
        formatTable.put(278, new ItagFormat(256, 144, "WebM", "Vorbis", "VP8", VideoResolution.LD));
        formatTable.put(298, new ItagFormat(1280, 720, "MP4", "No", "-", VideoResolution.HD));
        formatTable.put(299, new ItagFormat(1920, 1080, "MP4", "No", "-", VideoResolution.HD));
        formatTable.put(302, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formatTable.put(303, new ItagFormat(1920, 1080, "WebM", "Vorbis", "VP8", VideoResolution.HD));
        formatTable.put(313, new ItagFormat(3840, 2160, "WebM", "Vorbis", "VP8", VideoResolution.UHD_4K));
    }
}
