/*
 * Holds speed-test settings as keyed values in the inherited property bag and converts them to and
 * from a flat JSON object. Typed getters read one key each with a fixed fallback, and a few
 * setters write flags. fromJson copies only the keys present in its input, so any setting it does
 * not mention keeps whatever the bag already held. toJson writes every key that fromJson reads,
 * filling gaps with the same fallbacks the getters use, so an empty config still serializes to a
 * complete object. Most boolean settings travel through JSON as the integers 1 and 0, and each key
 * string is repeated literally in the getters, fromJson and toJson, so all copies must match for a
 * value to round-trip.
 */
package com.tm.settings;

import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.db.PropertyBag;
import com.tm.video.VideoConfig.VideoResolution;

import org.json.JSONObject;

public class SpeedTestConfig extends PropertyBag
{
    /**
     * Read once when the class is initialized. It is the fallback for the video resolution in
     * getVideoRes and fromJson, and it reaches toJson through getVideoRes.
     */
    private static final int DEFAULT_VIDEO_RES = VideoResolution.HD.value;

    /**
     * Fallback URL list. getUrls returns it when no list is stored, and fromJson stores it when
     * decoding the incoming list throws.
     */
    private static final String[] DEFAULT_URLS =
        { "0;;;" };

    /**
     * Fallback page list. getWebPages returns it when nothing is stored, and fromJson stores it
     * when the incoming value cannot be cast to a string array.
     */
    private static final String[] DEFAULT_WEB_PAGES =
        { "testpage_km",
          "testpage",
          "testpage_k" };


    //flags

    public final void setForcedWebFlag(boolean flag)
    {
        // Each flag setter stores a plain boolean under its key. fromJson calls these setters
        // after turning the JSON value 1 into true and any other value into false.
        putValue("tm.core.st.flag.forcedweb", flag);
    }

    public final void setDlFlag(boolean flag)
    {
        putValue("tm.core.st.flag.dl", flag);
    }

    public final void setUlFlag(boolean flag)
    {
        putValue("tm.core.st.flag.ul", flag);
    }

    public final void setHttpingFlag(boolean flag)
    {
        putValue("tm.core.st.flag.httping", flag);
    }

    public final void setPingFlag(boolean flag)
    {
        putValue("tm.core.st.flag.ping", flag);
    }

    public final void setWebFlag(boolean flag)
    {
        putValue("tm.core.st.flag.web", flag);
    }

    public final void setVideoFlag(boolean flag)
    {
        putValue("tm.core.st.flag.video", flag);
    }

    /**
     * Private, so fromJson is the only caller here. The key uses the core.st prefix rather than
     * tm.core.st, and toJson reads the same literal.
     */
    private void setWebPagesJsEnable(boolean value)
    {
        putValue("core.st.webpages.jsenable", value);
    }

    /**
     * Stores the throughput method as an int. fromJson and toJson both fall back to 1 when no
     * usable value exists.
     */
    public final void setTputMethod(int tputTestMethod)
    {
        putValue("tm.core.st.tput.method", tputTestMethod);
    }

    /**
     * Returns "manual" when no type name is stored. toJson writes this getter's result, so an
     * unset config serializes under that name.
     */
    public String getTypeName()
    {
        return getString("tm.core.st.typename", "manual");
    }

    public final String[] getWebPages()
    {
        return getStringArray("core.st.webpages", DEFAULT_WEB_PAGES);
    }

    public final int getDbSize()
    {
        // Returns 100 when unset. fromJson uses the same fallback when the key is present but its
        // value is not numeric.
        return getInt("core.st.dbsize", 100);
    }

    public final String[] getUrls()
    {
        return getStringArray("core.st.urls", DEFAULT_URLS);
    }

    /**
     * @return the dlFileWifi
     */
    public final String getDlFileWifi()
    {
        // The download and upload getters come in three variants (Wi-Fi, 4G cellular and other
        // cellular), each with its own key and fallback. The two cellular file fallbacks are the
        // same path.
        return getString("core.st.dl.file.wifi", "/testfolder/testvec_100M.bin");
    }

