/*
 * Wraps a Burst from the Norvinia library as the app's Playable, so a burst can be titled, shown
 * and streamed like other media. Each property reads the wrapped burst on every access. The
 * playlist ID is kept so the media ID names both the burst and the playlist it was loaded from.
 */
package com.garlano.ituner.norvinia

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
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
     * first() throws if the burst has no image URLs.
     */
    override val imageURL: String? get() = burst.imageUrls.first()
    override val selectedEntityType: UserDataItem.EntityType get() = UserDataItem.EntityType.PODCAST
    override fun getSubTitle(location: Coordinates?): String? = burst.sourceName
    override val title: String? get() = burst.title
    /**
     * Combines burst ID and playlist ID, the same pair NorviniaRepository.getBurst needs to find
     * this burst again.
     */
    override val mediaID: String get() = MediaServiceMediaId.NorviniaId(burstId, playlistId).toMediaSessionId()

    /**
     * The String hash is an Int widened to Long, so distinct burst IDs can share an objectId.
     */
    override val objectId: Long get() = burstId.hashCode().toLong()
    /**
     * A single queue holding just the burst's audio URL.
     */
    override val streams: List<StreamQueue> get() = listOf(StreamQueue(URLWrapper(burst.audioUrl)))

    /**
     * Depends only on adUrl being non-null.
     */
    fun isAdAvailable() = burst.adUrl != null
    override val isOnDemand: Boolean get() = true
}
