/*
 * Static accessors that store client identifiers in PrefsStore under fixed keys, writing through
 * putEncodedString and reading through getDecodedString with an empty-string default.
 */
package com.tm.prefs;

public final class ClientIds extends PrefsStore {

    public static void setChannelId(String channelId) {
        putEncodedString("KEY_UA_CHANNEL_ID", channelId);
    }

    public static void setNamedUser(String namedUser) {
        putEncodedString("KEY_UA_NAMED_USER", namedUser);
    }

    public static String getChannelId() {
        return getDecodedString("KEY_UA_CHANNEL_ID", "");
    }

    public static void setFcmInstanceId(String token) {
        putEncodedString("KEY_FCM_INSTANCE_ID", token);
    }

    public static String getNamedUser() {
        return getDecodedString("KEY_UA_NAMED_USER", "");
    }

    public static String getFcmInstanceId() {
        return getDecodedString("KEY_FCM_INSTANCE_ID", "");
    }

    /**
     * Blanks the channel id and the named user only; the FCM instance id keeps its stored value.
     */
    public static void clearIds() {
        putEncodedString("KEY_UA_CHANNEL_ID", "");
        putEncodedString("KEY_UA_NAMED_USER", "");
    }

}
