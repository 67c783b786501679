/*
 * Supplies search suggestions as a cursor of radios and podcasts. query passes the user's text to
 * API.search, along with the DAO session, app codename, default country code and locale. It turns
 * each Radio or Podcast result into one row, and the intent data on that row tells the
 * suggestion's target which kind of item it was. Insert, update, delete and getType change nothing
 * and return zero or null.
 */
package com.garlano.ituner.application.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

import java.util.List;

/**
 * Content provider that implements custom search suggestions
 */
public class SearchContentProvider extends ContentProvider {

    /**
     * The builder fills these columns by name through the SearchManager column constants. The
     * production-year and duration columns are never set, so they stay null in every row.
     */
    private static final String[] CURSOR_COLUMNS = {
            "suggest_text_1",
            "suggest_content_type",
            "suggest_production_year",
            "suggest_result_card_image",
            "suggest_text_2",
            "suggest_duration",
            "suggest_intent_data",
            "suggest_intent_data_id"
    };

    public static final String DATA_PATH_SEARCH = "local_search";
    public static final String DATA_PATH_TYPE_RADIO = "radio";
    public static final String DATA_PATH_TYPE_PODCAST = "podcast";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new cursor is built on each call, so if the search returns null the caller gets an
        // empty cursor rather than null.
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMNS);

        // Search radios and podcasts matching the user's query (in selectionArgs)
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        String defaultCountryCode = Preferences.getDefaultCountryCode();
        String appCodename = AppSettingsManager.getInstance().getAppCodename();
        String langCode = getContext().getResources().getConfiguration().locale.toString();
        // selectionArgs must be non-null and hold the search text at index 0, or this line throws.
        List<NavigationEntityItem> result = API.search(daoSession, selectionArgs[0], appCodename, defaultCountryCode, langCode);

        if (result != null) {
            for (NavigationEntityItem item : result) {
                String dataType;
                if (item instanceof Radio) {
                    dataType = DATA_PATH_TYPE_RADIO;
                } else if (item instanceof Podcast) {
                    dataType = DATA_PATH_TYPE_PODCAST;
                } else {
                    // Results that are neither Radio nor Podcast are skipped, so the row count can
                    // be smaller than the result list.
                    continue;
                }

                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(SearchManager.SUGGEST_COLUMN_TEXT_1, item.getTitle(getContext()));
                builder.add(SearchManager.SUGGEST_COLUMN_TEXT_2, item.getSubTitle(getContext()));
                builder.add(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, dataType);
                // For a radio this gives "local_search/radio", and the item's object id goes in
                // the separate data-id column.
                String appActionPath = String.format("%s/%s", DATA_PATH_SEARCH, dataType);
                builder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA, appActionPath);
                builder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, item.getObjectId());
                builder.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, item.getImageURL(true, 200));
            }
        }

        return cursor;
    }


    /**
     * Suggestions are read-only, so update, insert and delete change nothing.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
