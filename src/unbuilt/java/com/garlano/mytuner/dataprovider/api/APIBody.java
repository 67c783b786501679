/*
 * Request bodies for the API, held as plain field holders that Gson turns into JSON objects, each
 * field written under its @SerializedName key rather than its Java name. Most bodies carry
 * app_codename, and many add locale, country_code, device_token or user_token. The two invite
 * bodies inherit app_codename and device_token from AppInviteBody, and Gson writes those inherited
 * fields into the same JSON object as the subclass's own. With Gson's default settings, String,
 * List and map fields left null are left out of the JSON, while primitive fields are always
 * written.
 */
package com.garlano.mytuner.dataprovider.api;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class APIBody {
    static class SearchBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("search_terms")
        public String mSearchTerms;
        @SerializedName("locale")
        public String mLocale;
        @SerializedName("country_code")
        public String mCountryCode;
    }

    static class HomeBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("user_token")
        public String mUserToken;
        @SerializedName("device_token")
        public String mDeviceToken;
        @SerializedName("locale")
        public String mLocale;
        @SerializedName("country_code")
        public String mCountryCode;
    }

    /**
     * Sent with favorites_timestamp and a list of operations, each pairing an action string with
     * an element map.
     */
    static class SyncFavoritesBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("user_token")
        public String mUserToken;
        /**
         * A primitive long, so it is always written and appears as 0 when never set.
         */
        @SerializedName("favorites_timestamp")
        public long mTimestamp;
        @SerializedName("operations")
        public List<SyncFavoriteOperation> mOperations;
    }

    static class SyncFavoriteOperation {

        @SerializedName("action")
        public String mAction;
        /**
         * Written as a nested JSON object whose keys come from the map and whose values are
         * serialized by their runtime types.
         */
        @SerializedName("element")
        public HashMap<String, Object> mElement;
    }

    static class PasswordRecoveryBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("pwd_reset_code")
        public String mResetCode;
        @SerializedName("email")
        public String mEmail;
        @SerializedName("new_password")
        public String mNewPassword;
    }

    static class RequestPasswordRecoveryBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("email")
        public String mEmail;
    }

    static class SyncStatsBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("device_token")
        public String mDeviceToken;
        @SerializedName("user_token")
        public String mUserToken;
        @SerializedName("app_version")
        public String mAppVersion;
        /**
         * Each list entry becomes one JSON object, so every list key holds an array of objects
         * built from the maps as filled in.
         */
        @SerializedName("app_usage")
        public List<HashMap<String, Object>> mUsageStats;
        @SerializedName("plays")
        public List<HashMap<String, Object>> mPlaybackStats;
        @SerializedName("songs")
        public List<HashMap<String, Object>> mSongStats;
        @SerializedName("podcasts")
        public List<HashMap<String, Object>> mPodcastStats;

    }

    static class RegisterPushTokenBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("push_token")
        public String mPushToken;
        /**
         * Both push_token and firebase_push_token are sent, so either or both can be filled in.
         */
        @SerializedName("firebase_push_token")
        public String mFirebasePushToken;
        @SerializedName("device_token")
        public String mDeviceToken;

    }

    static class RegisterDeviceBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("os_version")
        public String mOsVersion;
        @SerializedName("app_version")
        public String mAppVersion;
        @SerializedName("locale")
        public String mLocale;
        @SerializedName("device_type")
        public String mDeviceType;
        @SerializedName("hardware_model")
        public String mHwModel;
        @SerializedName("serial_number")
        public String mSerialNumber;
        /**
         * Primitive ints, so both screen sizes are always sent, as 0 when unset.
         */
        @SerializedName("screen_width")
        public int mScreenWidth;
        @SerializedName("screen_height")
        public int mScreenHeight;
        @SerializedName("country_code")
        public String mCountryCode;

    }

    static class SuggestRadioBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("device_token")
        public String mDeviceToken;
        @SerializedName("user_token")
        public String mUserToken;
        @SerializedName("stream_url")
        public String mStreamUrl;
        @SerializedName("name")
        public String mName;
        @SerializedName("website")
        public String mWebsite;

    }

    /**
     * Carries email and password together with Facebook and Google token fields in one body, so
     * whichever fields are left null drop out of the JSON.
     */
    static class LoginBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("email")
        public String mEmail;
        @SerializedName("password")
        public String mPassword;
        @SerializedName("device_token")
        public String mDeviceToken;
        @SerializedName("facebook_id")
        public String mFacebookId;
        /**
         * Written under the key authtoken, not a Facebook-prefixed name, so the JSON key cannot be
         * inferred from the field name.
         */
        @SerializedName("authtoken")
        public String mFacebookAuthToken;
        @SerializedName("googleplus_accesstoken")
        public String mGoogleAccessToken;

    }

    static class RecommendedBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("locale")
        public String mLocale;
        @SerializedName("country_code")
        public String mCountryCode;

    }

    /**
     * Sends app_invite_ids as an array of strings next to the inherited app_codename and
     * device_token.
     */
    static class RegisterAppInviteBody extends AppInviteBody {

        @SerializedName("app_invite_ids")
        public List<String> mAppInviteIds;

    }

    /**
     * Sends a single app_invite_id next to the inherited app_codename and device_token.
     */
    static class AcceptAppInviteBody extends AppInviteBody {

        @SerializedName("app_invite_id")
        public String mAppInviteId;

    }

    static class AppInviteBody {

        @SerializedName("app_codename")
        public String mAppCodename;
        @SerializedName("device_token")
        public String mDeviceToken;

        /**
         * Private, so only classes nested in APIBody can subclass or construct AppInviteBody
         * directly.
         */
        private AppInviteBody() {}

    }
}
