package com.norvinia.library

import android.content.Context
import com.norvinia.NorviniaMobileLibrary.DatabaseImpl
import com.norvinia.library.data.ListenedBurstModel
import com.norvinia.library.data.storage.commons.DateTimeStringAdapter
import com.norvinia.library.data.storage.commons.QueryRunner
import com.norvinia.library.data.storage.commons.TransacterQueryRunner
import com.norvinia.library.models.Burst
import com.norvinia.library.models.DateTime
import com.norvinia.library.models.Key
import com.norvinia.library.models.PendingPlaylist
import com.norvinia.library.models.Playlist
import com.norvinia.library.models.PlaylistInfo
import com.norvinia.library.models.PlaylistRequest
import com.norvinia.library.models.Preference
import com.norvinia.library.models.Result
import com.norvinia.library.models.UserPreferences
import com.norvinia.library.utils.PlaybackStateListener
import com.squareup.sqldelight.android.AndroidSqliteDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Client of the news-bursts service: the channel playlists, the user's topics and personal playlist, and the
 * bursts the user has listened to (kept 30 days in its own SQLDelight database, and left out of playlists while
 * [filterListenedBursts] is on). The service's base URL and the app context come from [initialize]; the API key
 * names the user's account on the service.
 */
class NorviniaLibrary(private val apiKey: String) {

    private val client = OkHttpClient()
    private val listeners = CopyOnWriteArrayList<PlaybackStateListener>()
    @Volatile
    private var started = false
    @Volatile
    private var filterListened = false

    fun filterListenedBursts(filter: Boolean) {
        filterListened = filter
    }

    suspend fun getPlaylists(): Result<List<PlaylistInfo>> = call(get("v1/playlists")) { body ->
        val array = JSONArray(body)
        (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            PlaylistInfo(o.getInt("id"), o.getString("name"), o.optString("squareImage"))
        }
    }

    suspend fun getPlaylist(request: PlaylistRequest): Result<Playlist> {
        val path = when (request) {
            is PlaylistRequest.Simple -> "v1/playlists/personal?regenerate=${request.regenerate}"
            is PlaylistRequest.Channel -> "v1/playlists/${request.id}"
        }
        val result = call(get(path)) { body -> parsePlaylist(JSONObject(body)) }
        if (result !is Result.Data || !filterListened) {
            return result
        }
        val listened = listenedBurstIds()
        return Result.Data(result.value.copy(bursts = result.value.bursts.filter { it.id !in listened }))
    }

    /**
     * The personal playlist, once, as freshly loaded.
     */
    fun getPersonalPlaylist(): Flow<Result<PendingPlaylist>> = flow {
        emit(
            when (val result = getPlaylist(PlaylistRequest.Simple(false))) {
                is Result.Data -> Result.Data(PendingPlaylist(false, result.value))
                is Result.Error -> result
            }
        )
    }

    suspend fun getAdUrl(burstId: String): Result<String> =
        call(get("v1/bursts/$burstId/ad")) { body -> JSONObject(body).getString("url") }

    suspend fun getUserPreferences(): Result<UserPreferences> =
        call(get("v1/preferences")) { body -> parsePreferences(JSONObject(body)) }

    /**
     * Sends the chosen keywords (one a line) and answers the preferences as the service now keeps them.
     */
    suspend fun setUserPreferences(userPreferences: UserPreferences): Result<UserPreferences> {
        val selected = userPreferences.preferences.flatMap { it.keys }.filter { it.selected }.joinToString("\n") { it.key }
        val request = builder("v1/preferences").put(selected.toRequestBody("text/plain; charset=utf-8".toMediaType())).build()
        return call(request) { body -> parsePreferences(JSONObject(body)) }
    }