    /**
     * @return the dlFileCellFor4G
     */
    public final String getDlFileCell4g()
    {
        return getString("core.st.dl.file.cell.4g", "/testfolder/testvec_25600.bin");
    }

    /**
     * @return the dlFileCellDefault
     */
    public final String getDlFileCellEtc()
    {
        return getString("core.st.dl.file.cell.etc", "/testfolder/testvec_25600.bin");
    }

    /**
     * @return the dlMaxMbWifi
     */
    public final int getDlMaxMbWifi()
    {
        // Download limit fallbacks are 100 for Wi-Fi and 50 for each cellular variant. fromJson
        // and toJson repeat these numbers, so a change must be made in all three places.
        return getInt("core.st.dl.mb.max.wifi", 100);
    }

    /**
     * @return the dlMaxMbCellFor4G
     */
    public final int getDlMaxMbCell4g()
    {
        return getInt("core.st.dl.mb.max.cell.4g", 50);
    }

    /**
     * @return the dlMaxMbCellDefault
     */
    public final int getDlMaxMbCellEtc()
    {
        return getInt("core.st.dl.mb.max.cell.etc", 50);
    }

    /**
     * @return the ulMaxMbWifi
     */
    public final int getUlMaxMbWifi()
    {
        // Upload limit fallbacks are 100 for Wi-Fi and 25 for each cellular variant, lower than
        // the download cellular fallback of 50.
        return getInt("core.st.ul.mb.max.wifi", 100);
    }

    /**
     * @return the ulMaxMbCellFor4G
     */
    public final int getUlMaxMbCell4g()
    {
        return getInt("core.st.ul.mb.max.cell.4g", 25);
    }

    /**
     * @return the ulMaxMbCellDefault
     */
    public final int getUlMaxMbCellEtc()
    {
        return getInt("core.st.ul.mb.max.cell.etc", 25);
    }

    /**
     * @return the pingHttpUrl
     */
    public final String getPingHttpUrl()
    {
        // The fallback is a fixed HTTPS URL, and fromJson repeats the same literal.
        return getString("core.st.ping.http.url", "https://www.google.com/favicon.ico");
    }

    /**
     * @return the pingIcmpParams
     */
    public final String getPingIcmpParams()
    {
        // The parameter string is returned exactly as stored, as a single string.
        return getString("core.st.ping.icmp.params", "-c 5 -w 10");
    }

    /**
     * @return the videoRes
     */
    public final int getVideoRes()
    {
        return getInt("core.st.video.res", DEFAULT_VIDEO_RES);
    }

    public final String getVideoUrl() 
    { 
        // Returns an empty string rather than null when unset, so callers test for "" to detect a
        // missing video URL. The title getter below works the same way.
        return getString("core.st.video.url", ""); 
    }

    public final String getVideoTitle() 
    { 
        return getString("core.st.video.title", ""); 
    }

    public final long getVideoDuration() 
    { 
        // Returns 30000 when unset. fromJson uses the same number as its fallback.
        return getLong("core.st.video.dur", 30000L); 
    }

    public final long getPingEval() 
    { 
        // All four evaluation getters return -1 when nothing is stored, and fromJson also falls
        // back to -1. A stored -1 therefore looks the same as an unset value.
        return getLong("core.st.auto.pingeval", -1L); 
    }

    public final long getUlEval() 
    { 
        return getLong("core.st.auto.uleval", -1L); 
    }

    public final long getWebEval() 
    { 
        return getLong("core.st.auto.webeval", -1L); 
    }

    public final long getVideoEval()
    { 
        return getLong("core.st.auto.videoeval", -1L); 
    }

    public final SpeedTestConfig copy() throws CloneNotSupportedException
    {
        // Casts the base bag's copy to this type. The cast throws ClassCastException if that copy
        // is not a SpeedTestConfig.
        return (SpeedTestConfig) super.copyBag();
    }

    @Override
    public final PropertyBag copyBag() throws CloneNotSupportedException
    {
        // The declared return type stays PropertyBag, but the cast still checks at runtime that
        // the base copy is this subclass.
        return (SpeedTestConfig) super.copyBag();
    }

