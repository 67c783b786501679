package com.garlano.ituner.norvinia

import android.content.Context
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import com.garlano.mytuner.dataprovider.db.objects.URLWrapper
import com.norvinia.library.models.Burst

class NorviniaPlayable(
    private val burst: Burst,
    val keywords: List<String>,
    val playlistId: Int
) : Playable() {

    val burstId get() = burst.id
    val burstAudioUrl get() = burst.audioUrl

    /**
     * first() throws NoSuchElementException if the burst has no image URLs.
     */
    override fun getImageURL(forTV: Boolean): String? = burst.imageUrls.first()
    override fun getRank(): Long = 0
    override fun getSelectedEntityType(): Int = 2
    override fun getSubTitle(context: Context?): CharSequence? = burst.sourceName
    override fun getTitle(context: Context?): CharSequence? = burst.title
    /**
     * Includes the playlist id, so one burst in two playlists gets two distinct media ids.
     */
    override fun getMediaID(): String = MediaServiceMediaId.NorviniaId(burstId, playlistId).toMediaSessionId()

    /**
     * Hash of the string id, so two different bursts can share an object id.
     */
    override fun getObjectId(): Long = burstId.hashCode().toLong()
    override fun getImageURL(forTV: Boolean, size: Int): String = burst.imageUrls.first()
    override fun getUrls(): MutableList<StreamWrapper> = mutableListOf(StreamWrapper(URLWrapper(burst.audioUrl)))

    /**
     * Ads are offered only when the burst carries an ad URL.
     */
    fun isAdAvailable() = burst.adUrl != null
    override fun isSeekable(): Boolean = true
}