    /**
     * Stores the burst as listened now; listeners hear of it while the library is started.
     */
    suspend fun setBurstListened(burstId: String) {
        val database = database() ?: return
        queryRunner(database).run {
            database.listenedBurstModelQueries.deleteExpiredListenedBurst()
            database.listenedBurstModelQueries.insertListenedBurst(burstId, DateTime.now())
        }
        if (started) {
            listeners.forEach { it.onBurstListened(burstId) }
        }
    }

    suspend fun listenedBurstIds(): Set<String> {
        val database = database() ?: return emptySet()
        return queryRunner(database).run {
            database.listenedBurstModelQueries.selectAllFromLast30Days().executeAsList().map { it.id }.toSet()
        }
    }

    fun setPlaybackStateListener(listener: PlaybackStateListener) {
        listeners.addIfAbsent(listener)
    }

    fun removePlaybackStateListener(listener: PlaybackStateListener) {
        listeners.remove(listener)
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    private fun builder(path: String): Request.Builder =
        Request.Builder().url(baseUrl.trimEnd('/') + "/" + path).header("X-Api-Key", apiKey)

    private fun get(path: String): Request = builder(path).get().build()

    private suspend fun <T> call(request: Request, parse: (String) -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    Result.Data(parse(body))
                } else {
                    Result.Error(IOException("HTTP ${response.code}: $body"))
                }
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    private fun parsePlaylist(o: JSONObject): Playlist {
        val bursts = o.getJSONArray("bursts")
        return Playlist(o.getInt("id"), o.getString("name"), (0 until bursts.length()).map { i ->
            val b = bursts.getJSONObject(i)
            Burst(
                id = b.getString("id"),
                title = b.getString("title"),
                sourceName = b.getString("sourceName"),
                audioUrl = b.getString("audioUrl"),
                imageUrls = strings(b.getJSONArray("imageUrls")),
                keywords = strings(b.getJSONArray("keywords")),
                adUrl = if (b.isNull("adUrl")) null else b.optString("adUrl", null)
            )
        })
    }

    private fun parsePreferences(o: JSONObject): UserPreferences {
        val preferences = o.getJSONArray("preferences")
        return UserPreferences((0 until preferences.length()).map { i ->
            val p = preferences.getJSONObject(i)
            val keys = p.getJSONArray("keys")
            Preference(
                name = p.getString("name"),
                url = p.optString("url"),
                id = p.getInt("id"),
                position = p.getInt("position"),
                keys = (0 until keys.length()).map { j ->
                    val k = keys.getJSONObject(j)
                    Key(
                        key = k.getString("key"),
                        iconUrl = k.optString("iconUrl"),
                        subreddit = k.optString("subreddit"),
                        priority = k.optInt("priority"),
                        hierarchyLevel = k.optInt("hierarchyLevel"),
                        selected = k.getBoolean("selected")
                    )
                },
                iconUrl = if (p.isNull("iconUrl")) null else p.optString("iconUrl", null)
            )
        })
    }

    private fun strings(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }

    companion object {
        @Volatile
        private var appContext: Context? = null
        @Volatile
        private var baseUrl: String = "http://127.0.0.1:8080/norvinia/"
        @Volatile
        private var openDatabase: DatabaseImpl? = null

        /**
         * Gives the library the app context (for its database) and the base URL of the service.
         */
        @JvmStatic
        fun initialize(context: Context, serviceBaseUrl: String) {
            synchronized(this) {
                appContext = context.applicationContext
                openDatabase = null
            }
            baseUrl = serviceBaseUrl
        }

        @Synchronized
        private fun database(): DatabaseImpl? {
            openDatabase?.let { return it }
            val context = appContext ?: return null
            val driver = AndroidSqliteDriver(DatabaseImpl.Schema, context, "norvinia.db")
            return DatabaseImpl(driver, ListenedBurstModel.Adapter(DateTimeStringAdapter())).also { openDatabase = it }
        }

        private fun queryRunner(database: DatabaseImpl): QueryRunner = TransacterQueryRunner(database, Dispatchers.IO)
    }
}