    public void fromJson(JSONObject json)
    {
        try
        {
            // A null or empty object leaves the bag untouched. Every step below runs only when its
            // key is present, so absent keys keep their stored values.
            if (json != null && json.length() > 0)
            {
                // Flags arrive as integers: exactly 1 becomes true and anything else becomes
                // false. For example, 2 stores false, and a non-numeric value makes optInt return
                // its fallback 0, which also stores false.
                if (json.has("tm.core.st.flag.storetodb"))
                {
                    putValue("tm.core.st.flag.storetodb",
                             json.optInt("tm.core.st.flag.storetodb", 0) == 1);
                }

                if (json.has("tm.core.st.flag.forcedweb"))
                {
                    setForcedWebFlag(json.optInt("tm.core.st.flag.forcedweb", 0) == 1);
                }

                if (json.has("tm.core.st.flag.dl"))
                {
                    setDlFlag(json.optInt("tm.core.st.flag.dl", 0) == 1);
                }

                if (json.has("tm.core.st.flag.ul"))
                {
                    setUlFlag(json.optInt("tm.core.st.flag.ul", 0) == 1);
                }

                if (json.has("tm.core.st.flag.httping"))
                {
                    setHttpingFlag(json.optInt("tm.core.st.flag.httping", 0) == 1);
                }

                if (json.has("tm.core.st.flag.ping"))
                {
                    setPingFlag(json.optInt("tm.core.st.flag.ping", 0) == 1);
                }

                if (json.has("tm.core.st.flag.web"))
                {
                    setWebFlag(json.optInt("tm.core.st.flag.web", 0) == 1);
                }

                if (json.has("tm.core.st.flag.video"))
                {
                    setVideoFlag(json.optInt("tm.core.st.flag.video", 0) == 1);
                }

                if (json.has("tm.core.st.flag.pinggetway"))
                {
                    putValue("tm.core.st.flag.pinggetway",
                             json.optInt("tm.core.st.flag.pinggetway", 0) == 1);
                }

                if (json.has("tm.core.st.flag.exitonerror"))
                {
                    putValue("tm.core.st.flag.exitonerror",
                             json.optInt("tm.core.st.flag.exitonerror", 0) == 1);
                }
                if (json.has("tm.core.st.flag.feedback")) {
                    putValue("tm.core.st.flag.feedback",
                            json.optInt("tm.core.st.flag.feedback", 0) == 1);
                }

                if (json.has("tm.core.st.flag.guiopt"))
                {
                    putValue("tm.core.st.flag.guiopt",
                             json.optInt("tm.core.st.flag.guiopt", 0) == 1);
                }

                if (json.has("tm.core.st.typename"))
                {
                    // optString falls back to "manual" only when no usable value comes back. A
                    // present key still overwrites the stored name.
                    putValue("tm.core.st.typename",
                             json.optString("tm.core.st.typename", "manual"));
                }

                if (json.has("tm.core.st.cfgver"))
                {
                    putValue("tm.core.st.cfgver",
                             json.optInt("tm.core.st.cfgver", 1));
                }

                if (json.has("tm.core.st.start"))
                {
                    // A non-numeric value stores false here, while toJson writes 1 for this flag
                    // when nothing is stored.
                    putValue("tm.core.st.start",
                             json.optInt("tm.core.st.start", 0) == 1);
                }

                if (json.has("core.st.webpages"))
                {
                    try
                    {
                        // The cast succeeds only when the raw value is already a String[].
                        // Otherwise the ClassCastException is caught and the default pages are
                        // stored, so a present but unusable value replaces the previous list with
                        // the defaults.
                        putValue("core.st.webpages", (String[]) json.opt("core.st.webpages"));
                    }
                    catch (Exception ex)
                    {
                        putValue("core.st.webpages", DEFAULT_WEB_PAGES);
                    }
                }

                if (json.has("core.st.webpages.jsenable"))
                {
                    try
                    {
                        setWebPagesJsEnable(json.optInt("core.st.webpages.jsenable", 0) == 1);
                    }
                    catch (Exception ex)
                    {
                        // Any failure while reading the JavaScript flag stores false instead of
                        // leaving the earlier value.
                        setWebPagesJsEnable(false);
                    }
                }

                if (json.has("core.st.dbsize"))
                {
                    putValue("core.st.dbsize", json.optInt("core.st.dbsize", 100));
                }

                if (json.has("core.st.urls"))
                {
                    try
                    {
                        // Whatever array ByteCodec returns is passed to putValue as is.
                        // DEFAULT_URLS is stored only when the decode throws.
                        String[] respArr = ByteCodec.getStringArray(json, "core.st.urls", null);

                        putValue("core.st.urls", respArr);
                    }
                    catch (Exception ex)
                    {
                        putValue("core.st.urls", DEFAULT_URLS);
                    }
                }

                if (json.has("tm.core.st.tput.method"))
                {
                    setTputMethod(json.optInt("tm.core.st.tput.method", 1));
                }

                // Flows, file size
                if (json.has("core.st.dl.streams"))
                {
                    // Both stream counts fall back to 2. toJson uses the same fallback when a
                    // count is unset.
                    putValue("core.st.dl.streams", json.optInt("core.st.dl.streams", 2));
                }

                if (json.has("core.st.ul.streams"))
                {
                    putValue("core.st.ul.streams", json.optInt("core.st.ul.streams", 2));
                }

                if (json.has("core.st.dl.file.wifi"))
                {
                    putValue("core.st.dl.file.wifi", json.optString("core.st.dl.file.wifi", "/testfolder/testvec_100M.bin"));
                }

                if (json.has("core.st.dl.file.cell.4g"))
                {
                    putValue("core.st.dl.file.cell.4g", json.optString("core.st.dl.file.cell.4g", "/testfolder/testvec_25600.bin"));
                }

                if (json.has("core.st.dl.file.cell.etc"))
                {
                    putValue("core.st.dl.file.cell.etc", json.optString("core.st.dl.file.cell.etc", "/testfolder/testvec_25600.bin"));
                }

                if (json.has("core.st.dl.mb.max.wifi"))
                {
                    putValue("core.st.dl.mb.max.wifi", json.optInt("core.st.dl.mb.max.wifi", 100));
                }

                if (json.has("core.st.dl.mb.max.cell.4g"))
                {
                    putValue("core.st.dl.mb.max.cell.4g", json.optInt("core.st.dl.mb.max.cell.4g", 50));
                }

                if (json.has("core.st.dl.mb.max.cell.etc"))
                {
                    putValue("core.st.dl.mb.max.cell.etc", json.optInt("core.st.dl.mb.max.cell.etc", 50));
                }

                if (json.has("core.st.ul.mb.max.wifi"))
                {
                    putValue("core.st.ul.mb.max.wifi", json.optInt("core.st.ul.mb.max.wifi", 100));
                }

                if (json.has("core.st.ul.mb.max.cell.4g"))
                {
                    putValue("core.st.ul.mb.max.cell.4g", json.optInt("core.st.ul.mb.max.cell.4g", 25));
                }

                if (json.has("core.st.ul.mb.max.cell.etc"))
                {
                    putValue("core.st.ul.mb.max.cell.etc", json.optInt("core.st.ul.mb.max.cell.etc", 25));
                }

                if (json.has("core.st.ping.http.url"))
                {
                    putValue("core.st.ping.http.url", json.optString("core.st.ping.http.url", "https://www.google.com/favicon.ico"));
                }

                if (json.has("core.st.ping.icmp.url"))
                {
                    // No getter exists for this key. Only fromJson and toJson touch it, and both
                    // share this fallback host.
                    putValue("core.st.ping.icmp.url", json.optString("core.st.ping.icmp.url", "www.google.com"));
                }

                if (json.has("core.st.ping.icmp.params"))
                {
                    putValue("core.st.ping.icmp.params", json.optString("core.st.ping.icmp.params", "-c 5 -w 10"));
                }

                if (json.has("core.st.video.res"))
                {
                    putValue("core.st.video.res", json.optInt("core.st.video.res", DEFAULT_VIDEO_RES));
                }

                // Auto evaluation parameters

                if (json.has("core.st.auto.uleval"))
                {
                    // The evaluation values are read as longs with -1 as the fallback, matching
                    // their getters.
                    putValue("core.st.auto.uleval",
                             json.optLong("core.st.auto.uleval", -1L));
                }

                if (json.has("core.st.auto.pingeval"))
                {
                    putValue("core.st.auto.pingeval",
                             json.optLong("core.st.auto.pingeval", -1L));
                }

                if (json.has("core.st.auto.webeval"))
                {
                    putValue("core.st.auto.webeval",
                             json.optLong("core.st.auto.webeval", -1L));
                }

                if (json.has("core.st.auto.videoeval"))
                {
                    putValue("core.st.auto.videoeval",
                             json.optLong("core.st.auto.videoeval", -1L));
                }

                if (json.has("tm.core.st.run.roaming"))
                {
                    // optInt without an explicit fallback returns 0 for a non-numeric value, so
                    // the flag becomes false. The later video.yt, iad.tae, web.cust.ea and skip
                    // flags are read the same way.
                    putValue("tm.core.st.run.roaming",
                             json.optInt("tm.core.st.run.roaming") == 1);
                }

                if (json.has("core.st.video.url"))
                {
                    putValue("core.st.video.url",
                            json.optString("core.st.video.url", ""));
                }
                if (json.has("core.st.video.title"))
                {
                    putValue("core.st.video.title",
                            json.optString("core.st.video.title", ""));
                }
                if (json.has("core.st.video.yt"))
                {
                    putValue("core.st.video.yt",
                            json.optInt("core.st.video.yt") == 1);
                }
                if (json.has("core.st.video.dur"))
                {
                    // Read as a long with the same 30000 fallback as getVideoDuration.
                    putValue("core.st.video.dur",
                            json.optLong("core.st.video.dur", 30000L));
                }
                if (json.has("tm.core.st.iad.tae"))
                {
                    putValue("tm.core.st.iad.tae",
                            json.optInt("tm.core.st.iad.tae") == 1);
                }
                if (json.has("core.st.web.cust.ea"))
                {
                    putValue("core.st.web.cust.ea",
                            json.optInt("core.st.web.cust.ea") == 1);
                }
                if (json.has("core.st.web.cust"))
                {
                    putValue("core.st.web.cust",
                            json.optString("core.st.web.cust", ""));
                }
                if (json.has("tm.core.st.skip"))
                {
                    // Last key handled. toJson writes 1 for this flag when nothing is stored, so
                    // an unset config serializes it as set.
                    putValue("tm.core.st.skip",
                            json.optInt("tm.core.st.skip") == 1);
                }
            }
        }
        catch (Exception ex)
        {
            // Reached by any exception thrown in the block above. Keys applied before the
            // exception stay written, and the keys after it are not applied.
            CoreMediator.reportException(ex);
        }
    }

