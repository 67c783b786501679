/*
 * Tags Crashlytics crash reports with the current playable's class name, title and object id
 * through one shared instance; each setPlayable call overwrites the same three custom keys.
 */
package com.garlano.ituner.media.service2.dependencies.crashreporter;

import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.crashlytics.android.Crashlytics;

public final class CrashReporterImpl implements CrashReporter {
    public static final CrashReporterImpl INSTANCE = new CrashReporterImpl();
    private static final String PLAYABLE_TYPE = "PLAYABLE_TYPE";
    private static final String PLAYABLE_NAME = "PLAYABLE_NAME";
    private static final String PLAYABLE_ID = "PLAYABLE_ID";

    private CrashReporterImpl() {
    }

    @Override
    public final void setPlayable(Playable playable) {
        if (playable != null) {
            Crashlytics.setString(PLAYABLE_TYPE, playable.getClass().getSimpleName());
            Crashlytics.setString(PLAYABLE_NAME, playable.getTitle(null).toString());
            Crashlytics.setLong(PLAYABLE_ID, playable.getObjectId());
        } else {
            // A null playable overwrites the keys with empty strings and a zero id, so a later
            // report does not carry the previous playable's details.
            Crashlytics.setString(PLAYABLE_TYPE, "");
            Crashlytics.setString(PLAYABLE_NAME, "");
            Crashlytics.setLong(PLAYABLE_ID, 0L);
        }
    }
}
