/*
 * Wraps a NorviniaLibrary instance for the app, turning its suspend calls that return Result into
 * RxJava Observables and Singles, mostly by blocking with runBlocking inside defer or create until
 * the library answers. The user playlist, the playlist list, per-playlist details and the user
 * topics are kept in fields; the list and details expire after an hour through SimpleCache, while
 * the user playlist and topics stay until replaced. Topic edits read the stored topics, rewrite
 * the keys of the first preference, send the result back and then refresh the stored copy.
 * Playback listener calls and listened-burst marking go straight to the library.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.NorviniaLibrary
import com.norvinia.library.models.Key
import com.norvinia.library.models.PendingPlaylist
import com.norvinia.library.models.Playlist
import com.norvinia.library.models.PlaylistInfo
import com.norvinia.library.models.PlaylistRequest
import com.norvinia.library.models.Preference
import com.norvinia.library.models.Result
import com.norvinia.library.models.UserPreferences
import com.norvinia.library.utils.PlaybackStateListener
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.util.concurrent.TimeUnit

class NorviniaDataSource(apiKey: String) {

    /**
     * Holds the one in-flight user playlist load, so that starting a new load cancels the previous
     * one first.
     */
    private var getUserPlaylistJob: Job? = null

    /**
     * A SupervisorJob lets one failed launched load fail without cancelling the other coroutines
     * in this scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())

    internal val library: NorviniaLibrary = NorviniaLibrary(apiKey).apply {
        filterListenedBursts(true)
    }

    internal var userPlaylist: Playlist? = null
    /**
     * Playlist details keyed by playlist id; entries are added only for successful loads, and an
     * entry older than an hour reads as null through cachedData.
     */
    internal val playlistsDetailCache = HashMap<Int, SimpleCache<Playlist>>()

    /**
     * Holds the whole Result, so an Error from loadPlaylists is cached too and returned for up to
     * an hour.
     */
    private var playlists: SimpleCache<Result<List<PlaylistInfo>>>? = null
    private var userTopics: Result<UserPreferences>? = null

    /**
     * Blocks the calling thread until the topics are fetched again; an Error result also replaces
     * the stored value.
     */
    private fun updateUserTopics() {
        userTopics = runBlocking {
            loadUserTopics()
        }
    }

    /**
     * The library call runs on the IO dispatcher when subscribed; it emits at most one value and
     * does not call onComplete. If a later subscription cancels this job first, the earlier
     * subscriber gets nothing. Disposing the subscriber does not cancel the job.
     */
    internal suspend fun loadUserPlaylist(): Observable<Result<PendingPlaylist>> {
        return Observable.create { emitter ->
            getUserPlaylistJob?.cancel()
            getUserPlaylistJob = coroutineScope.launch(Dispatchers.IO) {
                // This path always asks the library for the existing playlist, never a regenerated
                // one.
                val regeneratePlaylist = false
                when (val result = library.getPlaylist(PlaylistRequest.Simple(regeneratePlaylist))) {
                    is Result.Data -> {
                        Timber.d("loadUserPlaylist() success")
                        // Stored before emitting, so getUserPlaylist and getUserPlaylistCache can
                        // use it on later calls.
                        userPlaylist = result.value
                        emitter.onNext(Result.Data(PendingPlaylist(regeneratePlaylist, result.value)))
                    }
                    is Result.Error -> {
                        Timber.e("loadUserPlaylist() error: $result")
                        emitter.onError(Error(result.error.toString()))
                    }
                }
            }
        }
    }

    /**
     * The Channel request selects a single playlist by id; the Result is passed back unchanged and
     * only logged here.
     */
    internal suspend fun loadPlaylistDetail(playlistId: Int): Result<Playlist> {
        val request = PlaylistRequest.Channel(playlistId)
        val result = library.getPlaylist(request)
        when (result) {
            is Result.Data -> {
                Timber.d("loadPlaylistDetail() $playlistId success")
            }
            is Result.Error -> {
                Timber.e("loadPlaylistDetail() $playlistId error: ${result.error}")
            }
        }
        return result
    }

    /**
     * Fetches the ad URL for one burst and returns the library's Result as is, logging success or
     * failure.
     */
    internal suspend fun loadAdUrlFromBurst(burstId: String): Result<String> {
        val result = library.getAdUrl(burstId)
        when (result) {
            is Result.Data -> {
                Timber.d("loadAdUrlFromBurst() $burstId success")
            }
            is Result.Error -> {
                Timber.e("loadAdUrlFromBurst() error: ${result.error}")
            }
        }
        return result
    }

    /**
     * Checked at subscription time: a load starts when regeneratePlaylist is true or nothing is
     * stored yet; otherwise the stored playlist is emitted at once. Even with regeneratePlaylist
     * true, the load still sends a request that does not regenerate.
     */
    fun getUserPlaylist(regeneratePlaylist: Boolean): Observable<PendingPlaylist> {
        return Observable.defer {
            val internalUserPlaylist = userPlaylist
            if (regeneratePlaylist || internalUserPlaylist == null) {
                // runBlocking is needed only to call the suspend builder; it returns as soon as
                // the Observable is built, and the fetch starts on subscribe.
                runBlocking {
                    loadUserPlaylist()
                        .flatMap { result ->
                            when (result) {
                                is Result.Data -> Observable.just(result.value)
                                is Result.Error -> Observable.error<PendingPlaylist>(Error(result.error.toString()))
                            }
                        }
                }
            } else {
                Observable.just(PendingPlaylist(true, internalUserPlaylist))
            }
        }
    }

    fun getUserPlaylistCache(): Playlist? {
        return userPlaylist
    }

    /**
     * Looks up one entry in the cached playlist list; returns null when nothing is cached, the
     * cache is over an hour old, or the cached result is an Error.
     */
    fun getPlaylistCached(playlistId: Int): PlaylistInfo? {
        val cachedData = playlists?.cachedData ?: return null
        val playlistInfos = when (cachedData) {
            is Result.Data -> cachedData.value
            is Result.Error -> null
        }
        return playlistInfos?.firstOrNull { it.id == playlistId }
    }

    fun getPlaylistDetailCached(playlistId: Int): Playlist? {
        return playlistsDetailCache[playlistId]?.cachedData
    }

    /**
     * Serves a fresh cached detail when present; otherwise it loads the detail while blocking the
     * subscribing thread, and caches the result only if it succeeded, so a failed id is retried on
     * the next subscription.
     */
    fun getPlaylistDetail(playlistId: Int): Single<Playlist> {
        return Single.defer {
            val playlistResult = playlistsDetailCache[playlistId]
                ?.cachedData
                ?.let {
                    Result.Data(it)
                } ?: runBlocking {
                loadPlaylistDetail(playlistId).also { result ->
                    when (result) {
                        is Result.Data -> {
                            playlistsDetailCache[playlistId] =
                                SimpleCache(System.currentTimeMillis(), result.value)
                        }
                        is Result.Error -> {
                            Timber.e("getPlaylistDetail($playlistId): ${result.error}")
                        }
                    }
                }
            }
            playlistResult.toRxSingle()
        }
    }

    fun getPlaylists(): Single<List<PlaylistInfo>> {
        return Single.defer {
            // The also applies only to the runBlocking result, so only a fresh load restamps the
            // cache time and a cached value is not refreshed.
            val playlistsValue = playlists?.cachedData ?: runBlocking { loadPlaylists() }
                .also {
                    playlists = SimpleCache(System.currentTimeMillis(), it)
                }
            playlistsValue.toRxSingle()
        }
    }

    fun getCurrentUserTopics(): Single<UserPreferences> {
        return Single.defer {
            (userTopics ?: runBlocking { loadUserTopics() }.also { userTopics = it })
                .toRxSingle()
        }
    }

    fun removePlaybackListener(listener: PlaybackStateListener) {
        library.apply {
            removePlaybackStateListener(listener)
        }
    }

    fun setPlaybackListener(listener: PlaybackStateListener) {
        library.apply {
            setPlaybackStateListener(listener)
        }
    }

    /**
     * True if any key in any preference is selected; an empty preference list gives false.
     */
    fun hasSelectedAnyTopic(): Single<Boolean> {
        return getCurrentUserTopics()
            .map { userPreferences ->
                userPreferences.preferences.any { it.keys.any { it.selected } }
            }
    }

    /**
     * Runs the update while blocking the subscribing thread, and emits the value the library
     * returns. Only after success does it fetch the topics again, so the stored copy follows the
     * server.
     */
    fun setTopics(userPreferences: UserPreferences): Single<UserPreferences> {
        return Single.create { emitter ->
            val result = runBlocking { library.setUserPreferences(userPreferences) }
            when (result) {
                is Result.Data -> {
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(result.value)
                    }
                    updateUserTopics()
                }
                is Result.Error -> {
                    if (!emitter.isDisposed) {
                        emitter.onError(Error(result.error.toString()))
                    }
                }
            }
        }
    }

    fun getAdUrlFromBurst(burstId: String): Single<String> {
        return Single.defer {
            runBlocking {
                loadAdUrlFromBurst(burstId)
                    .toRxSingle()
            }
        }
    }

    /**
     * Flattens the keys of all preferences, then builds one Key per requested word, in input
     * order, with only selected taken from the stored data. For example, stored keys a (selected)
     * and b, and keywords ["a", "c"], give selected true, then false.
     */
    fun areKeywordsSelected(keywords: List<String>): Single<List<Key>> {
        return getCurrentUserTopics()
            .map { userPreferences ->
                userPreferences.preferences
                    .fold(mutableListOf<Key>()) { keys, pref ->
                        keys.addAll(pref.keys)
                        keys
                    }
            }
            .map { keys ->
                keywords.map { word ->
                    Key(
                        key = word,
                        iconUrl = "NA",
                        subreddit = "trending",
                        priority = 0,
                        hierarchyLevel = 1,
                        selected = keys.isWordSelected(word)
                    )
                }
            }
    }

    /**
     * The first key with a matching name decides; a word not found counts as not selected.
     */
    private fun List<Key>.isWordSelected(word: String): Boolean {
        return firstOrNull { it.key == word }?.selected ?: false
    }

    /**
     * An empty set returns true without calling the library. Topics must have been loaded earlier,
     * or the chain fails. Any failure, including the library returning an Error, becomes false
     * through onErrorReturn.
     */
    fun setTopics(keywords: Set<Key>): Single<Boolean> {
        if (keywords.isEmpty()) {
            return Single.just(true)
        }
        return Single.defer {
                userTopics?.toRxSingle()
                        ?: Single.error { NullPointerException("Source observable not initialized") }
            }
            .flatMap { _userPreferences ->
                changeKeywords(_userPreferences, keywords)
                    .let { userPreferences ->
                        val result = runBlocking { library.setUserPreferences(userPreferences) }
                        // Fetches the topics again after the write, whatever its result, so the
                        // stored copy is replaced even when the write failed.
                        updateUserTopics()
                        result.toRxSingle()
                    }
            }
            .map { true }
            .onErrorReturn { false }
    }

    /**
     * Same flow as setTopics with a set, but the write's own Result is stored in userTopics
     * directly instead of fetching the topics again.
     */
    fun setTopic(keyword: Key): Single<Boolean> {
        return Single.defer {
                userTopics?.toRxSingle()
                        ?: Single.error { NullPointerException("Source observable not initialized") }
            }
            .flatMap { _userPreferences ->
                changeKeywords(_userPreferences, setOf(keyword))
                    .let { userPreferences ->
                        runBlocking { library.setUserPreferences(userPreferences) }
                            .also { userTopics = it }
                            .toRxSingle()
                    }
            }
            .map { true }
            .onErrorReturn { false }
    }

    /**
     * Stores the burst as listened (off the caller's thread); the library then leaves it out of the playlists it
     * loads.
     */
    fun setBurstListened(burstId: String) {
        coroutineScope.launch(Dispatchers.IO) {
            library.setBurstListened(burstId)
        }
    }

    fun startPlaybackListener() {
        library.start()
    }

    fun stopPlaybackListener() {
        library.stop()
    }

    /**
     * Edits only the first preference: any existing key with the same name as an incoming key is
     * removed, then all incoming keys are appended. For example, keys [a, b, c] with {b'} become
     * [a, c, b']. An empty preference list makes first() throw, which the calling Rx chains turn
     * into an error.
     */
    private fun changeKeywords(
            userPreferences: UserPreferences,
            keywords: Set<Key>,
    ): UserPreferences {
        val originalPreference = userPreferences.preferences.first()

        val indexOfPreferenceToChange = 0

        val changedPreference = originalPreference.updateKeys(
            originalPreference.keys.toMutableList()
                .apply {
                    removeAll { existing -> keywords.any { it.key == existing.key } }
                    addAll(keywords)
                }
        )

        return userPreferences.updatePreference(
            userPreferences.preferences.toMutableList()
                .apply {
                    set(indexOfPreferenceToChange, changedPreference)
                }
        )
    }

    private fun log(userPreferences: UserPreferences) {
        // Builds one multi-line log entry: the preference count, each preference with its keys and
        // their selected flags, then an end marker.
        StringBuilder(1024)
                .apply {
                    append(":::: SDK SET PREFERENCES.SIZE = ${userPreferences.preferences.size}")
                    append('\n')
                }
                .apply {
                    userPreferences.preferences.forEachIndexed { index, preference ->
                        append(":::: SET PREFERENCE $index name=${preference.name}   KEYS.size=${preference.keys.size}  icon.url=${preference.iconUrl}")
                        append('\n')

                        preference.keys.forEachIndexed { indexKey, key ->
                            append(":::: >>>> SET KEY $indexKey  name=${key.key}   selected=${key.selected}")
                            append('\n')
                        }
                    }
                }
                .apply {
                    append(":::: SDK SET PREFERENCES END")
                }
                .let {
                    Timber.d(it.toString())
                }
    }

    /**
     * Returns the library's Result unchanged; the also block only logs it.
     */
    private suspend fun loadUserTopics(): Result<UserPreferences> {
        return library.getUserPreferences()
            .also { result ->
                when (result) {
                    is Result.Data -> {
                        Timber.d("loadUserTopics() success")
                    }
                    is Result.Error -> {
                        Timber.e("loadUserTopics() error: ${result.error}")
                    }
                }
            }
    }

    private suspend fun loadPlaylists(): Result<List<PlaylistInfo>> {
        return library.getPlaylists()
            .also { result ->
                when (result) {
                    is Result.Data -> {
                        Timber.d("loadPlaylists() success")
                    }
                    is Result.Error -> {
                        Timber.e("loadPlaylists() error: ${result.error}")
                    }
                }
            }
    }

    /**
     * Pairs a value with the time it was stored; the value stays readable for one hour and after
     * that cachedData returns null.
     */
    data class SimpleCache<T>(
            val timestampMs: Long,
            private val data: T,
    ) {
        /**
         * The check is strictly less than one hour, which is 3,600,000 ms. Stored at 1,000 ms, it
         * is still valid at 3,600,999 ms (difference 3,599,999) and expired at 3,601,000 ms.
         */
        private fun isValid() = System.currentTimeMillis() - timestampMs < TimeUnit.HOURS.toMillis(1L)

        val cachedData: T?
            get() = if (isValid()) data else null
    }

    companion object {
        const val PLAYLIST_FOR_YOU_ID = 0

        private val MY_PERSONAL_TOPICS = Preference(
            name = "My Personal Topics",
            url = "",
            id = 0,
            position = 0,
            keys = listOf(),
            iconUrl = "https://storageaudiobursts.azureedge.net/site/images/CategoryIcons/preferencesIcons/my_personal_topics_01.png",
        )
    }
}
