package com.ixvoza.netperform.data;

/**
 * A running request for stored data (usage history, summaries); the caller may cancel it.
 */
public interface DataRequest {

    /** @return true if the request was cancelled before it finished. */
    boolean cancelRequest();
}
