/*
 * Converts a Playable into the Bundle that activities send to the playback service, and back
 * again. Both directions go through MapCommon, so they read and write the same keys.
 */
package com.garlano.ituner.media.service2.session.mapping;

import android.content.Context;
import android.os.Bundle;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;

/**
 * Transforms the activities' representation of a {@link Playable} object
 * to something that the service can understand.
 */
public class MapActivityToService {

    private static final long OBJECT_DURATION_UNKNOWN = -1;

    private MapActivityToService() {
    }

    public static Bundle toCommandBundle(Context context, Playable playable, String from) {
        // The duration is passed as unknown and the music metadata as null. The command bundle
        // therefore carries only identity, the podcast id for episodes, and the title and artwork
        // fields.
        Bundle b = MapCommon.toMetadata(context, playable, OBJECT_DURATION_UNKNOWN, null).getBundle();
        b.putString("EXTRA_ANALYTICS_FROM", from);
        return b;
    }

    public static Playable toPlayable(Bundle bundle, DaoSession daoSession) {
        return MapCommon.toPlayable(bundle, daoSession);
    }
}
