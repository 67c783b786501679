/*
 * Wraps a UserSelectable item as a navigation list entry, tagged with the list it belongs to (such
 * as favorites or recents) and an optional timestamp. Most display getters forward to the wrapped
 * item and fall back to an empty string or zero when it is null. The type decides what delete
 * removes. Together with the item's class and id, it also forms the stable identifier returned by
 * getUniqueId.
 */
package com.garlano.ituner.navigation.entities;

import android.content.Context;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.util.Locale;

/**
 * create an entity item by an given item of one of the UserSelectable classes.
 */
public class FavoriteEntityItem implements NavigationEntityItem {

    private static final long serialVersionUID = 2040322106316298339L;

    public static final String TYPE_NEAR_ME = "NEAR_ME";
    public static final String TYPE_RECENTS = "RECENTS";
    public static final String TYPE_FAVORITES = "FAVORITES";
    public static final String TYPE_POPULAR_MYTUNER = "COUNTRY_TOP";
    public static final String TYPE_POPULAR_REGIONALS = "REGIONAL_APP_COUNTRY_TOP";
    public static final String BUNDLE_LIST_TYPE_ARG = "ListType";
    private final UserSelectable mItem;
    private final String mType;
    private final long mTimestamp;

    public FavoriteEntityItem(UserSelectable item, String type) {
        // The timestamp defaults to 0 when the caller has none.
        this(item, type, 0);
    }

    public FavoriteEntityItem(UserSelectable item, String type, long timestamp) {
        mItem = item;
        mType = type;
        mTimestamp = timestamp;
    }

    public void delete(Context context) {
        DaoSession ds = MyApplication.getInstance().getDaoSession();
        // Only the favorites and recents types delete anything. For any other type, such as the
        // near-me or popular lists, the call does nothing.
        switch (mType) {
            case FavoriteEntityItem.TYPE_FAVORITES:
                // Removing a favorite also syncs it, using the app codename from the settings.
                UserSelectedEntity.deleteFavoriteAndSync(context, ds, AppSettingsManager.getInstance().getAppCodename(), mItem);
                break;
            case FavoriteEntityItem.TYPE_RECENTS:
                UserSelectedEntity.removeRecent(context, ds, mItem);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FavoriteEntityItem)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        FavoriteEntityItem item = (FavoriteEntityItem) obj;
        // Equality needs a non-null type and item on both sides, and the timestamp is ignored. Two
        // distinct entries with a null type are unequal even when they wrap the same item.
        return mType != null && mType.equals(item.mType)
                && mItem != null && mItem.equals(item.mItem);
    }

    @Override
    public String getImageURL(boolean inverted) {
        return mItem != null ? mItem.getImageURL(inverted) : "";
    }

    @Override
    public String getImageURL(boolean inverted, int size) {
        return mItem != null ? mItem.getImageURL(inverted, size) : "";
    }

    public UserSelectable getItem() {
        return mItem;
    }

    @Override
    public long getObjectId() {
        return mItem.getObjectId();
    }

    @Override
    public long getRank() {
        return mItem != null ? mItem.getRank() : 0;
    }

    @Override
    public String getSearchString() {
        return getTitle(null).toString();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return mItem != null ? mItem.getSubTitle(context) : "";
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return mItem != null ? mItem.getTitle(context) : "";
    }

    public String getType() {
        return mType;
    }

    public long getUniqueId() {
        if (mType != null && mItem != null) {
            // For a Radio item with id 42 in the FAVORITES list, the text is FAVORITES, then the
            // class's full name, then 42, joined by colons. The MD5 hash of that text is then read
            // as a long, so the same item in a different list gets a different id.
            String text = String.format(Locale.US, "%s:%s:%d", mType, mItem.getClass().getName(), mItem.getObjectId());
            HashFunction hf = Hashing.md5();
            HashCode hc = hf.hashBytes(text.getBytes());
            return hc.asLong();
        } else {
            // Without a type or an item, the id falls back to the object's hashCode, widened to a
            // long.
            return hashCode();
        }
    }

    @Override
    public boolean isEnabled(DaoSession daoSession) {
        // These entries are always reported as disabled, and setEnabled ignores its arguments.
        return false;
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {
    }
}
