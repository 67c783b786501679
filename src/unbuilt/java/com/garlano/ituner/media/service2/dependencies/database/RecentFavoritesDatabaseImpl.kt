/*
 * Implements the favorites and recents database with static helpers on UserSelectedEntity. Each
 * call fetches the DAO session from the application singleton instead of keeping its own. The
 * context and app codename given at construction go only to the writing calls (toggle and create
 * recent). The two lookups need only the session.
 */
package com.garlano.ituner.media.service2.dependencies.database

import android.content.Context

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity

class RecentFavoritesDatabaseImpl(private val context: Context, private val appCodename: String) : RecentFavoritesDatabase {

    /**
     * Returns the helper's boolean unchanged. The presenter treats it as the playable's new
     * favorite state.
     */
    override fun toggleFavoriteSync(userSelectable: UserSelectable): Boolean {
        val application = MyApplication.getInstance()
        val daoSession = application.daoSession
        return UserSelectedEntity.toggleAsFavoriteAndSync(context, daoSession, appCodename, userSelectable)
    }

    override fun isFavorite(userSelectable: UserSelectable): Boolean {
        val application = MyApplication.getInstance()
        return UserSelectedEntity.isFavorite(application.daoSession, userSelectable)
    }

    /**
     * Answers from the same session as isFavorite, using the recent flag instead.
     */
    override fun isRecent(userSelectable: UserSelectable): Boolean {
        val application = MyApplication.getInstance()
        return UserSelectedEntity.isRecent(application.daoSession, userSelectable)
    }

    override fun createRecent(userSelectable: UserSelectable) {
        val application = MyApplication.getInstance()
        val daoSession = application.daoSession
        UserSelectedEntity.createRecent(context, daoSession, userSelectable)
    }

}