    public JSONObject toJson()
    {
        // Created before the try so that, once the catch has reported a failure, the returned
        // object still holds every key written before the failing put.
        JSONObject json = new JSONObject();

        try
        {
            // When unset, storetodb, start, run.roaming and skip are written as 1, and every other
            // flag is written as 0.
            json.put("tm.core.st.flag.storetodb",
                     getBoolean("tm.core.st.flag.storetodb", true) ? 1 : 0);
            json.put("tm.core.st.flag.forcedweb",
                     getBoolean("tm.core.st.flag.forcedweb", false) ? 1 : 0);
            json.put("tm.core.st.flag.dl",
                     getBoolean("tm.core.st.flag.dl", false) ? 1 : 0);
            json.put("tm.core.st.flag.ul",
                     getBoolean("tm.core.st.flag.ul", false) ? 1 : 0);
            json.put("tm.core.st.flag.httping",
                     getBoolean("tm.core.st.flag.httping", false) ? 1 : 0);
            json.put("tm.core.st.flag.ping",
                     getBoolean("tm.core.st.flag.ping", false) ? 1 : 0);
            json.put("tm.core.st.flag.web",
                     getBoolean("tm.core.st.flag.web", false) ? 1 : 0);
            json.put("tm.core.st.flag.video",
                     getBoolean("tm.core.st.flag.video", false) ? 1 : 0);
            json.put("tm.core.st.flag.pinggetway",
                     getBoolean("tm.core.st.flag.pinggetway", false) ? 1 : 0);
            json.put("tm.core.st.flag.exitonerror",
                     getBoolean("tm.core.st.flag.exitonerror", false) ? 1 : 0);
            json.put("tm.core.st.flag.feedback",
                    getBoolean("tm.core.st.flag.feedback", false) ? 1 : 0);
            
            json.put("tm.core.st.flag.guiopt",
                     getBoolean("tm.core.st.flag.guiopt", false) ? 1 : 0);
            json.put("tm.core.st.typename", getTypeName());
            // cfgver has no getter, so its fallback of 1 appears only here and in fromJson.
            json.put("tm.core.st.cfgver",
                     getInt("tm.core.st.cfgver", 1));
            json.put("tm.core.st.start", getBoolean("tm.core.st.start", true) ? 1 : 0);
            // ByteCodec.toJsonArray turns the string arrays into JSON arrays, so webpages and urls
            // go out as arrays rather than strings.
            json.put("core.st.webpages", ByteCodec.toJsonArray(getWebPages()));
            // This flag is written as a JSON boolean, not as 1 or 0 like the other flags.
            json.put("core.st.webpages.jsenable",
                    getBoolean("core.st.webpages.jsenable", false));
            json.put("core.st.dbsize", getDbSize());
            json.put("core.st.urls", ByteCodec.toJsonArray(getUrls()));
            json.put("core.st.ping.http.url", getPingHttpUrl());
            json.put("core.st.ping.icmp.url",
                     getString("core.st.ping.icmp.url", "www.google.com"));
            json.put("core.st.ping.icmp.params", getPingIcmpParams());
            json.put("core.st.video.res", getVideoRes());
            // Throughput method fallback 1, the same as in fromJson.
            json.put("tm.core.st.tput.method",
                     getInt("tm.core.st.tput.method",
                            1));
            json.put("core.st.dl.streams", getInt("core.st.dl.streams", 2));
            json.put("core.st.ul.streams", getInt("core.st.ul.streams", 2));
            json.put("core.st.dl.file.wifi", getDlFileWifi());
            json.put("core.st.dl.file.cell.4g", getDlFileCell4g());
            json.put("core.st.dl.file.cell.etc", getDlFileCellEtc());
            json.put("core.st.dl.mb.max.wifi", getDlMaxMbWifi());
            json.put("core.st.dl.mb.max.cell.4g", getDlMaxMbCell4g());
            json.put("core.st.dl.mb.max.cell.etc", getDlMaxMbCellEtc());
            json.put("core.st.ul.mb.max.wifi", getUlMaxMbWifi());
            json.put("core.st.ul.mb.max.cell.4g", getUlMaxMbCell4g());
            json.put("core.st.ul.mb.max.cell.etc", getUlMaxMbCellEtc());
            json.put("core.st.auto.uleval", getUlEval());
            json.put("core.st.auto.pingeval", getPingEval());
            json.put("core.st.auto.webeval", getWebEval());
            json.put("core.st.auto.videoeval", getVideoEval());
            json.put("tm.core.st.run.roaming", getBoolean("tm.core.st.run.roaming", true) ? 1 : 0);
            json.put("core.st.video.url", getVideoUrl());
            json.put("core.st.video.title", getVideoTitle());
            json.put("core.st.video.yt", getBoolean("core.st.video.yt", false) ? 1 : 0);
            json.put("core.st.video.dur", getVideoDuration());
            json.put("tm.core.st.iad.tae", getBoolean("tm.core.st.iad.tae", false) ? 1 : 0);
            json.put("core.st.web.cust.ea", getBoolean("core.st.web.cust.ea", false) ? 1 : 0);
            // Reads the custom web value through getWebCustom, which falls back to an empty
            // string.
            json.put("core.st.web.cust", getWebCustom());
            json.put("tm.core.st.skip",getBoolean("tm.core.st.skip", true) ? 1 : 0);
        }
        catch (Exception ex)
        {
            CoreMediator.reportException(ex);
        }

        return json;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Goes through the same cast of super.copyBag() as copy and copyBag, so all three return
        // the same kind of object.
        return (SpeedTestConfig) super.copyBag();
    }

    public final String getWebCustom() {
        // Returns an empty string when unset, the same fallback fromJson uses for this key.
        return getString("core.st.web.cust", "");
    }
}
