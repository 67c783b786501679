/*
 * Holds one parsed host line: a numeric key split into a lower and upper bucket bound, a host
 * text, a server count of at least 1, and a label. The url starts as the host and is later
 * rewritten in place. Equality and hashing ignore the url.
 */
package com.tm.v.d.hosts;

import com.tm.device.SystemInfo;

public final class HostEntry {
    int major;
    int minor;
    public String label;
    int serverCount;
    public String url;
    private String host;
    int key;

    /**
     * Key -1 marks an unusable entry, which HostParser drops; url stays null, so hasUrl is false.
     */
    HostEntry() {
        this.label = "";
        this.url = null;
        this.host = null;
        this.key = -1;
    }

    HostEntry(int key, String host, int serverCount, String label) {
        this.label = "";
        this.url = null;
        this.host = null;
        this.key = -1;
        this.key = key;
        this.host = host;
        this.url = this.host;
        // key encodes a bucket range as lower bound * 1000 + upper bound
        this.major = key / 1000;
        this.minor = key % 1000;
        // A count of zero, or -1 from an unparsable field, becomes 1.
        this.serverCount = Math.max(1, serverCount);
        this.label = label;
    }

    final void setUrl(String url) {
        this.url = url.trim();
    }

    /**
     * Picks a server index in 1..serverCount from the device counter and substitutes it for the
     * [SERVER_IDX] placeholder. For example, count 3 with counter 7 gives 1, and counter 9 gives
     * 0, which becomes 3. With a single server the placeholder is left as is and only trimming
     * happens.
     */
    final void resolveServerIndex() {
        if (this.url == null) {
            return;
        }
        String url = this.url;
        if (this.serverCount > 1) {
            long idx = SystemInfo.getPrimaryCounter() % this.serverCount;
            if (idx == 0L) {
                idx = this.serverCount;
            }
            url = url.replace("[SERVER_IDX]", String.valueOf(idx));
        }
        this.url = url.trim();
    }

    public final boolean hasUrl() {
        return this.url != null && this.url.trim().length() > 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof HostEntry)) {
                return false;
            } else {
                HostEntry oh = (HostEntry)o;
                return this.serverCount == oh.serverCount && this.key == oh.key && this.label.equals(oh.label) && this.host.equals(oh.host);
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hashCode = this.serverCount + 2;
        int hashCode2 = hashCode * 3 + this.label.hashCode();
        int hashCode3 = hashCode2 * 5 + this.host.hashCode();
        return hashCode3 * 7 + this.key;
    }
}
